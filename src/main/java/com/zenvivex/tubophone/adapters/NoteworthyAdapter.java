/*
 * Builds a feed of popular videos whose first row is a banner pager and whose next rows are
 * videos, followed by a progress row while more pages may exist. The first request, sent with no
 * page token, asks for 5 videos that all become banners, and its response at once requests the
 * first list page of 10; later binds of the progress row fetch the following pages. Banners and
 * list pages share one page token and one server total. mLoading allows one request at a time, and
 * a response that ends a chain, or any failure, calls onEndRefreshing.
 */
package com.zenvivex.tubophone.adapters;

import android.support.annotation.NonNull;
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
import com.zenvivex.tubophone.viewholders.BannersViewHolder;
import com.zenvivex.tubophone.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoteworthyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;
    /**
     * The banner row always sits at position 0, even while mBanners is empty.
     */
    private static final int TYPE_BANNERS = 2;
    private final List<Video> mItems;
    private final AppCompatActivity mActivity;
    private final LayoutInflater mInflater;
    private final AdapterCallback mCallback;
    /**
     * Filled only by a response to a request sent without a page token, and handed to the banner
     * row on bind.
     */
    private final List<Video> mBanners;
    private String mNextPageToken = null;
    private boolean mLastPage = false;
    private boolean mLoading = false;
    /**
     * Changed only together with mItems, so it stays equal to mItems.size().
     */
    private int mVideosCounter = 0;

    public NoteworthyAdapter(AppCompatActivity activity,
                             @NonNull AdapterCallback callback) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mItems = new ArrayList<>();
        mCallback = callback;
        mBanners = new ArrayList<>();
    }

    private Video getItem(int position) {
        // Position - 1 skips the banner row; for example, position 1 gives mItems[0].
        return getItemViewType(position) == TYPE_ITEM ? mItems.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return getItemViewType(position) == TYPE_ITEM ?
                mItems.get(position - 1).getId().hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        // Counts the banner row plus the videos and, unless on the last page, one progress row;
        // for example, 10 videos give 12 rows, or 11 on the last page.
        return mLastPage ? mItems.size() + 1 : mItems.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM: {
                View view = mInflater.inflate(R.layout.item_video, parent, false);
                holder = new VideoViewHolder(view);
                break;
            }
            case TYPE_PROGRESS: {
                View view = mInflater.inflate(R.layout.item_progress, parent, false);
                // The progress row needs no fields, so it uses an empty anonymous subclass of the
                // abstract ViewHolder.
                holder = new RecyclerView.ViewHolder(view) {
                };
                break;
            }
            case TYPE_BANNERS: {
                View headerView =
                        mInflater.inflate(R.layout.layout_banners_pager, parent, false);

                holder = new BannersViewHolder(headerView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_ITEM:
                ((VideoViewHolder) holder).setVideo(getItem(position));
                ((VideoViewHolder) holder).setOnItemClickListener(video ->
                        Utils.routeTo(null, video, true, mActivity));
                break;
            case TYPE_PROGRESS:
                // Binding the progress row requests the next list page; the call is ignored while
                // a request is running.
                loadRemoteData(false);
                break;
            case TYPE_BANNERS:
                BannersViewHolder viewHolder = (BannersViewHolder) holder;
                // Passes this adapter's own mBanners list.
                viewHolder.setup(mBanners);
                break;
        }
    }

    public void loadRemoteData(boolean forced) {
        if (!mLoading) {
            mLoading = true;

            if (forced) {
                mNextPageToken = null;
                // A forced load clears the banners too, so the next response, sent without a
                // token, fills them again.
                mBanners.clear();
                mItems.clear();
                mVideosCounter = 0;
                notifyDataSetChanged();
            }

            ApiManager.getInstance()
                    .getPopularVideos(mNextPageToken == null ? 5 : 10, mNextPageToken)
                    .enqueue(new Callback<VideosResponse>() {
                        @Override
                        public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {
                            boolean loadedBanners = false;

                            VideosResponse body = response.body();
                            if (body != null) {
                                List<Video> newItems = body.getItems();
                                // An empty or null token means this response answers the banner
                                // request.
                                if (TextUtils.isEmpty(mNextPageToken)) {
                                    mBanners.addAll(newItems);
                                    // Notifying here rebinds the banner row with the new list.
                                    notifyDataSetChanged();
                                    loadedBanners = true;
                                } else {
                                    mVideosCounter += newItems.size();
                                    mItems.addAll(newItems);
                                    // Cleared for each list page; the check below sets it again.
                                    mLastPage = false;
                                }
                                // For example, with a total of 25, 5 banners plus two list pages
                                // of 10 give 25 >= 25, which ends paging even if a token comes
                                // back.
                                mNextPageToken = body.getNextPageToken();

                                // Paging ends when the server sends no next page or the total is
                                // reached.
                                mLastPage = TextUtils.isEmpty(mNextPageToken)
                                        || mBanners.size() + mVideosCounter >= body.getTotalResults();
                            } else {
                                // A failed page ends the list, so the progress row doesn't
                                // request it again at once; pull to refresh starts over.
                                mLastPage = true;
                            }

                            // After the banners, the first list page is requested at once unless
                            // they already end the list. mLoading must be cleared first, or the
                            // nested call is ignored. onEndRefreshing runs only after that second
                            // response.
                            if (loadedBanners && !mLastPage) {
                                mLoading = false;
                                loadRemoteData(false);
                            } else {
                                // Reached after a list page, a failed body, or banners that
                                // already end the list.
                                mLoading = false;
                                notifyDataSetChanged();
                                mCallback.onEndRefreshing();
                            }
                        }

                        @Override
                        public void onFailure(Call<VideosResponse> call, Throwable t) {
                            // A failure ends paging, so the progress row is removed and does not
                            // retry at once.
                            mLastPage = true;
                            mLoading = false;
                            notifyDataSetChanged();
                            mCallback.onEndRefreshing();
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 videos, position 0 is the banners, positions 1 to 10 are videos and
        // position 11 is progress.
        return position == 0 ? TYPE_BANNERS : position - 1 < mItems.size() ? TYPE_ITEM : TYPE_PROGRESS;
    }
}
