/*
 * Image view that loads its picture over the network and, once a drawable is present, sizes itself
 * to that drawable as mapped by the current image matrix, ignoring the size the parent offers.
 * While pressed it shades the drawn image with a faint tint, and every touch event asks for a
 * redraw so the tint follows the press state.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.volley.toolbox.NetworkImageView;

public class BannerImageView extends NetworkImageView {

    /**
     * Reused rectangle, so measuring allocates nothing per pass.
     */
    private final RectF r = new RectF();

    public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Matrix m = getImageMatrix();
        Drawable d = getDrawable();
        if (d != null) {
            // Example: a 200×100 drawable under a matrix that scales by 2 maps to 400×200, which
            // becomes the measured size; fractions are truncated by the int casts.
            r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            setMeasuredDimension((int) r.width(), (int) r.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            // ARGB black with alpha 0x10, a light darkening over the drawn image.
            canvas.drawColor(0x10000000);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Invalidating on every event makes the next frame reflect the pressed state that the
        // superclass updates.
        invalidate();
        return super.onTouchEvent(event);
    }
}
