/*
 * Shows the videos of one playlist, binding each together with that playlist's id, and forwards
 * taps to an optional listener. setVideos replaces the whole list, with null giving an empty one.
 * remove drops a video from the list and also asks VideosHelper to remove it from the playlist.
 */
package com.zenvivex.tubophone.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.OnItemClickListener;
import com.zenvivex.tubophone.utils.VideosHelper;
import com.zenvivex.tubophone.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private final LayoutInflater mInflater;

    private final Context mContext;
    private final List<Video> mDataList;
    private final Playlist mPlaylist;
    private final OnItemClickListener mOnItemClickListener;

    public PlaylistAdapter(@NonNull Playlist playlist,
                           @NonNull Context context,
                           @Nullable OnItemClickListener onItemClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mOnItemClickListener = onItemClickListener;
        mDataList = new ArrayList<>();
        mPlaylist = playlist;
    }

    public void setVideos(List<Video> videos) {
        mDataList.clear();
        if (videos != null) {
            mDataList.addAll(videos);
        }

        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_video, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        // The listener, which may be null, is attached once when the holder is created, not on
        // each bind.
        viewHolder.setOnItemClickListener(mOnItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        // The playlist id goes to the holder together with the video.
        videoViewHolder.setVideo(mDataList.get(position), mPlaylist.getId());
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the video id.
        return mDataList.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    public void remove(Video video) {
        // indexOf matches with Video.equals and returns -1 when the video is absent, the same
        // value as NO_POSITION.
        int idx = mDataList.indexOf(video);
        // The helper call is made even when the video is not in this adapter's list.
        VideosHelper.getInstance().removeFromPlaylist(video, mPlaylist.getId(), mContext);
        if (idx != RecyclerView.NO_POSITION) {
            mDataList.remove(idx);
            notifyItemRemoved(idx);
            notifyDataSetChanged();
        }
    }
}
