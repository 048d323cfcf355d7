package com.zenvivex.tubophone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zenvivex.tubophone.R;

/**
 * The drawer's scroll view. When it fits system windows, its content is padded below the status
 * bar and the status bar area is covered with the theme's dark primary colour.
 */
public class ScrimInsetsScrollView extends ScrollView {

    private final Paint mScrimPaint = new Paint();
    private int mInsetTop = 0;

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrimPaint.setColor(ContextCompat.getColor(context, R.color.theme_primary_dark));
        setWillNotDraw(false);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        mInsetTop = insets.top;
        invalidate();
        return super.fitSystemWindows(insets);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mInsetTop > 0) {
            canvas.drawRect(0, getScrollY(), getWidth(), getScrollY() + mInsetTop, mScrimPaint);
        }
    }
}
