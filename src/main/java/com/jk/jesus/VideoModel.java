/*
 * Fixed name and URL plus one mutable flag, which Customadapter reads to highlight the current
 * row.
 */
package com.jk.jesus;

/**
 * One entry of VideoListActivity.video_array: a video's name, its URL and whether it is the one
 * playing now.
 */
public class VideoModel {

    String name, song_url;
    /**
     * Defaults to false until setIscurrentclick is called.
     */
    boolean iscurrentclick;

    public VideoModel(String name, String song_url) {
        this.name = name;
        this.song_url = song_url;
    }

    public String getName() {
        return name;
    }

    public String getSong_url() {
        return song_url;
    }

    public boolean isIscurrentclick() {
        return iscurrentclick;
    }

    public void setIscurrentclick(boolean iscurrentclick) {
        this.iscurrentclick = iscurrentclick;
    }
}
