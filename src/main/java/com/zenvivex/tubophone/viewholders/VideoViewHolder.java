/*
 * Binds one video row: a title, a thumbnail loaded with Picasso, a row tap passed to a listener,
 * and an actions button that opens a popup menu. Menu choices are not acted on here. They go out
 * as local broadcasts that carry the current video, and for removal also the playlist id, for a
 * receiver elsewhere to handle. The click and menu handlers read the fields that setVideo sets at
 * the moment they fire, so they always act on whatever was bound last.
 */
package com.zenvivex.tubophone.viewholders;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.OnItemClickListener;
import com.zenvivex.tubophone.utils.VideosHelper;
import com.squareup.picasso.Picasso;

public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    private final TextView mTitleView;
    private final ImageView mImageView;
    private final View mItemView;

    private Video mVideo;
    /**
     * Null means the row is not shown inside a playlist; the one-argument setVideo binds it this
     * way.
     */
    private String mPlaylistId = null;

    public VideoViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mImageView = itemView.findViewById(R.id.thumbnail);
        mTitleView = itemView.findViewById(R.id.title);

        itemView.findViewById(R.id.actions_button).setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.video_actions, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.action_add_to_playlist: {
                        Intent intent = new Intent("add_to_playlist");
                        intent.putExtra("video", mVideo);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                        return true;
                    }
                    case R.id.action_remove_from_playlist: {
                        final Intent removeIntent = new Intent("remove_from_playlist");
                        removeIntent.putExtra("video", mVideo);
                        // The remove item is visible only for a non-null playlist id, so this
                        // branch always sends a real id.
                        removeIntent.putExtra("playlist", mPlaylistId);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(removeIntent);
                        return true;
                    }
                    default:
                        return false;

                }
            });
            // Removing is only offered inside a real playlist, not in history
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.action_remove_from_playlist);
            // For example, a null playlist id or the history id hides the remove item, and any
            // other id shows it.
            menuItem.setVisible(mPlaylistId != null && !VideosHelper.HISTORY_PLAYLIST_ID.equals(mPlaylistId));
            popupMenu.show();
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemView.setOnClickListener(v -> onItemClickListener.onItemClick(mVideo));
    }

    public void setVideo(Video video, String playlistId) {
        mVideo = video;
        mPlaylistId = playlistId;

        // With a null video the fields are still overwritten, but the previous title and thumbnail
        // stay on screen.
        if (mVideo != null) {
            mTitleView.setText(mVideo.getTitle());

            Picasso.with(itemView.getContext())
                    .load(mVideo.getThumbnails().getMediumImageUrl())
                    .placeholder(R.drawable.no_cover)
                    .fit()
                    .centerCrop().into(mImageView);
        }
    }

    public void setVideo(Video video) {
        setVideo(video, null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
