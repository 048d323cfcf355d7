package com.zenvivex.tubophone.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of videos, kept by VideosHelper. A video is in a playlist at most once.
 */
public class Playlist implements Serializable {

    private String id;
    private String title;
    private List<Video> videos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public boolean contains(Video video) {
        return videos.contains(video);
    }

    /**
     * Appends the video unless it is already there.
     */
    public void add(Video video) {
        if (!videos.contains(video)) {
            videos.add(video);
        }
    }

    /**
     * Moves the video to the index, or inserts it there when it is not in the list yet.
     */
    public void add(Video video, int index) {
        videos.remove(video);
        videos.add(index, video);
    }

    public void remove(Video video) {
        videos.remove(video);
    }
}
