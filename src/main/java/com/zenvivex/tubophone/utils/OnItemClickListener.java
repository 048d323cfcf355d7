package com.zenvivex.tubophone.utils;

import com.zenvivex.tubophone.api.Video;

/**
 * Notified when a video row is tapped.
 */
public interface OnItemClickListener {
    void onItemClick(Video video);
}
