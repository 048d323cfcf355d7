package com.zenvivex.tubophone.utils;

import com.zenvivex.tubophone.api.Playlist;

/**
 * Notified when a playlist row is tapped or long pressed.
 */
public interface OnPlaylistClickListener {
    void onItemClick(Playlist playlist);

    void onItemLongClick(Playlist playlist);
}
