/*
 * Wraps a recycler view with progress, empty and error overlays, all taken from one inflated
 * layout. Each constructor inflates that layout into mRootView and caches its children, but does
 * not attach it. onFinishInflate then adds it as a child. Callers show the empty or error state
 * through the init methods, which set the text and image, apply the given visibility and hide the
 * progress view. They get the list itself through getRecyclerView.
 */
package com.zenvivex.tubophone.widgets;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivex.tubophone.R;

public class StatefulRecycleLayout extends RelativeLayout {

    private View mRootView, mProgressView, mErrorView, mEmptyView;
    private ImageView mEmptyImage, mErrorImage;
    private TextView mEmptyLabel, mErrorLabel;
    private RecyclerView mRecyclerView;

    public StatefulRecycleLayout(Context context) {
        super(context);
        inflate();
    }

    public StatefulRecycleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public StatefulRecycleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reuses the layout params made when inflating against this parent, so the root keeps the
        // sizes from its XML.
        addView(mRootView, mRootView.getLayoutParams());
    }

    protected void inflate() {
        // Passing this with attachToRoot false gives the root RelativeLayout params without adding
        // it; onFinishInflate reuses those params.
        mRootView = LayoutInflater.from(getContext()).inflate(
                R.layout.recycle_view_with_empty_error_state, this, false);

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mProgressView = mRootView.findViewById(R.id.progress_layout);

        mEmptyView = mRootView.findViewById(R.id.empty_layout);
        mEmptyLabel = mRootView.findViewById(R.id.empty_label);
        mEmptyImage = mRootView.findViewById(R.id.empty_image);

        mErrorView = mRootView.findViewById(R.id.error_layout);
        mErrorLabel = mRootView.findViewById(R.id.error_label);
        mErrorImage = mRootView.findViewById(R.id.error_image);
    }

    /**
     * An imageId of 0 clears the image instead of loading a resource. Unlike the String overload,
     * this one leaves the error view as it is.
     */
    public void initEmptyView(@StringRes int messageId, @DrawableRes int imageId, int visibility) {
        mEmptyLabel.setText(messageId);
        if (imageId != 0) {
            mEmptyImage.setImageResource(imageId);
        } else {
            mEmptyImage.setImageDrawable(null);
        }
        mEmptyView.setVisibility(visibility);
        hideProgress();
    }

    public void initEmptyView(String message, @DrawableRes int imageId, int visibility) {
        mEmptyLabel.setText(message);
        if (imageId != 0) {
            mEmptyImage.setImageResource(imageId);
        } else {
            mEmptyImage.setImageDrawable(null);
        }
        mEmptyView.setVisibility(visibility);
        hideErrorView();
        hideProgress();
    }

    /**
     * Showing the error hides the empty view, so the two states do not overlap. The visibility is
     * applied as passed, for example View.VISIBLE.
     */
    public void initErrorView(@StringRes int messageId, @DrawableRes int imageId, int visibility) {
        mErrorLabel.setText(messageId);
        if (imageId != 0) {
            mErrorImage.setImageResource(imageId);
        } else {
            mErrorImage.setImageDrawable(null);
        }
        mErrorView.setVisibility(visibility);
        hideEmptyView();
        hideProgress();
    }


    /**
     * The hide methods only change visibility; the label and image stay set for the next time the
     * view is shown.
     */
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    public void hideErrorView() {
        mErrorView.setVisibility(View.GONE);
    }

    public void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
