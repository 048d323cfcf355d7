package com.zenvivex.tubophone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.api.VideosResponse;
import com.zenvivex.tubophone.utils.OnItemClickListener;
import com.zenvivex.tubophone.viewholders.VideoViewHolder;
import com.zenvivex.tubophone.widgets.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows are the header at position 0, then one row per video, then a progress row while more pages
 * remain. Binding the progress row fetches the next page.
 */
public class RelatedVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_HEADER = 2;

    private String mNextPageToken = null;
    private boolean mLastPage = false;
    private boolean mLoading = false;
    private String mVideoId = null;
    private Playlist mPlaylist = null;
    private Call<VideosResponse> mCall = null;

    private final LayoutInflater mInflater;
    private final List<Video> mItems;
    private OnItemClickListener mOnItemClickListener;

    public RelatedVideosAdapter(Context context, OnItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
        mOnItemClickListener = listener;
    }

    /**
     * A playlist is treated as one complete page: mLastPage keeps the progress row away, so no
     * remote paging runs. The old items go first; a null playlist just clears the list.
     */
    public void setPlaylist(Playlist playlist) {
        reset();
        mPlaylist = playlist;
        if (mPlaylist != null) {
            mItems.addAll(mPlaylist.getVideos());
            mLastPage = true;
            notifyDataSetChanged();
        }
    }

    private Video getItem(int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Subtract one to skip the header row.
            return mItems.get(position - 1);
        }

        return null;
    }

    /**
     * A non-null id starts a fresh first-page load of related videos. A null id clears the list.
     */
    public void setVideoId(String videoId) {
        mVideoId = videoId;
        if (mVideoId != null) {
            loadRemoteData(true);
            notifyDataSetChanged();
        } else {
            reset();
        }
    }

    /**
     * Drops the answer of a page still loading and notifies the adapter. mLastPage and mLoading
     * are left untouched.
     */
    public void reset() {
        mNextPageToken = null;
        mItems.clear();
        mPlaylist = null;
        mCall = null;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Video rows are keyed by the hash of the video id. The header and progress rows share
        // NO_ID.
        return getItemViewType(position) == TYPE_ITEM ? mItems.get(position - 1).getId().hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, not even the header. With 10 videos and more to come this
        // is 12 rows (header, 10, progress); on the last page it is 11.
        return mItems.size() > 0 ? mLastPage ? mItems.size() + 1 : mItems.size() + 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder h = null;

        switch (viewType) {
            case TYPE_ITEM:
                View v = mInflater.inflate(R.layout.item_video, parent, false);
                h = new VideoViewHolder(v);

                break;
            case TYPE_PROGRESS:
                View vp = mInflater.inflate(R.layout.item_progress, parent, false);
                h = new RecyclerView.ViewHolder(vp) {
                };

                break;
            case TYPE_HEADER:
                View vh = mInflater.inflate(R.layout.item_related, parent, false);
                h = new RecyclerView.ViewHolder(vh) {
                };

                break;
        }

        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();

        switch (type) {
            // The playlist id goes to the row only in playlist mode; otherwise it is null.
            case TYPE_ITEM:
                ((VideoViewHolder) viewHolder).setVideo(getItem(position), mPlaylist == null ? null : mPlaylist.getId());
                ((VideoViewHolder) viewHolder).setOnItemClickListener(mOnItemClickListener);
                break;
            case TYPE_PROGRESS:
                // Every bind of this row asks for more. The mLoading guard turns repeat binds into
                // no-ops while a request is pending.
                loadRemoteData(false);
                break;
            case TYPE_HEADER:
                CustomFontTextView header = viewHolder.itemView.findViewById(R.id.header_label);
                if (mPlaylist == null) {
                    header.setText(R.string.related_videos);
                } else {
                    header.setText(mPlaylist.getTitle());
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header. Positions 1..size map to mItems[position - 1], and the
        // position after those is the progress row.
        return position == 0 ? TYPE_HEADER : position - 1 < mItems.size() ? TYPE_ITEM : TYPE_PROGRESS;
    }

    private void loadRemoteData(boolean forced) {
        // Only one request runs at a time. A call made while one is pending is dropped unless it
        // is forced; the pending answer is then dropped instead.
        if (mLoading && !forced) return;

        mLoading = true;

        // Clearing before the request leaves the page token null, so the first page is requested.
        if (forced) {
            reset();
        }

        mCall = ApiManager.getInstance().getRelatedVideos(mVideoId, 10, mNextPageToken);
        mCall.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {
                if (call != mCall) return;
                VideosResponse videos = response.body();
                // A null body leaves items and token unchanged and ends paging like a failure.
                if (videos != null) {
                    List<Video> newItems = videos.getItems();

                    mItems.addAll(newItems);
                    mNextPageToken = videos.getNextPageToken();
                    // Paging ends at a missing next page or once the collected count reaches the
                    // server total. For example, a total of 7 ends paging after the first page.
                    mLastPage = mNextPageToken == null || mItems.size() >= videos.getTotalResults();
                } else {
                    mLastPage = true;
                }

                mLoading = false;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<VideosResponse> call, Throwable t) {
                if (call != mCall) return;
                // The progress row goes, or its rebind would request the page again at once.
                mLastPage = true;
                mLoading = false;
                notifyDataSetChanged();
            }
        });
    }

}
