/*
 * Shows a paged carousel of banner videos inside a recycler row, with a progress bar and a dot
 * indicator. setup hands the videos to the pager adapter. When the adapter reports that loading
 * has finished, the holder hides the progress bar, shows the indicator only when there is more
 * than one banner, and rebinds the indicator to the pager. Tapping a banner routes to its video
 * through the activity found from the pager.
 */
package com.zenvivex.tubophone.viewholders;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.adapters.BannersPagerAdapter;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.Utils;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class BannersViewHolder extends RecyclerView.ViewHolder {

    /**
     * Created once per holder, so every setup call feeds this same adapter.
     */
    private final BannersPagerAdapter mBannersAdapter;
    private CircleIndicator mBannersPageIndicator;
    private final ProgressBar mBannersProgressBar;

    public BannersViewHolder(View itemView) {
        super(itemView);

        final ViewPager bannersPager = itemView.findViewById(R.id.pager_banners);
        mBannersAdapter = new BannersPagerAdapter(itemView.getContext());
        mBannersProgressBar = itemView.findViewById(R.id.progress_banner);

        bannersPager.setAdapter(mBannersAdapter);

        mBannersAdapter.setBannersListener(new BannersPagerAdapter.BannersListener() {
            @Override
            public void onItemClick(Video video) {
                // The activity is looked up from the pager at each click; if none is found, the
                // tap does nothing.
                AppCompatActivity activity = Utils.getActivity(bannersPager);
                if (activity != null)
                    Utils.routeTo(null, video, true, activity);
            }

            @Override
            public void onLoadFinished() {
                // Page indicator only makes sense with more than one banner
                if (mBannersAdapter.getCount() > 1)
                    mBannersPageIndicator.setVisibility(View.VISIBLE);
                else
                    mBannersPageIndicator.setVisibility(View.GONE);

                mBannersProgressBar.setVisibility(View.GONE);
                // Rebinding now lets the indicator draw one dot per page from the adapter's loaded
                // count.
                mBannersPageIndicator.setViewPager(bannersPager);
            }
        });

        mBannersPageIndicator = itemView.findViewById(R.id.pager_banners_indicator);
        mBannersPageIndicator.setViewPager(bannersPager);
    }

    public void setup(List<Video> bannerList) {
        mBannersAdapter.addData(bannerList);
    }
}
