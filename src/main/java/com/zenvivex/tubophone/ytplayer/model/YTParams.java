package com.zenvivex.tubophone.ytplayer.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the YouTube IFrame player, given to it as its playerVars.
 */
public class YTParams {

    private final JSONObject mPlayerVars = new JSONObject();

    public void setRel(int rel) {
        put("rel", rel);
    }

    public void setControls(int controls) {
        put("controls", controls);
    }

    public void setShowinfo(int showinfo) {
        put("showinfo", showinfo);
    }

    public void setModestBranding(int modestBranding) {
        put("modestbranding", modestBranding);
    }

    public void setFullscreen(int fullscreen) {
        put("fs", fullscreen);
    }

    public void setPlaysInline(int playsInline) {
        put("playsinline", playsInline);
    }

    public void setAutoplay(int autoplay) {
        put("autoplay", autoplay);
    }

    private void put(String name, int value) {
        try {
            mPlayerVars.put(name, value);
        } catch (JSONException e) {
            // a non-null name and an int value are always accepted
        }
    }

    /**
     * @return the playerVars as a JSON object literal
     */
    @Override
    public String toString() {
        return mPlayerVars.toString();
    }
}
