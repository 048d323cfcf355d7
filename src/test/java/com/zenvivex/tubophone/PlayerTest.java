/*
 * Tests the player screen: playback driven through the WebView's JavaScript bridge, related videos
 * and playlist queues under the player, the favourite and share buttons, and the interstitial
 * shown before playback. Tests start playback by tapping a row, then play the page's side by
 * calling the bridge object registered on the YoutubePlayerView. They read what the view asked the
 * page to do from the last URL it loaded. The video playing is read from the head of the history
 * playlist in VideosHelper.
 */
package com.zenvivex.tubophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.AdsHelper;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.utils.VideosHelper;
import com.zenvivex.tubophone.ytplayer.YoutubePlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppHarness {

    private YoutubePlayerView player() {
        return activity.findViewById(R.id.youtube_player_view);
    }

    private YoutubePlayerView.Bridge bridge() {
        // This is the object the page calls, found by the name it is registered under.
        return (YoutubePlayerView.Bridge) shadowOf(player()).getJavascriptInterface(YoutubePlayerView.BRIDGE_NAME);
    }

    private String playerTitle() {
        return ((TextView) activity.findViewById(R.id.label_title)).getText().toString();
    }

    private String lastUrl() {
        // Commands to the page are javascript: URLs, so the last URL loaded is the last command
        // sent.
        return shadowOf(player()).getLastLoadedUrl();
    }

    private int icon(int buttonId) {
        // Returns the resource id the button's current drawable was made from.
        return shadowOf(((ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private Video playFirstRow() {
        launch(false);
        RecyclerView list = list(R.id.recycler_view);
        waitFor(() -> count(list) == 12);
        // the seventh most popular video, whose topics many others share
        row(list, 2).performClick();
        settle();
        // The tapped video goes first in the history playlist.
        return VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID).getVideos().get(0);
    }

    @Test
    public void tappedVideoPlaysInTheExpandedPlayerWithItsRelatedVideos() throws Exception {
        Video video = playFirstRow();
        assertEquals(video.getTitle(), playerTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_layout).getVisibility());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(player()).getLastLoadDataWithBaseURL();
        // The page is built with the video id and the YTParams player vars, which appear as JSON
        // keys.
        assertTrue(page.data.contains("videoId: '" + video.getId() + "'"));
        assertTrue(page.data.contains("\"rel\":0") && page.data.contains("\"autoplay\":1") && page.data.contains("\"playsinline\":1"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.layout_primary).getLayoutParams();
        // The main layout's bottom margin equals the collapsed player's height, leaving room for
        // it.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.collapsed_player_height), params.bottomMargin);

        // The page reporting ready makes the view start playback.
        bridge().onReady();
        settle();
        assertEquals("javascript:player.playVideo()", lastUrl());
        // In the IFrame API, state 1 (playing) turns the button to pause, 2 (paused) turns it
        // back, and 0 (ended) clears keep-screen-on.
        bridge().onStateChange(1);
        settle();
        assertEquals(R.drawable.ic_pause_black_36dp, icon(R.id.button_play));
        // Pressing the button while playing sends pauseVideo.
        click(R.id.button_play);
        assertEquals("javascript:player.pauseVideo()", lastUrl());
        bridge().onStateChange(2);
        settle();
        assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(R.id.button_play));
        bridge().onStateChange(1);
        settle();
        assertTrue(activity.findViewById(R.id.player_layout).getKeepScreenOn());
        bridge().onStateChange(0);
        settle();
        assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(R.id.button_play));
        assertFalse(activity.findViewById(R.id.player_layout).getKeepScreenOn());
        // After the end, pressing play sends playVideo again.
        click(R.id.button_play);
        assertEquals("javascript:player.playVideo()", lastUrl());

        RecyclerView related = list(R.id.related_recycler_view);
        List<Video> expected = ApiManager.getInstance().getRelatedVideos(video.getId(), 50, null).execute().body().getItems();
        // More than the header row means the first page of related videos has arrived.
        waitFor(() -> count(related) > 1);
        assertEquals(activity.getString(R.string.related_videos), ((TextView) row(related, 0).findViewById(R.id.header_label)).getText());
        scrollToEnd(related);
        // More than 10 related videos, so reaching all of them needs a second page.
        assertTrue(expected.size() > 10);
        assertEquals(expected.size() + 1, count(related));
        Video next = expected.get(expected.size() - 1);
        // Row expected.size() is the last video, counting the header at row 0.
        row(related, expected.size()).performClick();
        settle();
        assertEquals(next.getTitle(), playerTitle());
        assertEquals(next, VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID).getVideos().get(0));
        View overlay = activity.findViewById(R.id.loading_player_overlay);
        // The overlay covers the player while the new video loads.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        YoutubePlayerView.Bridge javaBridge = bridge();
        // the page's events arrive on WebView's JavaBridge thread
        Executors.newSingleThreadExecutor().submit(() -> javaBridge.onError("150")).get();
        settle();
        assertEquals(View.GONE, overlay.getVisibility());

        // Toggling hides the buttons but keeps their space; tapping the title shows them again.
        click(R.id.button_toggle_visibility);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttons_layout).getVisibility());
        click(R.id.label_title);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_layout).getVisibility());
    }

    @Test
    public void playlistPlaysInOrderWithPreviousAndNext() throws Exception {
        launch(false);
        List<Video> videos = popular(3);
        VideosHelper helper = VideosHelper.getInstance();
        // The new playlist is read back as the third one in the list.
        helper.addPlaylist("Road trip", activity);
        Playlist playlist = helper.getPlaylists().get(2);
        for (Video video : videos) {
            helper.addToPlaylist(video, playlist.getId(), activity);
        }
        // Opens the playlist's screen, whose rows are in playlist order.
        Utils.routeTo(playlist, activity);
        settle();
        row(list(R.id.recycler_view), 0).performClick();
        settle();
        assertEquals(videos.get(0).getTitle(), playerTitle());
        // At the first video there is no previous one.
        assertFalse(activity.findViewById(R.id.button_previous).isEnabled());
        // another video of the playing playlist
        row(list(R.id.recycler_view), 1).performClick();
        settle();
        assertEquals(videos.get(1), VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID).getVideos().get(0));

        RecyclerView queue = list(R.id.related_recycler_view);
        // The queue under the player is the playlist itself: its name as the header plus its 3
        // videos, 4 rows in all.
        assertEquals("Road trip", ((TextView) row(queue, 0).findViewById(R.id.header_label)).getText());
        assertEquals(4, count(queue));
        assertEquals(videos.get(1).getTitle(), playerTitle());
        assertTrue(activity.findViewById(R.id.button_previous).isEnabled());
        assertTrue(activity.findViewById(R.id.button_next).isEnabled());

        // The end of video 1 plays video 2, the last one, so next turns off.
        bridge().onStateChange(0);
        settle();
        assertEquals(videos.get(2).getTitle(), playerTitle());
        assertFalse(activity.findViewById(R.id.button_next).isEnabled());
        // Two presses go back from video 2 to video 0.
        click(R.id.button_previous);
        click(R.id.button_previous);
        assertEquals(videos.get(0).getTitle(), playerTitle());
        assertFalse(activity.findViewById(R.id.button_previous).isEnabled());
        // At the first video, next stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_next).getVisibility());

        // the playing video leaves the playlist: previous then starts from its first video
        click(R.id.button_next);
        // Video 1, now playing, is removed from the playlist while it plays.
        activity.removeVideoFromPlaylist(videos.get(1), playlist.getId());
        settle();
        click(R.id.button_previous);
        assertEquals(videos.get(0).getTitle(), playerTitle());
    }

    @Test
    public void relatedVideosFollowTheVideoTappedWhileAPageLoads() throws Exception {
        launch(false);
        RecyclerView list = list(R.id.recycler_view);
        waitFor(() -> count(list) == 12);
        View first = row(list, 1);
        View second = row(list, 2);
        // The second tap comes before the first video's related page has loaded.
        first.performClick();
        second.performClick();
        settle();
        Video playing = VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID).getVideos().get(0);
        List<Video> expected = ApiManager.getInstance().getRelatedVideos(playing.getId(), 10, null).execute().body().getItems();
        // Rows 1 to 10 under the header match the second tapped video's 10 related videos, not the
        // first one's.
        assertEquals(titles(expected), shownTitles(list(R.id.related_recycler_view), 1, 11));
    }

    @Test
    public void heartTogglesFavouritesAndTellsTheOtherScreens() {
        Video video = playFirstRow();
        // Counts the broadcasts that tell the other screens a playlist changed.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("PlaylistUpdated"));
        Playlist favourites = VideosHelper.getInstance().getPlaylist(VideosHelper.FAVORITES_PLAYLIST_ID);

        click(R.id.button_favorite);
        assertTrue(favourites.contains(video));
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(R.id.button_favorite));
        assertEquals(activity.getString(R.string.action_favorite_remove), activity.findViewById(R.id.button_favorite).getContentDescription());
        click(R.id.button_favorite);
        assertFalse(favourites.contains(video));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(R.id.button_favorite));
        // One broadcast for each of the two toggles.
        assertEquals(2, updates[0]);
    }

    @Test
    public void shareOpensAChooserWithTheTitleAndTheAppLink() {
        Video video = playFirstRow();
        click(R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = "https://play.google.com/store/apps/details?id=com.zenvivex.tubophone";
        // The shared text is the title, a fixed phrase and the app link.
        assertEquals(video.getTitle() + " — watch it with the app: " + link, send.getStringExtra(Intent.EXTRA_TEXT));
        // The second event logged under the tracking tag records the share.
        assertTrue(ShadowLog.getLogsForTag("YandexMetrica").get(1).msg
                .equals("Sharing {url=" + link + ", videoId=" + video.getId() + "}"));
    }

    @Test
    public void loadedAdShowsBeforePlaybackWhichStartsWhenItCloses() {
        Video video = playFirstRow();
        // With an interstitial cached before the page is ready, onReady shows the ad instead of
        // starting playback.
        Appodeal.cache(activity, Appodeal.INTERSTITIAL);
        String before = lastUrl();
        bridge().onReady();
        settle();
        assertEquals(before, lastUrl());
        // Showing the ad used it up.
        assertFalse(Appodeal.isLoaded(Appodeal.INTERSTITIAL));

        // Closing the ad is what starts playback, and the close is logged.
        Appodeal.hide(activity, Appodeal.INTERSTITIAL);
        settle();
        assertEquals("javascript:player.playVideo()", lastUrl());
        assertNotEquals(-1, ShadowLog.getLogsForTag("YandexMetrica").toString().indexOf("Interstitial closed"));
        assertEquals(video.getTitle(), playerTitle());

        // a destroyed activity's player no longer answers an ad that closes
        YoutubePlayerView old = player();
        controller.pause().stop().destroy();
        // about:blank is loaded by hand as a marker: if the closed-ad broadcast still reached this
        // player, a playVideo URL would follow it.
        old.loadUrl("about:blank");
        LocalBroadcastManager.getInstance(old.getContext()).sendBroadcast(new Intent(AdsHelper.ACTION_ADS_CLOSED));
        settle();
        assertEquals("about:blank", shadowOf(old).getLastLoadedUrl());
    }
}
