/*
 * Lists the playlists held by VideosHelper, each row showing the title, the video count and the
 * first video's thumbnail. Tapping a row routes to that playlist. A long press on any playlist
 * other than the history and favorites playlists opens a dialog whose first item calls
 * VideosHelper.removePlaylist. The list is read in the constructor, and rows change only when
 * updatePlaylists reads it again.
 */
package com.zenvivex.tubophone.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.OnPlaylistClickListener;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.utils.VideosHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistViewHolder> {

    private final AppCompatActivity mActivity;

    /**
     * Replaced wholesale by updatePlaylists; getItemCount needs it to be non-null.
     */
    private List<Playlist> mPlaylists;

    public PlaylistsAdapter(AppCompatActivity activity) {
        mActivity = activity;
        updatePlaylists();
    }

    public void updatePlaylists() {
        mPlaylists = VideosHelper.getInstance().getPlaylists();
        notifyDataSetChanged();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.setup(mPlaylists.get(position));
        // A new listener is built on each bind, holding the activity used for routing and for the
        // dialog.
        holder.setOnItemClickListener(new OnPlaylistClickListener() {


            @Override
            public void onItemClick(Playlist playlist) {
                Utils.routeTo(playlist, mActivity);
            }

            @Override
            public void onItemLongClick(Playlist playlist) {
                // Comparing the constant to the id tolerates a null id, which is then treated as
                // deletable.
                if (VideosHelper.HISTORY_PLAYLIST_ID.equals(playlist.getId())
                        || VideosHelper.FAVORITES_PLAYLIST_ID.equals(playlist.getId())) {
                    // do not delete system playlists
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                // The dialog entries come from the remove_playlist array, and the listener acts
                // only on the first one.
                builder.setTitle(playlist.getTitle())
                        .setItems(R.array.remove_playlist,
                                new PlaylistsAdapter.DialogItemClickListener(playlist, mActivity));

                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlaylists.size();
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private final View mItemView;
        private final ImageView mImageView;
        private final TextView mTitleView;
        private final TextView mCounterView;

        /**
         * Set on each setup; the click lambdas read it when clicked, so they follow the holder's
         * current playlist.
         */
        private Playlist mPlaylist;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mImageView = itemView.findViewById(R.id.thumbnail);
            mTitleView = itemView.findViewById(R.id.title);
            mCounterView = itemView.findViewById(R.id.number_of_videos);
        }

        void setOnItemClickListener(final OnPlaylistClickListener onPlaylistClickListener) {
            // mPlaylist is read at click time, not when the listener is set.
            mItemView.setOnClickListener(v -> onPlaylistClickListener.onItemClick(mPlaylist));
            mItemView.setOnLongClickListener(v -> {
                onPlaylistClickListener.onItemLongClick(mPlaylist);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        void setup(Playlist playlist) {
            mPlaylist = playlist;
            // A null playlist leaves the row's views as they were.
            if (mPlaylist != null) {
                mTitleView.setText(mPlaylist.getTitle());
                List<Video> videos = mPlaylist.getVideos();
                if (videos != null && videos.size() > 0) {
                    mCounterView.setText(String.valueOf(videos.size()));
                    Video firstVideo = videos.get(0);
                    Picasso.with(mItemView.getContext())
                            .load(firstVideo.getThumbnails().getStandardImageUrl())
                            .placeholder(R.drawable.no_cover)
                            .fit()
                            .centerCrop()
                            .into(mImageView);
                } else {
                    // Clearing the image keeps a recycled row from showing the previous playlist's
                    // thumbnail.
                    mImageView.setImageDrawable(null);
                    mCounterView.setText("0");
                }
            }
        }
    }

    /**
     * ClickListener for menu items
     */
    private static class DialogItemClickListener implements DialogInterface.OnClickListener {

        /**
         * Index 0 is the first entry of the dialog's item array.
         */
        private static final int DELETE_ITEM = 0;

        private final Context mContext;
        private final Playlist mPlaylist;

        DialogItemClickListener(Playlist playlist, Context context) {
            mPlaylist = playlist;
            mContext = context;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Any index other than DELETE_ITEM does nothing.
            switch (which) {

                case DELETE_ITEM:
                    VideosHelper.getInstance().removePlaylist(mPlaylist.getId(), mContext);
                    break;
            }
        }
    }
}
