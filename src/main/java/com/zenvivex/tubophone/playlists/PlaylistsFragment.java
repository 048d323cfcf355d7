/*
 * Shows the stored playlists and lets the user create a new one through a title dialog. The
 * adapter is made in onCreateView, so each new view gets a fresh one. It is refreshed by a
 * playlist-updated local broadcast, received between onCreateView and onDestroyView, and also
 * right after a playlist is created here.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvivex.tubophone.BaseSearchableFragment;
import com.zenvivex.tubophone.BuildConfig;
import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.adapters.PlaylistsAdapter;
import com.zenvivex.tubophone.utils.PlayerWrapper;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TypefaceSpan;
import com.zenvivex.tubophone.utils.VideosHelper;

/**
 * Favourites, history and the user's own playlists; new ones are created here.
 */
public class PlaylistsFragment extends BaseSearchableFragment implements TitledFragment {

    private PlaylistsAdapter mAdapter;

    private final BroadcastReceiver mPlaylistUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.updatePlaylists();
        }
    };

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        // Because the adapter is built here rather than in onCreate, mAdapter is null until the
        // first view exists; the receiver registered below only runs after this assignment.
        mAdapter = new PlaylistsAdapter((AppCompatActivity) getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // The button only opens the dialog; nothing is added until the dialog's create button is
        // pressed.
        view.findViewById(R.id.button_new_playlist).setOnClickListener(v -> showNewPlaylistDialog());

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPlaylistUpdatedReceiver,
                new IntentFilter(PlayerWrapper.ACTION_PLAYLIST_UPDATED));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPlaylistUpdatedReceiver);
    }

    private void showNewPlaylistDialog() {
        // A bare EditText is the dialog's whole content, and its text is read only when the
        // positive button is pressed.
        final EditText titleView = new EditText(getActivity());
        titleView.setHint(R.string.playlist_title);
        // Create adds the playlist, while cancel has no listener, so that button only closes the
        // dialog and creates nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_playlist)
                .setView(titleView)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    // The title is passed exactly as typed, with no trimming or empty check here.
                    // The adapter is refreshed straight after, so the new playlist appears without
                    // waiting for a broadcast.
                    VideosHelper.getInstance().addPlaylist(titleView.getText().toString(), getActivity());
                    mAdapter.updatePlaylists();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public SpannableString getTitle() {
        SpannableString titleStr = new SpannableString(getString(R.string.menu_my_books));
        titleStr.setSpan(new TypefaceSpan(getContext(), BuildConfig.PRIMARY_FONT), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleStr;
    }
}
