/*
 * Lists the videos of one stored playlist, found by the id passed in its arguments, and refreshes
 * the list whenever a playlist-updated local broadcast arrives. The playlist and adapter are set
 * up in onCreate. onCreateView builds the list, fills it once and registers the receiver, and
 * onDestroyView unregisters it, so refreshes happen only while the view exists. showVideos chooses
 * between the video list and an empty-state message.
 */
package com.zenvivex.tubophone.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.BaseSearchableFragment;
import com.zenvivex.tubophone.BuildConfig;
import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.adapters.PlaylistAdapter;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.decorations.DividerItemDecoration;
import com.zenvivex.tubophone.utils.PlayerWrapper;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TypefaceSpan;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.utils.VideosHelper;
import com.zenvivex.tubophone.widgets.StatefulRecycleLayout;

/**
 * The videos of one playlist; a tap plays the playlist from that video.
 */
public class PlaylistFragment extends BaseSearchableFragment implements TitledFragment {

    private static final String ARG_PLAYLIST_ID = "playlist_id";

    private Playlist mPlaylist;
    private PlaylistAdapter mAdapter;
    private StatefulRecycleLayout mStatefulLayout;

    private final BroadcastReceiver mPlaylistUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showVideos();
        }
    };

    /**
     * The id travels in the arguments Bundle, which Android keeps when it recreates the fragment,
     * so onCreate can look the playlist up again.
     */
    public static PlaylistFragment newInstance(String playlistId) {
        Bundle args = new Bundle();
        args.putString(ARG_PLAYLIST_ID, playlistId);
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The playlist object comes from VideosHelper by id, and every refresh reads its video
        // list again from this same object.
        mPlaylist = VideosHelper.getInstance().getPlaylist(getArguments().getString(ARG_PLAYLIST_ID));
        // A tap passes the whole playlist and the tapped video to Utils.routeTo, with false as its
        // third argument.
        mAdapter = new PlaylistAdapter(mPlaylist, getActivity(),
                video -> Utils.routeTo(mPlaylist, video, false, (AppCompatActivity) getActivity()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStatefulLayout = (StatefulRecycleLayout) inflater.inflate(R.layout.fragment_playlist, container, false);
        RecyclerView recyclerView = mStatefulLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark)));
        recyclerView.setAdapter(mAdapter);
        // This first fill has to come after setAdapter and after mStatefulLayout exists, since
        // showVideos uses both.
        showVideos();

        // The receiver is registered together with the view so that showVideos, which needs
        // mStatefulLayout, runs only while the layout exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPlaylistUpdatedReceiver,
                new IntentFilter(PlayerWrapper.ACTION_PLAYLIST_UPDATED));
        return mStatefulLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPlaylistUpdatedReceiver);
    }

    /**
     * Gives the adapter the playlist's current videos. When there are none, it shows the empty
     * message and image; otherwise it hides both the empty view and the progress indicator.
     */
    private void showVideos() {
        mAdapter.setVideos(mPlaylist.getVideos());
        if (mPlaylist.getVideos().isEmpty()) {
            mStatefulLayout.initEmptyView(R.string.playlist_empty, R.drawable.no_cover, View.VISIBLE);
        } else {
            mStatefulLayout.hideEmptyView();
            mStatefulLayout.hideProgress();
        }
    }

    @Override
    public SpannableString getTitle() {
        SpannableString titleStr = new SpannableString(mPlaylist.getTitle());
        titleStr.setSpan(new TypefaceSpan(getContext(), BuildConfig.PRIMARY_FONT), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleStr;
    }
}
