/*
 * Plays videos from the shared list VideoListActivity.video_array, shows that list below the
 * player, and lets the user switch to another video, download the current one, or share it. The
 * intent's "position" picks the first video; c_pos then tracks which index is loaded in the
 * player, and download and share read it. Switching, downloading and sharing each first load a
 * fresh interstitial ad while the rl_pb overlay is shown, and the action runs once that ad is
 * closed or fails to load. Downloads run in DownloadFileFromURL, which writes an .mp4 into a
 * folder named after the app on external storage, registers it with MediaStore, and opens a dialog
 * whose first option shares the file after another ad.
 */
package com.jk.jesus;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayActivity extends AppCompatActivity {

    /**
     * pos is the index passed in by the intent and is only used in onCreate; c_pos starts equal to
     * it and is changed on each list switch, so download and share always act on the video now in
     * the player.
     */
    int pos, c_pos;
    BetterVideoPlayer bvp;
    Customadapter adapter;
    RecyclerView recyclerView;
    TextView tv_currentplay;
    RelativeLayout rl_video_pb;
    /**
     * Handed to the adapter, which calls onItemClicked with the tapped row's index into
     * video_array.
     */
    Customadapter.CatAdapterbigCallback callback;

    AdView mAdView;
    InterstitialAd mInterstitialAd;

    AdRequest adRequest;

    /**
     * Category string from the intent, passed unchanged to the adapter; getStringExtra gives null
     * if the extra is absent.
     */
    String cat = "";

    /**
     * Stays false until the first switch from the list, so the rl_video_pb spinner in onPreparing
     * is skipped for the video opened with the activity.
     */
    boolean is_loaded=false;

    /**
     * Overlay shown while an interstitial loads; the empty click listener makes it clickable, so
     * taps on it are consumed instead of reaching the views underneath.
     */
    RelativeLayout rl_pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // Defaults to 0 and is used directly as an index into video_array below, so the caller
        // must pass an index within the list.
        pos = getIntent().getIntExtra("position", 0);

        cat = getIntent().getStringExtra("cat");


        c_pos = pos;


        MobileAds.initialize(this, getResources().getString(R.string.MobileAds));

        mAdView = findViewById(R.id.adView);

        // One request object is built here and reused for the banner and for every interstitial
        // load in this activity.
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        rl_pb = findViewById(R.id.rl_pb);
        rl_pb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        rl_video_pb = findViewById(R.id.rl_video_pb);


        tv_currentplay = findViewById(R.id.tv_currentplay);


        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The title's selected state is true here and after completion, false once a video is
        // prepared; with marquee ellipsizing in the layout, a TextView only scrolls while
        // selected.
        tv_currentplay.setSelected(true);

        bvp = findViewById(R.id.bvp);

        bvp.setLoadingStyle(3);


        bvp.setCallback(new BetterVideoCallback() {
            @Override
            public void onStarted(BetterVideoPlayer player) {


            }

            @Override
            public void onPaused(BetterVideoPlayer player) {


            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

                // Only switches made after the first one show the video spinner; onPrepared hides
                // it again.
                if (is_loaded) {

                    rl_video_pb.setVisibility(View.VISIBLE);

                }


            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                rl_video_pb.setVisibility(View.GONE);



                tv_currentplay.setSelected(false);


            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {

                tv_currentplay.setSelected(true);
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

            }
        });


        // A tap first checks connectivity and shows an alert if offline; otherwise playback of the
        // tapped item waits for the interstitial, and both onAdClosed and onAdFailedToLoad start
        // it, so a failed ad still leads to playback.
        callback = new Customadapter.CatAdapterbigCallback() {
            @Override
            public void onItemClicked(final int position) {


                if (!Utils.isInternetOn(VideoPlayActivity.this)) {

                    Utils.alert(VideoPlayActivity.this);

                } else {

                    rl_pb.setVisibility(View.VISIBLE);

                    // A new InterstitialAd replaces the field on every request, and
                    // showInterstitial always reads the field, so it acts on the most recent ad.
                    mInterstitialAd = new InterstitialAd(VideoPlayActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {

                            rl_pb.setVisibility(View.GONE);

                            showInterstitial();


                        }

                        @Override
                        public void onAdClosed() {


                            rl_pb.setVisibility(View.GONE);


                            // From now on onPreparing shows the spinner for each new source.
                            is_loaded = true;

                            // Recorded before playback starts so later download and share requests
                            // use the newly chosen video.
                            c_pos = position;

                            // The player is reset, given the new URL, started and set to autoplay,
                            // in that order.
                            bvp.reset();

                            bvp.setSource(Uri.parse(VideoListActivity.video_array.get(position).getSong_url()));

                            bvp.start();
                            bvp.showControls();
                            bvp.setAutoPlay(true);

                            tv_currentplay.setText(VideoListActivity.video_array.get(position).getName());


                            // Clears the flag on every item and sets it on the tapped one, so
                            // exactly one row is current; tapping 2 in a list of 4 gives false,
                            // false, true, false.
                            for (int i = 0; i < VideoListActivity.video_array.size(); i++) {


                                if (position == i) {

                                    VideoListActivity.video_array.get(i).setIscurrentclick(true);

                                } else {

                                    VideoListActivity.video_array.get(i).setIscurrentclick(false);

                                }

                            }


                            // adapter is assigned in onCreate before the list can deliver any
                            // click, so it is set by the time this runs.
                            adapter.notifyDataSetChanged();

                            super.onAdClosed();
                        }


                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            rl_pb.setVisibility(View.GONE);


                            is_loaded = true;

                            // Same sequence as onAdClosed: record the index, load and play the
                            // video, update the title and the current flags.
                            c_pos = position;

                            bvp.reset();

                            bvp.setSource(Uri.parse(VideoListActivity.video_array.get(position).getSong_url()));

                            bvp.start();
                            bvp.showControls();
                            bvp.setAutoPlay(true);

                            tv_currentplay.setText(VideoListActivity.video_array.get(position).getName());


                            for (int i = 0; i < VideoListActivity.video_array.size(); i++) {


                                if (position == i) {

                                    VideoListActivity.video_array.get(i).setIscurrentclick(true);

                                } else {

                                    VideoListActivity.video_array.get(i).setIscurrentclick(false);

                                }

                            }


                            adapter.notifyDataSetChanged();

                            super.onAdFailedToLoad(errorCode);
                        }
                    });
                }

            }
        };


        // The starting index is marked the same way before the adapter is built, so the first
        // drawn list already highlights the opening video.
        for (int i = 0; i < VideoListActivity.video_array.size(); i++) {


            if (pos == i) {

                VideoListActivity.video_array.get(i).setIscurrentclick(true);

            } else {

                VideoListActivity.video_array.get(i).setIscurrentclick(false);

            }

        }

        // Built after callback exists, since the adapter receives it here and reports taps through
        // it.
        adapter = new Customadapter(VideoPlayActivity.this, VideoListActivity.video_array, callback, cat);
        recyclerView.setAdapter(adapter);

        // The opening video plays without an ad; autoplay is set instead of calling start.
        bvp.setSource(Uri.parse(VideoListActivity.video_array.get(pos).getSong_url()));


        tv_currentplay.setText(VideoListActivity.video_array.get(pos).getName());


        bvp.setAutoPlay(true);


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        // Download reads c_pos when the ad closes or fails, not at tap time, and passes the URL
        // then the display name, which doInBackground uses as f_url[0] and f_url[1].
        findViewById(R.id.img_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!Utils.isInternetOn(VideoPlayActivity.this)) {

                    Utils.alert(VideoPlayActivity.this);

                } else {

                    rl_pb.setVisibility(View.VISIBLE);

                    mInterstitialAd = new InterstitialAd(VideoPlayActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {

                            rl_pb.setVisibility(View.GONE);

                            showInterstitial();


                        }

                        @Override
                        public void onAdClosed() {

                            rl_pb.setVisibility(View.GONE);

                            new DownloadFileFromURL().execute(VideoListActivity.video_array.get(c_pos).getSong_url(), VideoListActivity.video_array.get(c_pos).getName());

                            super.onAdClosed();
                        }


                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            rl_pb.setVisibility(View.GONE);


                            new DownloadFileFromURL().execute(VideoListActivity.video_array.get(c_pos).getSong_url(), VideoListActivity.video_array.get(c_pos).getName());

                            super.onAdFailedToLoad(errorCode);
                        }
                    });
                }


            }
        });


        // Share runs the same ad-then-download sequence as the download button; the actual share
        // is offered from the dialog that onPostExecute opens once the file exists.
        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utils.isInternetOn(VideoPlayActivity.this)) {

                    Utils.alert(VideoPlayActivity.this);

                } else {

                    rl_pb.setVisibility(View.VISIBLE);

                    mInterstitialAd = new InterstitialAd(VideoPlayActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {

                            rl_pb.setVisibility(View.GONE);

                            showInterstitial();


                        }

                        @Override
                        public void onAdClosed() {

                            rl_pb.setVisibility(View.GONE);

                            new DownloadFileFromURL().execute(VideoListActivity.video_array.get(c_pos).getSong_url(), VideoListActivity.video_array.get(c_pos).getName());

                            super.onAdClosed();
                        }


                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            rl_pb.setVisibility(View.GONE);


                            new DownloadFileFromURL().execute(VideoListActivity.video_array.get(c_pos).getSong_url(), VideoListActivity.video_array.get(c_pos).getName());

                            super.onAdFailedToLoad(errorCode);
                        }
                    });
                }

            }
        });


    }


    /**
     * Pauses the video player and the banner whenever the activity leaves the foreground; playback
     * is not resumed in onResume.
     */
    public void onPause() {
        bvp.pause();

        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }


    /**
     * Shows the ad only if it reports loaded; callers invoke this from onAdLoaded, so closing it
     * then triggers onAdClosed and the pending action.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Takes the URL and the file name, publishes whole-number percentages as strings, and returns
     * null. videoFile and alreadySaved are set in doInBackground and read in onPostExecute, which
     * AsyncTask runs on the main thread after the background work ends.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        File videoFile;
        boolean alreadySaved = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Horizontal dialog with a maximum of 100, matching the percentages sent by
            // publishProgress.
            pDialog = new ProgressDialog(VideoPlayActivity.this);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back can dismiss the dialog, but nothing here cancels the task, so the download and
            // onPostExecute still run.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(connection.getInputStream(), 8192);


                // Target folder is <external storage>/<app_name>/; mkdirs just returns false when
                // the folder already exists, and that result is not checked.
                File root = new File(Environment.getExternalStorageDirectory()
                        + File.separator + getString(R.string.app_name) + File.separator);
                root.mkdirs();


                // The display name becomes the file name with ".mp4" added.
                File target = new File(root, f_url[1] + ".mp4");
                // Rejects a name whose canonical path falls outside root: with root /sdcard/App,
                // the name "a/../../b" resolves to /sdcard/b.mp4, which lacks the "/sdcard/App/"
                // prefix, so the IOException goes to the catch below.
                if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Invalid file name: " + f_url[1]);
                }

                videoFile = target;

                // Reset for each run so a previous value cannot suppress the toast.
                alreadySaved = false;


                // An existing file is not fetched again. alreadySaved marks that case so no "saved"
                // toast appears, but the file is still registered and offered for sharing.
                if (!videoFile.exists()) {

                    output = new FileOutputStream(videoFile);

                    // Reads 1 KB at a time and publishes progress after every chunk.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } else {

                    // The connection was opened before the existence check, so its stream is
                    // closed even though nothing is read.
                    input.close();
                    alreadySaved=true;
                }


            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" for the log
                // call.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                try {
                    if (output != null) {
                        // A partly written file is removed, so it is not registered, shared or
                        // later taken as already saved, even if closing it fails.
                        videoFile.delete();
                        videoFile = null;
                        output.close();
                    }
                    // Input is closed on the error path too; an IOException while closing is
                    // swallowed so the task still reaches onPostExecute.
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
            }

            // The result is unused; onPostExecute works from the videoFile and alreadySaved fields
            // instead.
            return null;
        }

        /**
         * progress[0] is always the integer string built in doInBackground, so parseInt receives
         * digits.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                pDialog.dismiss();

                // If the download failed, videoFile is null here. This line then throws,
                // and the catch below skips the toast, the media entry and the dialog.
                if (videoFile.getAbsolutePath() != null) {

                    // The toast appears only for a file written in this run, not for one that was
                    // already on disk.
                    if (!alreadySaved) {

                        Toast.makeText(VideoPlayActivity.this, "Video Saved In " + getString(R.string.app_name) + " Folder", Toast.LENGTH_SHORT).show();

                    }
                }

                // Registers the file's path with MediaStore as video/mp4 so media apps can list
                // it; this runs for new and already saved files alike.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);


                // In the dialog, option 1 shows an ad and then shares the file; option 2 and any
                // other value do nothing.
                CustomDialogClass shareDialog = new CustomDialogClass(VideoPlayActivity.this, new CustomDialogClass.OnDialogClickListener() {
                    @Override
                    public void onDialogImageRunClick(int position) {

                        switch (position) {
                            case 1:

                                rl_pb.setVisibility(View.VISIBLE);

                                // A fresh interstitial replaces the field again; sharing starts in
                                // onAdClosed or onAdFailedToLoad, so it happens whether or not the
                                // ad appears.
                                mInterstitialAd = new InterstitialAd(VideoPlayActivity.this);
                                mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                                mInterstitialAd.loadAd(adRequest);

                                mInterstitialAd.setAdListener(new AdListener() {

                                    @Override
                                    public void onAdLoaded() {


                                        rl_pb.setVisibility(View.GONE);

                                        showInterstitial();


                                    }

                                    @Override
                                    public void onAdClosed() {


                                        rl_pb.setVisibility(View.GONE);


                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                                        // The shared stream is a file URI built from videoFile,
                                        // set with the video/mp4 type and wrapped in a chooser
                                        // titled "Share Video".
                                        Uri videoUri = Uri.fromFile(videoFile);
                                        sharingIntent.setType("video/mp4");
                                        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                        startActivity(Intent.createChooser(sharingIntent, "Share Video"));


                                        super.onAdClosed();
                                    }


                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {


                                        rl_pb.setVisibility(View.GONE);


                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                                        // Same share intent as onAdClosed, so a failed ad still
                                        // opens the chooser.
                                        Uri videoUri = Uri.fromFile(videoFile);
                                        sharingIntent.setType("video/mp4");
                                        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                        startActivity(Intent.createChooser(sharingIntent, "Share Video"));


                                        super.onAdFailedToLoad(errorCode);
                                    }
                                });
                                break;
                            case 2:


                                break;
                            default:
                                break;
                        }
                    }
                });

                shareDialog.show();


            } catch (Exception e) {
                // Any exception here, including the null videoFile after a failed download, is
                // only printed, so the user sees no message.
                e.printStackTrace();
            }

        }

    }
}
