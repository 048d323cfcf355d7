/*
 * Video item read from API JSON. Title, description and thumbnails come through the nested
 * snippet, and the duration through contentDetails. The id lives in id_inner and is set through
 * setId.
 */
package com.zenvivex.tubophone.api;

import com.zenvivex.tubophone.utils.Utils;

import java.io.Serializable;

public class Video implements Serializable {

    private String id_inner;
    private Snippet snippet;
    private Statistics statistics;
    private ContentDetails contentDetails;

    public void setId(String id) {
        id_inner = id;
    }

    public String getId() {
        return id_inner;
    }

    public String getTitle() {
        return snippet.title;
    }

    public String getDescription() {
        return snippet.description;
    }

    public Images getThumbnails() {
        return snippet.thumbnails;
    }

    /**
     * Returns null when contentDetails is absent, as in items from calls that request only the
     * snippet part; otherwise it returns the ISO 8601 duration converted by Utils.
     */
    public String getDuration() {
        return contentDetails != null ? Utils.parseISO8601Time(contentDetails.duration) : null;
    }

    /**
     * Builds the watch-page link by appending the id.
     */
    public String getAssetUrl() {
        return "https://youtube.com/watch?v=" + getId();
    }

    @Override
    public boolean equals(Object o) {
        // Two videos are equal when their ids match, whatever their other fields hold.
        return this == o || o instanceof Video && getId().equals(((Video) o).getId());
    }

    private final static class Snippet implements Serializable {
        private String publishedAt;
        private String channelId;
        private String title;
        private String description;
        private Images thumbnails;
    }

    private final static class Statistics implements Serializable {
        private int likeCount;
        private int dislikeCount;
    }

    private final static class ContentDetails implements Serializable {
        private String duration;
    }

}
