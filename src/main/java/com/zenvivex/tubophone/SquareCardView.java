/*
 * Measures a card so that its height always equals its width.
 */
package com.zenvivex.tubophone;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * A card as tall as it is wide.
 */
public class SquareCardView extends CardView {

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions gives the card a square size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
