/*
 * Drives the single on-screen YouTube player and the panel around it. The constructor binds the
 * activity's player, control and related-list views; setVideo loads a video; showPlayer and
 * hidePlayer slide the panel between an expanded view and a collapsed control strip. A video plays
 * either standalone, with a related list for it, or in playlist mode, where mPlaylist supplies the
 * list, previous and next step through it, and an ENDED state advances. Player callbacks arrive
 * through the YouTubeListener methods and are posted to the view's message queue, where mPlaying
 * is kept. Playback starts through startPlaybackWithAdsCheck, and onActivityDestroy must be called
 * to release the ad-closed receiver.
 */
package com.zenvivex.tubophone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.adapters.RelatedVideosAdapter;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.decorations.DividerItemDecoration;
import com.zenvivex.tubophone.widgets.CustomFontTextView;
import com.zenvivex.tubophone.ytplayer.YoutubePlayerView;
import com.zenvivex.tubophone.ytplayer.model.YTParams;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayerWrapper implements YoutubePlayerView.YouTubeListener, OnItemClickListener {

    /**
     * Duration in milliseconds of every show and hide animation of the panel, the player and the
     * toggle button.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * True while the panel is expanded. showPlayer and hidePlayer flip it, and
     * togglePlayerVisibility reads it.
     */
    private boolean mPlayerVisible = false;
    /**
     * Written from onStateChange on the UI thread, and true only in the PLAYING state. It decides
     * whether the play button pauses or starts playback.
     */
    private boolean mPlaying = false;
    /**
     * Guards the one-time setup of the player's scale pivot and collapsed scale on the first
     * showPlayer, when the player has been measured.
     */
    private boolean mPivotsSet = false;

    /**
     * Scale that makes the collapsed player's height match the control strip. It stays 1.0 until
     * showPlayer first computes it, so a hide before any show doesn't shrink the player.
     */
    private float mCollapsedPlayerScale = 1.0f;

    /**
     * Installed on the player only while it is collapsed, so a tap expands the panel instead of
     * reaching the player.
     */
    private View.OnTouchListener mPlayerStubTouchListener;
    private BroadcastReceiver mAdsClosedReceiver;

    private YoutubePlayerView mPlayerView;
    private AppCompatActivity mActivity;
    private RelatedVideosAdapter mRelatedVideosAdapter;
    /**
     * Video currently loaded, null until the first setVideo. hidePlayer uses it to decide whether
     * the strip stays on screen.
     */
    private Video mVideo;
    /**
     * Non-null only in playlist mode. Next, previous and the advance on ENDED rely on it.
     */
    private Playlist mPlaylist;
    private ImageView mPlayerImageOverlay;
    private FrameLayout mPlayerLoadingOverlay;

    /**
     * Image play button and spinner drawn over the thumbnail overlay. Tapping the button starts
     * playback through the ad check.
     */
    private ImageButton mPlayButtonImitationView;
    private ProgressBar mProgressBarImitationView;

    private AdsHelper mAdsHelper;

    private ImageButton mToggleButton;
    private ImageButton mPlayButton;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private ImageButton mFavoriteButton;
    private CustomFontTextView mTitleLabel;
    private LinearLayout mPlayerLayout;
    private LinearLayout mButtonsLayout;

    /**
     * Local broadcast action sent after the favorites playlist changes, for local receivers to
     * pick up.
     */
    public static final String ACTION_PLAYLIST_UPDATED = "PlaylistUpdated";

    /**
     * Looks up every view by id from the activity, so the activity's layout must already be set.
     * It also registers the ad-closed receiver, which onActivityDestroy must undo.
     */
    public PlayerWrapper(AppCompatActivity activity, AdsHelper adsHelper) {
        mActivity = activity;
        mAdsHelper = adsHelper;

        mPlayerView = activity.findViewById(R.id.youtube_player_view);
        mPlayerView.setAutoPlayerHeight(activity);
        mPlayerImageOverlay = activity.findViewById(R.id.player_view_image_overlay);
        mPlayerLoadingOverlay = activity.findViewById(R.id.loading_player_overlay);
        // Consumes every touch, so the loading overlay blocks taps to the player beneath it.
        mPlayerLoadingOverlay.setOnTouchListener((v, event) -> true);

        mPlayButtonImitationView = activity.findViewById(R.id.play_image_fake);
        mPlayButtonImitationView.setOnClickListener(v -> startPlaybackWithAdsCheck());
        mProgressBarImitationView = activity.findViewById(R.id.progress_bar_fake);

        mRelatedVideosAdapter = new RelatedVideosAdapter(mActivity, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration itemDecoration;
        // The themed getDrawable overload exists from API 21. Older devices use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemDecoration = new DividerItemDecoration(
                    mActivity.getResources().getDrawable(android.R.drawable.divider_horizontal_dark, null));
        } else {
            //noinspection deprecation
            itemDecoration = new DividerItemDecoration(
                    mActivity.getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        }

        itemDecoration.setSkipChildCount(1);

        RecyclerView relatedRecyclerView = activity.findViewById(R.id.related_recycler_view);
        relatedRecyclerView.setLayoutManager(layoutManager);
        relatedRecyclerView.setAdapter(mRelatedVideosAdapter);
        relatedRecyclerView.addItemDecoration(itemDecoration);

        mToggleButton = activity.findViewById(R.id.button_toggle_visibility);
        mToggleButton.setOnClickListener(view -> togglePlayerVisibility());
        mPlayButton = activity.findViewById(R.id.button_play);
        mPlayButton.setOnClickListener(view -> togglePlayback());
        mPrevButton = activity.findViewById(R.id.button_previous);
        mPrevButton.setOnClickListener(view -> playPreviousVideo());
        mNextButton = activity.findViewById(R.id.button_next);
        mNextButton.setOnClickListener(view -> playNextVideo());
        mTitleLabel = activity.findViewById(R.id.label_title);
        mTitleLabel.setOnClickListener(view -> togglePlayerVisibility());

        mPlayerLayout = activity.findViewById(R.id.player_layout);
        // Swallows touches on the panel so they don't fall through to the views behind it.
        mPlayerLayout.setOnTouchListener((view, motionEvent) -> true);

        // Starts the panel translated far below the screen. It stays hidden until the first
        // hidePlayer or showPlayer moves it to a real position.
        mPlayerLayout.setTranslationY(Float.MAX_VALUE);

        ImageButton addToPlaylistButton = activity.findViewById(R.id.button_add_to_playlist);
        // Hands the current video to the local receiver for the add_to_playlist action. mVideo is
        // read at click time, so the extra is null if no video has been loaded.
        addToPlaylistButton.setOnClickListener(v -> {
            Intent intent = new Intent("add_to_playlist");
            intent.putExtra("video", mVideo);
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        });
        ImageButton shareButton = activity.findViewById(R.id.button_share);
        shareButton.setOnClickListener(v -> shareVideo());

        mFavoriteButton = activity.findViewById(R.id.button_favorite);
        mFavoriteButton.setOnClickListener(v -> toggleFavorite());

        mButtonsLayout = activity.findViewById(R.id.buttons_layout);

        // Expands on finger-up only. Returning true for every event keeps the collapsed player
        // from getting the touch stream.
        mPlayerStubTouchListener = (view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                togglePlayerVisibility();
            }
            return true;
        };

        // Resumes playback after an ad closes, but only if isAdsEnabled() reports false at that
        // moment. Unregistered by onActivityDestroy.
        IntentFilter intentFilter = new IntentFilter(AdsHelper.ACTION_ADS_CLOSED);
        mAdsClosedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!mAdsHelper.isAdsEnabled()) {
                    mPlayerView.play();
                }
            }
        };
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mAdsClosedReceiver, intentFilter);
    }

    /**
     * Must be called when the activity is destroyed. Otherwise the receiver registered in the
     * constructor stays registered with the local broadcast manager.
     */
    public void onActivityDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mAdsClosedReceiver);
    }

    /**
     * setPlaylist drops the adapter's old items first. Nothing happens when no playlist is set.
     */
    public void reloadPlaylist() {
        if (mPlaylist != null) {
            mRelatedVideosAdapter.setPlaylist(mPlaylist);
        }
    }

    /**
     * A playlist equal to the current one isn't reloaded; the video is set either way, and
     * setVideo ignores the playing one. playlist must not be null. The video is set without
     * dropping the playlist just stored.
     */
    public void setPlaylist(Playlist playlist, Video currentVideo) {
        if (!playlist.equals(mPlaylist)) {
            mPlaylist = playlist;
            reloadPlaylist();
        }

        setVideo(currentVideo, false, false);
    }

    /**
     * Does nothing when video equals the loaded one, so repeated taps or a previous at the first
     * item don't reload the player. Otherwise it records the video in the history playlist and may
     * leave playlist mode. It then updates prev/next and the panel, and initializes the player
     * with this wrapper as listener, whose callbacks then arrive here.
     */
    private void setVideo(Video video, boolean setRelated, boolean resetPlaylist) {
        if (!video.equals(mVideo)) {
            mVideo = video;
            VideosHelper.getInstance().addToPlaylist(mVideo, VideosHelper.HISTORY_PLAYLIST_ID, mActivity);

            if (resetPlaylist) {
                mPlaylist = null;
                mRelatedVideosAdapter.setPlaylist(null);
            }

            // Prev and next are hidden outside playlist mode.
            if (mPlaylist == null) {
                mPrevButton.setVisibility(View.GONE);
                mNextButton.setVisibility(View.GONE);
            } else {
                List<Video> videos = mPlaylist.getVideos();
                int index = videos.indexOf(mVideo);

                // Example: with three videos and the current one at index 2, previous is enabled
                // and next disabled. At index 0, previous is disabled.
                mPrevButton.setEnabled(index != 0);
                mNextButton.setEnabled(index != videos.size() - 1);

                mPrevButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
            }
            updateVideoUi(setRelated);

            YTParams params = new YTParams();
            params.setRel(0);
            params.setControls(1);
            params.setShowinfo(0);
            params.setModestBranding(1);
            params.setFullscreen(0);
            params.setPlaysInline(1);
            params.setAutoplay(1);

            mPlayerView.initialize(mVideo.getId(), params, this);

            // Standalone mode: the adapter is switched from playlist items to the videos related
            // to this id.
            if (setRelated) {
                mRelatedVideosAdapter.setPlaylist(null);
                mRelatedVideosAdapter.setVideoId(mVideo.getId());
            }
        }
    }

    /**
     * With setRelated and a thumbnail URL, the thumbnail and a spinner cover the player while it
     * loads. An empty URL hides all overlays instead.
     */
    private void updateVideoUi(boolean setRelated) {
        mTitleLabel.setText(mVideo.getTitle());
        String thumbnailUrl = mVideo.getThumbnails().getLargestAvailableImageLink();
        if (setRelated && !TextUtils.isEmpty(thumbnailUrl)) {
            mPlayButtonImitationView.setVisibility(View.GONE);
            mProgressBarImitationView.setVisibility(View.VISIBLE);

            mPlayerLoadingOverlay.setVisibility(View.VISIBLE);
            Picasso.with(mPlayerImageOverlay.getContext())
                    .load(thumbnailUrl)
                    .fit()
                    .centerCrop()
                    .into(mPlayerImageOverlay);
        } else {
            mPlayerLoadingOverlay.setVisibility(View.GONE);
            mPlayButtonImitationView.setVisibility(View.GONE);
            mProgressBarImitationView.setVisibility(View.GONE);
        }

        // After 3000 ms the spinner gives way to the image play button, which starts playback when
        // tapped. This runs even if playback has already begun.
        if (setRelated) {
            mPlayerLayout.postDelayed(() -> {
                mProgressBarImitationView.setVisibility(View.GONE);
                mPlayButtonImitationView.setVisibility(View.VISIBLE);
            }, 3000);
        }

        // While playing, the pause icon set by onStateChange is left alone.
        if (!mPlaying) {
            mPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        }

        updateFavoriteButton();
    }

    /**
     * This public entry always leaves playlist mode. setPlaylist is the way to play within a
     * playlist.
     */
    public void setVideo(Video video, boolean setRelated) {
        setVideo(video, setRelated, true);
    }

    /**
     * Flips the current video's membership in the favorites playlist and refreshes the button. It
     * then notifies local receivers through ACTION_PLAYLIST_UPDATED.
     */
    private void toggleFavorite() {
        VideosHelper videosHelper = VideosHelper.getInstance();
        Playlist favoritesPlaylist = videosHelper.getPlaylist(VideosHelper.FAVORITES_PLAYLIST_ID);
        if (favoritesPlaylist.contains(mVideo)) {
            videosHelper.removeFromPlaylist(mVideo, VideosHelper.FAVORITES_PLAYLIST_ID, mActivity);
        } else {
            videosHelper.addToPlaylist(mVideo, VideosHelper.FAVORITES_PLAYLIST_ID, mActivity);
        }

        updateFavoriteButton();
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(PlayerWrapper.ACTION_PLAYLIST_UPDATED));
    }

    /**
     * Does nothing until a video is loaded.
     */
    private void shareVideo() {
        if (mVideo != null) {
            Utils.share(mVideo, mActivity);
        }
    }

    /**
     * Shows a filled heart and a remove label when the video is in favorites, and an outline and
     * an add label otherwise. The content description carries the icon's meaning for accessibility
     * services.
     */
    private void updateFavoriteButton() {
        Playlist favoritesPlaylist = VideosHelper.getInstance().getPlaylist(VideosHelper.FAVORITES_PLAYLIST_ID);
        int iconId;
        int titleId;
        if (favoritesPlaylist.contains(mVideo)) {
            iconId = R.drawable.ic_favorite_black_24dp;
            titleId = R.string.action_favorite_remove;
        } else {
            iconId = R.drawable.ic_favorite_border_black_24dp;
            titleId = R.string.action_favorite_add;
        }
        mFavoriteButton.setImageResource(iconId);
        mFavoriteButton.setContentDescription(mActivity.getString(titleId));
    }

    public void togglePlayerVisibility() {
        if (mPlayerVisible) {
            hidePlayer();
        } else {
            showPlayer();
        }
    }

    /**
     * Pauses only when onStateChange last reported PLAYING.
     */
    public void pause() {
        if (mPlaying) {
            mPlayerView.pause();
        }
    }

    /**
     * Handles the play button. It pauses when playing, and otherwise starts through the ad check
     * rather than calling play directly.
     */
    private void togglePlayback() {
        if (mPlaying) {
            mPlayerView.pause();
        } else {
            startPlaybackWithAdsCheck();
        }
    }

    /**
     * Slides the panel down by its parent's height. Example: with a parent of 1000 px and a 56 px
     * strip, the translation is 944 when a video is loaded, so the strip stays on screen, or 1000
     * with none, so the panel leaves the screen. The player shrinks by the collapsed scale and
     * moves up by the strip height, and the stub listener makes a tap expand it.
     */
    public void hidePlayer() {
        // Made invisible rather than gone, so the layout keeps its size during the slide.
        mButtonsLayout.setVisibility(View.INVISIBLE);

        int controlPanelHeight = getControlPanelHeight();
        int ty = ((View) mPlayerLayout.getParent()).getHeight();

        if (mVideo != null) {
            // leave the collapsed control panel visible while a video is loaded
            ty -= controlPanelHeight;
        }

        mPlayerLayout.animate()
                .translationY(ty)
                .setDuration(ANIMATION_DURATION);

        mPlayerView.animate()
                .scaleX(mCollapsedPlayerScale)
                .scaleY(mCollapsedPlayerScale)
                .translationY(-controlPanelHeight)
                .setDuration(ANIMATION_DURATION);
        mPlayerVisible = false;

        mPlayerView.setOnTouchListener(mPlayerStubTouchListener);

        // Rotated 180 degrees while collapsed. showPlayer turns it back to 0.
        mToggleButton.animate().rotation(180.0f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Reverses hidePlayer. The panel returns to translation 0 and the player to full scale and
     * position, and its touch listener is removed so touches reach the player again.
     */
    private void showPlayer() {
        updateFavoriteButton();

        int controlPanelHeight = getControlPanelHeight();

        // The pivot is at the top-right corner, so scaling shrinks the player toward that corner.
        // The scale is the strip height over the player's measured height: a 56 px strip and a 224
        // px player give 0.25. It is computed once, so a later change in player height isn't
        // picked up.
        if (!mPivotsSet) {
            mPivotsSet = true;
            mPlayerView.setPivotX(mPlayerView.getMeasuredWidth());
            mPlayerView.setPivotY(0);
            mCollapsedPlayerScale = (float) controlPanelHeight / mPlayerView.getMeasuredHeight();
        }

        mPlayerVisible = true;

        mButtonsLayout.setVisibility(View.VISIBLE);
        mPlayerLayout.animate()
                .translationY(0)
                .setDuration(ANIMATION_DURATION);

        mPlayerView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationY(0)
                .setDuration(ANIMATION_DURATION);

        mToggleButton.animate().rotation(0.0f).setDuration(ANIMATION_DURATION);

        mPlayerView.setOnTouchListener(null);
    }

    /**
     * Pixel height of the collapsed strip, read from the collapsed_player_height dimension.
     */
    public int getControlPanelHeight() {
        return mPlayerLayout.getContext().getResources().getDimensionPixelSize(R.dimen.collapsed_player_height);
    }

    public boolean isPlayerVisible() {
        return mPlayerVisible;
    }

    /**
     * Plays at once unless ads are enabled, an ad is loaded and showAds reports it shown. In that
     * case playback is left to the ad-closed receiver registered in the constructor.
     */
    private void startPlaybackWithAdsCheck() {
        boolean startPlayback = true;

        if (mAdsHelper.isAdsEnabled() && mAdsHelper.isAdLoaded()) {
            boolean adsShown = mAdsHelper.showAds();

            startPlayback = !adsShown;
        }

        if (startPlayback) {
            mPlayerView.play();
        }
    }

    /**
     * Requires mPlaylist to be set. At the last item the index stays put, and setVideo ignores the
     * same video. A current video missing from the list (-1) moves to index 0. Example: with four
     * videos and the current one at 1, index 2 plays.
     */
    private void playNextVideo() {
        List<Video> videos = mPlaylist.getVideos();
        if (videos.size() != 0) {
            int currentIndex = videos.indexOf(mVideo);
            if (currentIndex < videos.size() - 1) {
                ++currentIndex;
            }
            setVideo(videos.get(currentIndex), false, false);
        }
    }

    /**
     * At the first item the same video is passed again, and setVideo ignores it. A current video
     * missing from the list (-1) moves to the first item. Requires mPlaylist to be set.
     */
    private void playPreviousVideo() {
        List<Video> videos = mPlaylist.getVideos();
        if (videos.size() != 0) {
            int currentIndex = videos.indexOf(mVideo);
            if (currentIndex > 0) {
                --currentIndex;
            }
            setVideo(videos.get(Math.max(currentIndex, 0)), false, false);
        }
    }

    @Override
    public void onReady() {
        // Posted to the view's message queue like the other player events, so playback starts from
        // the UI thread.
        mPlayerView.post(this::startPlaybackWithAdsCheck);
    }

    @Override
    public void onStateChange(YoutubePlayerView.STATE state) {
        // All UI work is posted to the UI thread, and mPlaying is written only there. Every state
        // other than PLAYING counts as not playing and releases keep-screen-on. ENDED also
        // advances in playlist mode.
        switch (state) {
            case PLAYING:
                mPlayerLayout.post(() -> {
                    mPlaying = true;

                    mPlayerLoadingOverlay.setVisibility(View.GONE);
                    mPlayButton.setImageResource(R.drawable.ic_pause_black_36dp);
                    mPlayerLayout.setKeepScreenOn(true);
                });
                break;
            case ENDED:
                if (mPlaylist != null) {
                    mPlayerLayout.post(this::playNextVideo);
                }
                // falls through
            default:
                mPlayerLayout.post(() -> {
                    mPlaying = false;
                    mPlayButton.post(() -> mPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp));
                    mPlayerLayout.setKeepScreenOn(false);

                });
                break;
        }
    }

    @Override
    public void onPlaybackQualityChange(String s) {

    }

    @Override
    public void onPlaybackRateChange(String s) {

    }

    @Override
    public void onError(String s) {
        // Hides the loading overlay so a failed load doesn't leave the player area covered,
        // posted to the UI thread like the other events.
        mPlayerLayout.post(() -> mPlayerLoadingOverlay.setVisibility(View.GONE));
    }

    @Override
    public void onApiChange(String s) {

    }

    @Override
    public void onCurrentSecond(double v) {
        // nothing to do here
    }

    @Override
    public void onDuration(double v) {
        // nothing to do here
    }

    @Override
    public void logs(String s) {
        // nothing to do here
    }

    @Override
    public void onPlaylistItemReceived(int i) {
        // nothing to do here
    }

    /**
     * When a playlist is set, a tapped item stays in playlist mode. Otherwise it becomes a
     * standalone video with its own related list.
     */
    @Override
    public void onItemClick(Video video) {
        if (mPlaylist != null) {
            setVideo(video, false, false);
        } else {
            setVideo(video, true, true);
        }
    }
}
