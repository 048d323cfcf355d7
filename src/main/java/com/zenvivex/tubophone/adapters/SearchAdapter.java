/*
 * Shows search results in pages of ten, with one progress row after the videos while more pages
 * remain. startSearch sends a forced first request that empties the list. Binding the progress row
 * asks for the next page. Each answer appends its videos and recomputes mLastPage, which removes
 * the progress row once paging ends. mCall marks the newest request so that answers to replaced
 * requests are ignored, and a click opens the video through Utils.routeTo with the activity.
 */
package com.zenvivex.tubophone.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.api.VideosResponse;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;

    /**
     * Null asks for the first page; a forced load sets it back to null.
     */
    private String mNextPageToken = null;
    /**
     * Only the response and failure callbacks change this, so a new search keeps the old value
     * until its own answer arrives.
     */
    private boolean mLastPage = false;
    private boolean mLoading = false;
    private String mQuery = null;
    /**
     * Newest request; each callback compares its own call with this one.
     */
    private Call<VideosResponse> mCall = null;

    private final LayoutInflater mInflater;
    private final List<Video> mItems;
    private final AppCompatActivity mActivity;

    public SearchAdapter(AppCompatActivity activity) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mItems = new ArrayList<>();
    }

    private Video getItem(int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            return mItems.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Video rows are keyed by the hash of the video id, and the progress row gets NO_ID.
        return getItemViewType(position) == TYPE_ITEM ? mItems.get(position).getId().hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, not even the progress row. For example, 10 videos with more
        // to come give 11 rows, the last one the progress row at position 10.
        return mItems.size() > 0 ? mLastPage ? mItems.size() : mItems.size() + 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder h = null;

        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.item_video, parent, false);
            h = new VideoViewHolder(v);
        } else if (viewType == TYPE_PROGRESS) {
            View vp = mInflater.inflate(R.layout.item_progress, parent, false);
            h = new RecyclerView.ViewHolder(vp) {
            };
        }

        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();

        switch (type) {
            // The listener is set again on each bind and passes null as the first argument of
            // routeTo.
            case TYPE_ITEM:
                ((VideoViewHolder) viewHolder).setVideo(getItem(position));
                ((VideoViewHolder) viewHolder).setOnItemClickListener(video -> {
                    Utils.routeTo(null, video, true, mActivity);
                });
                break;
            // Binding this row is what loads the next page; while a request is pending, mLoading
            // makes repeat binds do nothing.
            case TYPE_PROGRESS:
                loadRemoteData(false);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the videos maps to the progress row, but getItemCount counts at most
        // one such row.
        return position < mItems.size() ? TYPE_ITEM : TYPE_PROGRESS;
    }

    /**
     * A null or empty query is stored, but the current list stays and nothing is requested.
     */
    public void startSearch(String query) {
        mQuery = query;

        if (!TextUtils.isEmpty(mQuery)) {
            loadRemoteData(true);
        }
    }

    private void loadRemoteData(boolean forced) {
        // Only one request runs at a time. A new search replaces a page still loading, whose
        // answer is then dropped.
        if (mLoading && !forced) return;

        mLoading = true;

        // Emptying the list drops the row count to zero, so no progress row is bound during the
        // first load.
        if (forced) {
            mNextPageToken = null;
            mItems.clear();
            notifyDataSetChanged();
        }

        mCall = ApiManager.getInstance().search(mQuery, 10, mNextPageToken);
        mCall.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {
                if (call != mCall) return;
                // A null body adds nothing and ends paging like a failure.
                VideosResponse videos = response.body();
                if (videos != null) {
                    mItems.addAll(videos.getItems());
                    mNextPageToken = videos.getNextPageToken();
                    // Paging ends at a missing next page or once the collected count reaches the
                    // server total. For example, pages of 10, 10 and 5 against a total of 25 end
                    // at 25.
                    mLastPage = TextUtils.isEmpty(mNextPageToken) || mItems.size() >= videos.getTotalResults();
                } else {
                    mLastPage = true;
                }

                // mLoading is cleared before the notify so that the rebound progress row can
                // request the next page at once.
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
