/*
 * Lets the user pick one of the editable playlists to add a video to. The video travels in the
 * fragment arguments, so instances come from newInstance. onCreateDialog lists the playlist
 * titles, and a tap adds the video through VideosHelper and then notifies the optional listener.
 */
package com.zenvivex.tubophone;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.VideosHelper;

import java.util.List;

import junit.framework.Assert;

public class PlaylistDialogFragment extends DialogFragment {
    private static final String EXTRA_VIDEO = "video";
    public static final String TAG = "PlaylistDialogFragment ";
    /**
     * Not kept in the arguments, so a dialog recreated after a configuration change has no
     * listener and skips the callback.
     */
    private OnAddedToPlaylistListener mListener = null;
    private Video mVideo;

    public interface OnAddedToPlaylistListener {
        void onAddedToPlaylist();
    }

    public static PlaylistDialogFragment newInstance(Video video) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_VIDEO, video);

        PlaylistDialogFragment fragment = new PlaylistDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(@Nullable OnAddedToPlaylistListener listener) {
        this.mListener = listener;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A failed assertion throws AssertionFailedError, so missing arguments or a missing video
        // crash when the dialog is built.
        Assert.assertNotNull("Arguments should be set", args);

        mVideo = (Video) getArguments().getSerializable(EXTRA_VIDEO);
        Assert.assertNotNull("video should be set", mVideo);

        final List<Playlist> playlists = VideosHelper.getInstance().getEditablePlaylists();
        // Titles are copied in list order so the tapped index maps back to the same Playlist; an
        // empty list gives a dialog with only its title.
        CharSequence[] items = new CharSequence[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getTitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_to_playlist)
                .setItems(items, (dialog, which) -> {
                    Playlist playlist = playlists.get(which);
                    VideosHelper.getInstance().addToPlaylist(mVideo, playlist.getId(), getActivity());

                    // The listener runs after the add call returns; with no listener, only the add
                    // happens.
                    if (mListener != null) {
                        mListener.onAddedToPlaylist();
                    }
                });

        return builder.create();
    }
}
