package com.zenvivex.tubophone.api;

import java.io.Serializable;

/**
 * A catalog genre read from res/raw/genres.json. The id is the YouTube topic id; the title is set
 * from the string resource named after imageName.
 */
public class Genre implements Serializable {

    private String id;
    private String imageName;
    private String title;

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
