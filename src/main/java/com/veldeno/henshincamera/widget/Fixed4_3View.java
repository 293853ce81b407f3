/*
 * Measures its children against a height derived from the offered width, ignoring the height the
 * parent proposes.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height is fixed to 4/3 of its width (width:height = 3:4).
 */
public class Fixed4_3View extends FrameLayout {

    public Fixed4_3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Fixed4_3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fixed4_3View(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math rounds down: a width of 300 gives 400, and 301 gives 401. The width spec
        // passes through unchanged, and a width spec with size 0 yields a height of 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(w * 4 / 3, MeasureSpec.EXACTLY));
    }
}
