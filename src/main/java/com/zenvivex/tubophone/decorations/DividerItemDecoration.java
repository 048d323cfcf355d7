/*
 * Reserves a strip under chosen rows of a vertical RecyclerView and paints the divider drawable
 * into it. hasDivider decides for each row, getItemOffsets makes room, and onDraw draws across the
 * list's width inside its padding.
 */
package com.zenvivex.tubophone.decorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider under each row of a vertical list but the last, and none for the first
 * skipChildCount rows of the adapter.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private int mSkipChildCount = 0;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    public void setSkipChildCount(int skipChildCount) {
        mSkipChildCount = skipChildCount;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with 5 items and a skip count of 1, positions 1, 2 and 3 get a divider. A child
        // at NO_POSITION (-1), as during a removal, fails the first test while the skip count is
        // zero or more.
        return position >= mSkipChildCount && position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // The gap equals the drawable's intrinsic height, the same height onDraw paints, so
            // the divider fills it exactly.
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Starting below the child's bottom margin puts the divider at the top of the gap
                // reserved by getItemOffsets.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(canvas);
            }
        }
    }
}
