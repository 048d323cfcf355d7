/*
 * Text view that sets its typeface from a custom textFont XML attribute, choosing one of three
 * font asset files through FontUtil. The constructors that take attributes read that attribute
 * into textFontValue and then apply the typeface. The plain constructor applies the default
 * primary font.
 */
package com.zenvivex.tubophone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.utils.FontUtil;

public class CustomFontTextView extends AppCompatTextView {

    /**
     * These are the codes for the textFont attribute values. BRAND_FONT maps to the same regular
     * file as PRIMARY_FONT.
     */
    private static final int PRIMARY_FONT = 0;
    private static final int PRIMARY_FONT_BOLD = 1;
    private static final int AUTHOR_FONT = 2;
    private static final int BRAND_FONT = 3;

    private static final String FONT_CIRCE_REGULAR = "Circe-Regular.otf";
    private static final String FONT_CIRCE_BOLD = "Circe-Bold.otf";
    private static final String FONT_KHARTIYA_BOLD = "Khartiya-BoldItalic.otf";

    private int textFontValue = PRIMARY_FONT;


    public CustomFontTextView(Context context) {
        super(context);
        inflate();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, attrs);
    }

    private void inflate(Context context, AttributeSet attrs) {

        TypedArray typedArrayTextViewFont = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);

        int idxCountTextViewFont = typedArrayTextViewFont.getIndexCount();
        // Only attributes actually set in XML are visited, so an absent textFont leaves
        // textFontValue at PRIMARY_FONT.
        for (int i = 0; i < idxCountTextViewFont; i++) {

            int attr = typedArrayTextViewFont.getIndex(i);

            switch (attr) {
                case R.styleable.CustomFontTextView_textFont:
                    textFontValue = typedArrayTextViewFont.getInt(attr, textFontValue);
                    break;

            }
        }
        // Recycled once reading is done; the array must not be used after this point.
        typedArrayTextViewFont.recycle();
        inflate();
    }


    private void inflate() {
        // A value outside 0 to 3 matches no case, which leaves the typeface given by the
        // superclass unchanged.
        switch (textFontValue) {
            case PRIMARY_FONT:
                this.setTypeface(FontUtil.get(getContext(), FONT_CIRCE_REGULAR));
                break;
            case PRIMARY_FONT_BOLD:
                this.setTypeface(FontUtil.get(getContext(), FONT_CIRCE_BOLD));
                break;
            case AUTHOR_FONT:
                this.setTypeface(FontUtil.get(getContext(), FONT_KHARTIYA_BOLD));
                break;

            case BRAND_FONT:
                this.setTypeface(FontUtil.get(getContext(), FONT_CIRCE_REGULAR));
                break;

        }
    }
}
