/*
 * Wraps a details answer; getVideo returns the first item, or null when the list is empty.
 */
package com.zenvivex.tubophone.api;

import java.io.Serializable;
import java.util.List;

public class VideoDetailsResponse implements Serializable {

    private List<Video> items;

    public Video getVideo() {
        return items.size() > 0 ? items.get(0) : null;
    }

}
