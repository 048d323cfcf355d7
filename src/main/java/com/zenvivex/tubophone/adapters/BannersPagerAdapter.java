/*
 * Shows a pager of video banners, each page built on demand with the video title, a fitted
 * thumbnail and a blurred, cropped copy of the same image behind it. addData replaces the whole
 * list and then reports through BannersListener, which also receives taps on a page. Both addData
 * and page taps call the listener directly, so setBannersListener must be called first.
 */
package com.zenvivex.tubophone.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.widgets.CustomFontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class BannersPagerAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Pages keyed by position: instantiateItem adds each page here and destroyItem removes it.
     */
    private final SparseArray<View> mBannerViews;
    private final List<Video> mItems;
    private BannersListener mBannersListener;

    public BannersPagerAdapter(Context context) {
        mContext = context;
        mBannerViews = new SparseArray<>();
        mItems = new ArrayList<>();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // replaced list never keeps pages built for the old items.
        return POSITION_NONE;
    }

    public void setBannersListener(BannersListener bannersListener) {
        mBannersListener = bannersListener;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Video banner = mItems.get(position);
        View view =
                ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.layout_banner, container, false);

        ImageView imageView = view.findViewById(R.id.image_view);
        ImageView backgroundView = view.findViewById(R.id.banner_background_view);
        // With no image link, both image views keep whatever the layout gives them.
        String imageUrl = banner.getThumbnails().getLargestAvailableImageLink();
        if (imageUrl != null) {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .noFade()
                    .fit()
                    .centerInside()
                    .into(imageView);
            // The second load of the same link fills the background, cropped and blurred with
            // radius 20 and sampling 5.
            Picasso.with(mContext)
                    .load(imageUrl)
                    .noFade()
                    .fit()
                    .centerCrop()
                    .transform(new BlurTransformation(backgroundView.getContext(), 20, 5))
                    .into(backgroundView);
        }

        CustomFontTextView titleLabel = view.findViewById(R.id.title_label);
        titleLabel.setText(banner.getTitle());

        view.setOnClickListener(v -> mBannersListener.onItemClick(banner));

        // The pager needs the page added to the container and returned as its key;
        // isViewFromObject matches the two by equality.
        container.addView(view);
        mBannerViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        mBannerViews.remove(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    public void addData(List<Video> itemList) {
        if (itemList != null) {
            // The pager first sees a count of zero and drops the old pages, then sees the new
            // count.
            mItems.clear();
            notifyDataSetChanged();
            mItems.addAll(itemList);
            notifyDataSetChanged();
        }

        // The listener is told even for a null list, so the host learns the load ended either way.
        mBannersListener.onLoadFinished();
    }

    public interface BannersListener {
        void onItemClick(Video video);

        void onLoadFinished();
    }
}
