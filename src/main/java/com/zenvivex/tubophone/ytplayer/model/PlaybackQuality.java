/*
 * Fixed set of playback quality levels, with no fields or methods.
 */
package com.zenvivex.tubophone.ytplayer.model;

public enum PlaybackQuality {
    small,
    medium,
    large,
    hd720,
    hd1080,
    highres
}
