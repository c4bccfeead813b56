/*
 * A local HTTP server serves the folder, the shared list gets one entry per mp4 pointing at it,
 * and the shadow player is told every source is playable, all before the activity is built at the
 * chosen position. The main looper is then idled so posted work runs before the screen is read.
 */
package com.jk.jesus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for VideoPlayActivity and prints what the screen shows.
 * mvn -q test -Dtest=StartExample -Dvideos=FOLDER_OF_MP4_FILES -Dposition=N
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("videos"));
        // Port 0 lets the system pick a free port, which the URLs read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path, such as /clip.mp4, is resolved relative to the folder.
            byte[] body = Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        VideoListActivity.video_array.clear();
        String[] files = folder.list();
        // list() has no fixed order, so sorting makes positions repeatable; it returns null if
        // videos is not a directory.
        Arrays.sort(files);
        for (String file : files) {
            if (file.endsWith(".mp4")) {
                VideoListActivity.video_array.add(new VideoModel(file.substring(0, file.length() - 4),
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file));
            }
        }
        // Any source reports a 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        // position defaults to 0, the first file in sorted order; a value that is not a number
        // makes parseInt throw.
        Intent intent = new Intent().putExtra("position", Integer.parseInt(System.getProperty("position", "0")));
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        System.out.println("Playing: " + activity.tv_currentplay.getText());
        for (String row : rows(activity)) {
            System.out.println(row);
        }
        server.stop(0);
    }

    /** Each row of the list as the adapter draws it, the one marked current behind "> ". */
    static List<String> rows(VideoPlayActivity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per index, bound through the adapter itself, so rows beyond the
            // screen are read too and the list's own rows are left alone.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, 0);
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.tv_name);
            // setBackgroundColor leaves a ColorDrawable behind; a transparent row gives 0 and is
            // printed after two spaces.
            boolean current = ((ColorDrawable) name.getBackground()).getColor() == activity.getColor(R.color.current_row);
            rows.add((current ? "> " : "  ") + name.getText());
        }
        return rows;
    }
}
