/*
 * A plain class, not an Activity, whose one static list is shared process-wide.
 */
package com.jk.jesus;

import java.util.ArrayList;

/**
 * Holds the list of videos that VideoPlayActivity plays and lists. Whoever starts the player fills
 * it first.
 */
public class VideoListActivity {

    public static ArrayList<VideoModel> video_array = new ArrayList<>();
}
