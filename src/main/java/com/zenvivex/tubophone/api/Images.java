/*
 * Maps the thumbnail sizes of a video to fields through Gson key names. Each getter returns that
 * size's url, or null when the JSON lacks the size. getLargestAvailableImageLink walks from the
 * largest size down to the smallest.
 */
package com.zenvivex.tubophone.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Images implements Serializable {

    @SerializedName("default")
    private Image defaultImage;
    @SerializedName("medium")
    private Image mediumImage;
    @SerializedName("high")
    private Image highImage;
    @SerializedName("standard")
    private Image standardImage;
    @SerializedName("maxres")
    private Image maxresImage;

    public String getDefaultImageUrl() {
        return defaultImage != null ? defaultImage.url : null;
    }

    public String getMediumImageUrl() {
        return mediumImage != null ? mediumImage.url : null;
    }

    public String getHighImageUrl() {
        return highImage != null ? highImage.url : null;
    }

    public String getStandardImageUrl() {
        return standardImage != null ? standardImage.url : null;
    }

    public String getMaxresImageUrl() {
        return maxresImage != null ? maxresImage.url : null;
    }

    /**
     * A size is skipped when its url is null or empty. For example, with no maxres and an empty
     * standard url, the high url is returned; if all five sizes are missing, the result is null.
     */
    public String getLargestAvailableImageLink() {
        String imageUrl = getMaxresImageUrl();

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = getStandardImageUrl();
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = getHighImageUrl();
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = getMediumImageUrl();
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = getDefaultImageUrl();
        }

        return imageUrl;
    }

    /**
     * Only url is read by the getters.
     */
    private class Image implements Serializable {
        private String url;
        private int width;
        private int height;
    }
}
