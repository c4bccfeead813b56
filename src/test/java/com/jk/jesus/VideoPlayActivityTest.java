/*
 * Robolectric tests of VideoPlayActivity against a local HTTP server: each test fills the shared
 * list with a, b and c served from it, opens the activity at a position and checks playback, the
 * row highlight, downloads, sharing and lifecycle. AsyncTasks run inline, while the ad stubs post
 * their callbacks to the main looper, so the tests idle the looper after taps to let those
 * callbacks land. Shadow media players are gathered in players so their source and state can be
 * inspected.
 */
package com.jk.jesus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * h800dp gives an 800dp-tall screen; findViewHolderForAdapterPosition finds only rows that are
 * laid out, and the tests tap rows 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class VideoPlayActivityTest {

    HttpServer server;
    /**
     * Every request gets this body, whatever its path; a test swaps it to tell a second fetch from
     * the first.
     */
    byte[] served = "first bytes".getBytes();
    boolean drop;
    List<MediaPlayer> players = new ArrayList<>();
    ActivityController<VideoPlayActivity> controller;
    VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // With drop set, length 0 announces a chunked body; the handler flushes the bytes and
            // throws before the body ends, so the client sees the connection cut mid-download.
            exchange.sendResponseHeaders(200, drop ? 0 : served.length);
            exchange.getResponseBody().write(served);
            if (drop) {
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        server.start();
        VideoListActivity.video_array.clear();
        for (String name : new String[]{"a", "b", "c"}) {
            VideoListActivity.video_array.add(new VideoModel(name, url(name)));
        }
        // A 100 ms preparation delay means a player is prepared only after the looper advances 100
        // ms, as open() and one test do with idleFor.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        // Collects each MediaPlayer as it is created, so player() can inspect the first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Any AsyncTask runs on the calling thread, so its work is done before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".mp4";
    }

    void open(int position) {
        // setup() runs create, start, postCreate, resume and visible; the 100 ms idle lets the
        // first source finish preparing.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("position", position)).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        // idle() runs what the click posted, such as the ad stub's callbacks, before the test
        // checks.
        shadowOf(getMainLooper()).idle();
    }

    ShadowMediaPlayer player() {
        return shadowOf(players.get(0));
    }

    /**
     * Expected download path: external storage, then the app_name folder, then name.mp4.
     */
    File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/" + name + ".mp4");
    }

    @Test
    public void openPlaysAndListsTheGivenEntry() {
        open(1);
        assertEquals("b", activity.tv_currentplay.getText().toString());
        assertEquals(Arrays.asList("  a", "> b", "  c"), StartExample.rows(activity));
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url("b"))), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void pickPlaysThePickedEntryOnceTheAdCloses() {
        open(0);
        // The pick waits on the ad: rl_pb stays up until idle() runs the stub's posted load and
        // close callbacks, after which c is the source.
        activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.VISIBLE, activity.rl_pb.getVisibility());

        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.rl_pb.getVisibility());
        assertEquals("c", activity.tv_currentplay.getText().toString());
        assertEquals(Arrays.asList("  a", "  b", "> c"), StartExample.rows(activity));
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url("c"))), player().getDataSource());
        // c is still preparing here, since its 100 ms delay has not yet elapsed.
        assertEquals(View.VISIBLE, activity.rl_video_pb.getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.rl_video_pb.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void offlineTapsOnlyShowTheAlert() {
        open(0);
        // A null active network makes Utils.isInternetOn false from here on.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(R.id.img_download);
        tap(R.id.img_share);

        // Pick, download and share each show only the no-internet alert, so there are three
        // AlertDialogs, and a keeps playing with nothing saved.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof AlertDialog);
        }
        assertEquals(View.GONE, activity.rl_pb.getVisibility());
        assertEquals("a", activity.tv_currentplay.getText().toString());
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url("a"))), player().getDataSource());
        assertFalse(saved("a").exists());
    }

    @Test
    public void downloadSavesTheFileOnceAndOffersToShare() throws Exception {
        open(0);
        tap(R.id.img_download);
        assertArrayEquals(served, Files.readAllBytes(saved("a").toPath()));
        assertEquals("Video Saved In " + activity.getString(R.string.app_name) + " Folder", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The media store insert records the saved file's absolute path in the DATA column.
        assertEquals(saved("a").getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CustomDialogClass && first.isShowing());

        // With a.mp4 already saved, a second download keeps the old bytes and shows no new toast,
        // yet inserts again and opens a new share dialog.
        byte[] old = served;
        served = "other bytes".getBytes();
        first.dismiss();
        tap(R.id.img_download);
        assertArrayEquals(old, Files.readAllBytes(saved("a").toPath()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogClass && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadCutOffKeepsNothingAndFetchesAgain() throws Exception {
        // Set before open, so every request in the test is cut off; a failed fetch leaves no file,
        // toast, insert or share dialog.
        drop = true;
        open(0);
        tap(R.id.img_download);
        assertFalse(saved("a").exists());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogClass);

        // Nothing was kept from the failed fetch, so this tap fetches again and saves the full
        // body.
        drop = false;
        tap(R.id.img_download);
        assertArrayEquals(served, Files.readAllBytes(saved("a").toPath()));
    }

    @Test
    public void downloadRefusesANameThatLeavesTheFolder() {
        // Position 3 is named ../x; the download must not write x.mp4 directly under external
        // storage or report success.
        VideoListActivity.video_array.add(new VideoModel("../x", url("x")));
        open(3);
        tap(R.id.img_download);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.mp4").exists());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
    }

    @Test
    public void shareSendsTheSavedFileOnChoiceOneOnly() {
        open(1);
        tap(R.id.img_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel is choice 2: it closes the dialog and starts nothing.
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity returns and removes the next started intent, so null proves
        // nothing was launched.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(R.id.img_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Video", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(saved("b")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backFinishesTheScreen() {
        open(0);
        tap(R.id.img_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseLeavesThePlayingVideoPaused() {
        open(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // pause() drives onPause; the player has to move from STARTED to PAUSED.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
    }
}
