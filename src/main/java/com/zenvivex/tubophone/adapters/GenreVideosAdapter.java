/*
 * Pages one genre's videos from the API into a list that ends in a progress row while more pages
 * may exist. Binding that progress row calls loadRemoteData, so reaching the end of the list
 * fetches the next page of 10 using the stored page token. A forced load clears the items and the
 * token to start again from the first page. mLoading keeps one request in flight, mLastPage
 * removes the progress row, and every response or failure ends with onEndRefreshing.
 */
package com.zenvivex.tubophone.adapters;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Genre;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.api.VideosResponse;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenreVideosAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Video rows fill positions 0 to size - 1, and the single progress row, when present, sits at
     * position size.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;
    private final List<Video> mItems;
    private final AppCompatActivity mActivity;
    private final LayoutInflater mInflater;
    private final AdapterCallback mCallback;
    private final Genre mGenre;
    /**
     * A null token asks for the first page.
     */
    private String mNextPageToken = null;
    private boolean mLastPage = false;
    private boolean mLoading = false;

    public GenreVideosAdapter(Genre genre, AppCompatActivity activity,
                                  @NonNull AdapterCallback adapterCallback) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mItems = new ArrayList<>();
        mGenre = genre;
        mCallback = adapterCallback;
    }

    private Video getItem(int position) {
        // Returns null for the progress row.
        return getItemViewType(position) == TYPE_ITEM ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the video id; the progress row gets NO_ID.
        return getItemViewType(position) == TYPE_ITEM ?
                mItems.get(position).getId().hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        // For example, with 10 items and more pages to come there are 11 rows, the last one being
        // progress.
        return mLastPage ? mItems.size() : mItems.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type that getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_video, parent, false);
            holder = new VideoViewHolder(view);
        } else if (viewType == TYPE_PROGRESS) {
            View view = mInflater.inflate(R.layout.item_progress, parent, false);
            // The progress row needs no fields, so it uses an empty anonymous subclass of the
            // abstract ViewHolder.
            holder = new RecyclerView.ViewHolder(view) {
            };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            // The click listener is set on every bind so a recycled holder routes its current
            // video.
            case TYPE_ITEM:
                ((VideoViewHolder) holder).setVideo(getItem(position));
                ((VideoViewHolder) holder).setOnItemClickListener(video ->
                        Utils.routeTo(null, video, true, mActivity));
                break;
            case TYPE_PROGRESS:
                // Binding the progress row is what requests the next page; a call made while a
                // request is running is ignored.
                loadRemoteData(false);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position == size gets TYPE_PROGRESS, since getItemCount never adds more than one
        // extra row.
        return position < mItems.size() ? TYPE_ITEM : TYPE_PROGRESS;
    }

    public void loadRemoteData(boolean forced) {
        if (!mLoading) {
            // Set before enqueueing, so repeated binds of the progress row can't start a second
            // request.
            mLoading = true;

            if (forced) {
                mNextPageToken = null;
                mItems.clear();
                // A forced load keeps mLastPage at its old value until the response sets it again.
                notifyDataSetChanged();
            }

            // Asks for the genre's videos 10 at a time, continuing from the stored token.
            ApiManager.getInstance().getVideosByGenre(mGenre.getId(), 10, mNextPageToken)
                    .enqueue(new Callback<VideosResponse>() {
                        @Override
                        public void onResponse(Call<VideosResponse> call,
                                               Response<VideosResponse> response) {
                            VideosResponse body = response.body();
                            // A null body, as for a non-2xx response, adds nothing and ends
                            // paging like a failure.
                            if (body != null) {
                                // New videos are appended in server order after the ones already
                                // shown.
                                mItems.addAll(body.getItems());
                                mNextPageToken = body.getNextPageToken();
                                // The end is found by a missing next page or by comparing the
                                // accumulated count with the server total. For example, with 25
                                // results, pages give 10, 20, then 25, and 25 >= 25 ends paging.
                                mLastPage = mNextPageToken == null
                                        || mItems.size() >= body.getTotalResults();
                            } else {
                                mLastPage = true;
                            }
                            // Cleared before notifying, so the rebound progress row can request
                            // the next page.
                            mLoading = false;
                            notifyDataSetChanged();
                            mCallback.onEndRefreshing();
                        }

                        @Override
                        public void onFailure(Call<VideosResponse> call, Throwable t) {
                            // On failure the progress row goes, or its rebind would request the
                            // page again at once; pull to refresh starts over.
                            mLastPage = true;
                            mLoading = false;
                            notifyDataSetChanged();
                            mCallback.onEndRefreshing();
                        }
                    });
        }
    }
}
