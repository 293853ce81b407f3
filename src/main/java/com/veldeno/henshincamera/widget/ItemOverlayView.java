/*
 * Draws one item bitmap through a transform matrix and, when the item is selected, a frame
 * drawable and an optional tinted fill that line up with the bitmap's scaled and rotated outline.
 * setBitmap records the bitmap's corners in srcPts and fits the bitmap into the view. The post and
 * pre methods then edit that same matrix in place, while setItemMatrix animates toward a target by
 * swapping the matrix field on each frame. onDraw maps the corners through the current matrix and
 * always schedules another draw, so animated matrices appear without any other invalidation call.
 */
package com.veldeno.henshincamera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.veldeno.henshincamera.utils.MatrixEvaluator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionRes;
import org.androidannotations.annotations.res.DrawableRes;

@EView
public class ItemOverlayView extends View {

    @DimensionRes
    float selectedLayerOuterFrameMargin;
    @DrawableRes
    Drawable itemFrame;
    @DrawableRes
    Drawable itemFrameScaleFree;
    @ColorRes
    int blue, selectedOverlay;

    private Matrix matrix = new Matrix();
    /**
     * Bitmap corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right; all
     * zero until setBitmap runs.
     */
    private final float[] srcPts = new float[8];
    /**
     * Screen positions of the same corners, refilled by mapPoints on every draw that shows the
     * frame.
     */
    private final float[] dstPts = new float[8];
    private final Paint itemOverlayPaint = new Paint();
    private final MatrixEvaluator evaluator = new MatrixEvaluator();
    private Bitmap bitmap;
    /**
     * Kept so that a later setItemMatrix or stopAnimation can cancel an animation that is still
     * running.
     */
    private ValueAnimator anim;
    private boolean useScaleFreeFrame;
    private boolean drawItemOverlay;
    private boolean drawItemSelectedFrame;

    public ItemOverlayView(Context context) {
        super(context);
    }

    public ItemOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs after the resource fields are filled in, so selectedOverlay already holds the overlay
     * color here.
     */
    @AfterInject
    void init() {
        itemOverlayPaint.setColor(selectedOverlay);
        itemOverlayPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }

        if (drawItemSelectedFrame) {
            matrix.mapPoints(dstPts, srcPts);

            // 幅、高さ
            float w = (float) Math.hypot(dstPts[0] - dstPts[2], dstPts[1] - dstPts[3]);
            // w is the length of the mapped top edge and h the length of the mapped left edge, so
            // both stay the on-screen size even when the matrix rotates the bitmap.
            float h = (float) Math.hypot(dstPts[0] - dstPts[4], dstPts[1] - dstPts[5]);

            // The frame is built as an upright rectangle from the mapped top-left corner and grown
            // by the margin on every side; for a 100 by 50 bitmap scaled by 2, with its corner at
            // (10, 20) and a margin of 8, the bounds are (2, 12, 218, 128).
            float left = dstPts[0] - selectedLayerOuterFrameMargin;
            float top = dstPts[1] - selectedLayerOuterFrameMargin;
            float right = dstPts[0] + w + selectedLayerOuterFrameMargin;
            float bottom = dstPts[1] + h + selectedLayerOuterFrameMargin;

            // 回転角度
            float angle = (float) Math.atan2(dstPts[3] - dstPts[1], dstPts[2] - dstPts[0]);
            angle = (float) Math.toDegrees(angle);

            // 枠線と背景の描画
            canvas.save();
            // Rotating about the mapped top-left corner by the angle of the top edge turns the
            // upright rectangle onto the bitmap's real outline; the later restore keeps this
            // rotation from affecting other drawing.
            canvas.rotate(angle, dstPts[0], dstPts[1]);

            if (useScaleFreeFrame) {
                itemFrameScaleFree.setBounds((int) left, (int) top, (int) right, (int) bottom);
                itemFrameScaleFree.draw(canvas);
            } else {
                itemFrame.setBounds((int) left, (int) top, (int) right, (int) bottom);
                itemFrame.draw(canvas);
            }

            if (drawItemOverlay) {
                // The fill covers only the bitmap area, without the margin, inside the same
                // rotated canvas.
                canvas.drawRect(dstPts[0], dstPts[1], dstPts[0] + w, dstPts[1] + h, itemOverlayPaint);
            }

            canvas.restore();
        }

        // Asks for the next frame every time, which keeps the view redrawing while the animator
        // swaps in new matrices, because the update listener never invalidates.
        postInvalidate();
    }

    /**
     * Must run after layout because it reads getWidth and getHeight; a view of width zero gives a
     * scale of zero.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        srcPts[0] = 0;
        srcPts[1] = 0;
        srcPts[2] = bitmap.getWidth();
        srcPts[3] = 0;
        srcPts[4] = 0;
        srcPts[5] = bitmap.getHeight();
        srcPts[6] = bitmap.getWidth();
        srcPts[7] = bitmap.getHeight();

        // Moves the bitmap's center to the view's center, then scales about that center to the
        // largest size that fits, with both steps added to whatever the matrix already holds; a
        // 500 by 200 bitmap in a 1000 by 800 view is moved by (250, 300) and scaled by min(2, 4) =
        // 2, so it covers x 0 to 1000 and y 200 to 600.
        postTranslate((getWidth() - bitmap.getWidth()) * 0.5f, (getHeight() - bitmap.getHeight()) * 0.5f);

        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        postScale(scale, scale, getWidth() * 0.5f, getHeight() * 0.5f);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The post methods apply after the current transform, in view coordinates, and the pre methods
     * below apply before it, in bitmap coordinates.
     */
    public void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void postScale(float sx, float sy, float px, float py) {
        matrix.postScale(sx, sy, px, py);
    }

    public void postRotate(float degrees, float px, float py) {
        matrix.postRotate(degrees, px, py);
    }

    /**
     * アイテムのマトリックスを指定します。
     */
    public void setItemMatrix(Matrix matrix) {
        stopAnimation();

        // Cancelling first keeps two animators from writing the matrix field in turn; this one
        // runs from the current matrix to the given one over 100 ms.
        anim = ValueAnimator.ofObject(evaluator, this.matrix, matrix);
        anim.addUpdateListener(listener);
        anim.setDuration(100);
        anim.start();
    }

    public Matrix getItemMatrix() {
        return matrix;
    }

    /**
     * Returns a new nine-entry array on each call, so later matrix changes don't show up in it.
     */
    public float[] getItemMatrixValues() {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        return matrixValues;
    }

    public void stopAnimation() {
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
    }

    public void setUseScaleFreeFrame(boolean useScaleFreeFrame) {
        this.useScaleFreeFrame = useScaleFreeFrame;
    }

    public void setDrawItemSelectedOverlay(boolean drawItemSelectedOverlay) {
        this.drawItemOverlay = drawItemSelectedOverlay;
    }

    public void setDrawItemSelectedFrame(boolean drawItemSelectedFrame) {
        this.drawItemSelectedFrame = drawItemSelectedFrame;
    }

    public void postConcat(Matrix matrix) {
        this.matrix.postConcat(matrix);
    }

    public void preScale(float sx, float sy, float px, float py) {
        matrix.preScale(sx, sy, px, py);
    }

    public void preRotate(float degrees, float px, float py) {
        matrix.preRotate(degrees, px, py);
    }

    private final ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Replaces the field rather than copying into it, so getItemMatrix returns whatever
            // object the evaluator produced for the latest frame.
            matrix = (Matrix) animation.getAnimatedValue();
        }
    };
}
