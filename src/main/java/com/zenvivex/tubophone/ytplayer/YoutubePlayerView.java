/*
 * Embeds the YouTube IFrame player in a WebView and forwards its events to Java. initialize fills
 * an HTML template with the video id and player parameters, registers a Bridge that wraps the
 * listener, and loads the page. The page's script creates the player and calls the bridge when the
 * player is ready, when its state changes, on errors, and every 100 ms while it plays. play and
 * pause run script against that player, and setAutoPlayerHeight sizes the view to 16:9.
 */
package com.zenvivex.tubophone.ytplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenvivex.tubophone.ytplayer.model.YTParams;

/**
 * A WebView holding the YouTube IFrame player. The page reports the player's events through the
 * JavaScript interface {@value #BRIDGE_NAME}, which hands them to the YouTubeListener; its
 * methods run on the WebView's JavaScript thread, not on the UI thread.
 */
public class YoutubePlayerView extends WebView {

    public static final String BRIDGE_NAME = "YouTubePlayerBridge";

    /**
     * The page is a String.format template. "%%" becomes a literal "%", the first %s is the video
     * id inside single quotes, and the second is params.toString() placed as playerVars, so that
     * text must be a JavaScript object literal. On every state change the script reports the
     * playlist index and stops the position timer. Only state 1, playing, reports the duration and
     * restarts the timer.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>html,body{margin:0;padding:0;width:100%%;height:100%%;background:#000;overflow:hidden}</style>"
            + "</head><body><div id=\"player\"></div>"
            + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
            + "var player, timer, bridge = " + BRIDGE_NAME + ";"
            + "function onYouTubeIframeAPIReady() {"
            + " player = new YT.Player('player', {width: '100%%', height: '100%%', videoId: '%s', playerVars: %s,"
            + "  events: {"
            + "   onReady: function(e) { bridge.onReady(); },"
            + "   onStateChange: function(e) { bridge.onStateChange(e.data);"
            + "    bridge.onPlaylistItem(player.getPlaylistIndex());"
            + "    clearInterval(timer);"
            + "    if (e.data == 1) { bridge.onDuration(player.getDuration());"
            + "     timer = setInterval(function() { bridge.onCurrentSecond(player.getCurrentTime()); }, 100); } },"
            + "   onPlaybackQualityChange: function(e) { bridge.onPlaybackQualityChange(e.data); },"
            + "   onPlaybackRateChange: function(e) { bridge.onPlaybackRateChange('' + e.data); },"
            + "   onError: function(e) { bridge.onError('' + e.data); },"
            + "   onApiChange: function(e) { bridge.onApiChange('' + e.data); }"
            + "  }});"
            + "}"
            + "window.onerror = function(message) { bridge.logs(message); };"
            + "</script></body></html>";

    /**
     * States of the IFrame player; NONE stands for a code it does not document.
     */
    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String quality);

        void onPlaybackRateChange(String rate);

        void onError(String error);

        void onApiChange(String arg);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);

        void onPlaylistItemReceived(int index);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the player to 16:9 of the screen width.
     */
    public void setAutoPlayerHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Integer arithmetic: a screen 1080 pixels wide gives 1080 * 9 / 16 = 607 pixels. The view
        // must already have layout params, as it does after inflation from a layout.
        layoutParams.height = displayMetrics.widthPixels * 9 / 16;
        setLayoutParams(layoutParams);
    }

    /**
     * Loads a page with the player for the video; each call replaces the page and the listener.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(String videoId, YTParams params, YouTubeListener listener) {
        // JavaScript must be on for the IFrame API, and lifting the user-gesture rule lets the
        // script start playback without a tap.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Removing the old bridge first lets a repeated call swap in the new listener. An added
        // interface becomes visible to the page only on the next load, so it must be added before
        // loadDataWithBaseURL.
        removeJavascriptInterface(BRIDGE_NAME);
        addJavascriptInterface(new Bridge(listener), BRIDGE_NAME);
        // The base URL gives the page an https YouTube origin instead of a blank one.
        loadDataWithBaseURL("https://www.youtube.com", String.format(PAGE, videoId, params),
                "text/html", "utf-8", null);
    }

    /**
     * These take effect only once the page has created player, that is after onReady; each call is
     * sent into the loaded page as a javascript: URL.
     */
    public void play() {
        loadUrl("javascript:player.playVideo()");
    }

    public void pause() {
        loadUrl("javascript:player.pauseVideo()");
    }

    /**
     * What the page calls; each call goes to the listener.
     */
    public static class Bridge {
        private final YouTubeListener mListener;

        Bridge(YouTubeListener listener) {
            mListener = listener;
        }

        @JavascriptInterface
        public void onReady() {
            mListener.onReady();
        }

        @JavascriptInterface
        public void onStateChange(int state) {
            // The array is indexed by code + 1 for the IFrame codes -1 to 5, and code 4, which has
            // no state, maps to NONE. For example, 1 gives byCode[2] = PLAYING and 5 gives
            // byCode[6] = CUED, while any code outside -1 to 5 also gives NONE.
            STATE[] byCode = {STATE.UNSTARTED, STATE.ENDED, STATE.PLAYING, STATE.PAUSED, STATE.BUFFERING, STATE.NONE, STATE.CUED};
            mListener.onStateChange(state >= -1 && state <= 5 ? byCode[state + 1] : STATE.NONE);
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(String quality) {
            mListener.onPlaybackQualityChange(quality);
        }

        @JavascriptInterface
        public void onPlaybackRateChange(String rate) {
            mListener.onPlaybackRateChange(rate);
        }

        @JavascriptInterface
        public void onError(String error) {
            mListener.onError(error);
        }

        @JavascriptInterface
        public void onApiChange(String arg) {
            mListener.onApiChange(arg);
        }

        @JavascriptInterface
        public void onCurrentSecond(double second) {
            mListener.onCurrentSecond(second);
        }

        @JavascriptInterface
        public void onDuration(double duration) {
            mListener.onDuration(duration);
        }

        @JavascriptInterface
        public void logs(String log) {
            mListener.logs(log);
        }

        @JavascriptInterface
        public void onPlaylistItem(int index) {
            mListener.onPlaylistItemReceived(index);
        }
    }
}
