/*
 * Draws a stack of bitmap layers in the order they were added. Each layer has its own matrix and a
 * paint whose color filter applies hue, brightness and contrast, and whose alpha sets opacity.
 * Layer keeps running totals of scale, rotation and translation next to the matrix, so callers can
 * read them back without taking the matrix apart. Hidden layers are skipped both when drawing and
 * when computing the region that the visible layers cover.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayeredImageView extends View {

    /**
     * Drawing order: later entries are drawn over earlier ones.
     */
    private final List<Layer> layers = new ArrayList<Layer>();

    public LayeredImageView(Context context) {
        super(context);
    }

    public LayeredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayeredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLayers(canvas, true);
    }

    protected void drawLayers(Canvas canvas, boolean toScreen) {
        for (Layer l : layers) {
            if (l.show) {
                drawLayer(canvas, l, toScreen);
            }
        }
    }

    /**
     * Maps each visible layer's full bitmap rectangle through its matrix, which gives an
     * axis-aligned box around any rotation. RectF.union takes the first non-empty box as it is and
     * grows to cover each later one, so with no visible layers the result stays (0, 0, 0, 0).
     */
    public RectF calcRenderRegion() {
        RectF renderRegion = new RectF();
        RectF temp = new RectF();

        for (Layer l : layers) {
            if (l.show) {
                temp.set(0, 0, l.bitmap().getWidth(), l.bitmap().getHeight());
                l.matrix.mapRect(temp);
                renderRegion.union(temp);
            }
        }

        return renderRegion;
    }

    protected void drawLayer(Canvas canvas, Layer l, boolean toScreen) {
        canvas.drawBitmap(l.bitmap(), l.matrix, l.paint);
    }

    public boolean addLayer(Layer layer) {
        return layers.add(layer);
    }

    public boolean removeLayer(Layer layer) {
        return layers.remove(layer);
    }

    public List<Layer> getLayers() {
        // Read-only view of the live list; changes go through addLayer and removeLayer.
        return Collections.unmodifiableList(layers);
    }

    public static class Layer {

        public final Paint paint;
        public boolean locked;
        /**
         * Untransformed bitmap rectangle, reset whenever the bitmap is replaced.
         */
        public final RectF bounds = new RectF();
        private final Matrix matrix = new Matrix();
        private final RectF transformed = new RectF();
        /**
         * scaleX, scaleY, rotate, translateX and translateY are running totals kept beside the
         * matrix, not read from it; flip changes only the matrix, and the shift caused by scaling
         * or rotating about a pivot is not added to the translate totals.
         */
        private float hue, brightness, contrast, rotate, scaleX, scaleY;
        private float translateX, translateY;
        private boolean flipped;
        private boolean show;
        private Bitmap original;

        public Layer(Bitmap bmp) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            this.locked = false;
            this.hue = 0;
            this.brightness = 0;
            this.contrast = 1;
            this.rotate = 0;
            this.scaleX = 1;
            this.scaleY = 1;
            this.translateX = 0;
            this.translateY = 0;
            this.show = true;
            bitmap(bmp);
        }

        /**
         * Replaces the bitmap and resets color adjustments and opacity, but leaves the matrix and
         * the transform totals as they are.
         */
        public void bitmap(Bitmap bmp) {
            original = bmp;
            bounds.set(0, 0, bmp.getWidth(), bmp.getHeight());
            resetAdjustParameter();
        }

        public Bitmap bitmap() {
            return original;
        }

        /**
         * Returns the same RectF on every call, so a caller that keeps the result must copy it
         * before calling again.
         */
        public RectF getTransformedBounds() {
            matrix.mapRect(transformed, bounds);
            return transformed;
        }

        private void updateColorFilter() {
            ColorMatrix m = new ColorMatrix();
            ColorMatrix composite = new ColorMatrix();

            // Hue
            float r, g, b, sum;
            // Each channel weight is a cosine of the hue in radians, offset for g and b by a third
            // and two thirds of a turn, clipped to 0..1, then divided by the sum so every row adds
            // up to 1 and gray pixels keep their level; at hue 0, r = min(2, 1) = 1 while g and b
            // fall to 0, which gives the identity matrix.
            r = (float) Math.max(Math.min(1.5 * Math.cos(hue) + 0.5, 1.0), 0);
            g = (float) Math.max(Math.min(1.5 * Math.cos(hue + 2.0943951023931953) + 0.5, 1.0), 0);
            b = (float) Math.max(Math.min(1.5 * Math.cos(hue + 4.1887902047863905) + 0.5, 1.0), 0);
            sum = r + g + b;
            r = r / sum;
            g = g / sum;
            b = b / sum;

            // Rotating the weights from row to row turns colors around the gray axis.
            m.set(new float[]{
                    r, g, b, 0, 0,
                    b, r, g, 0, 0,
                    g, b, r, 0, 0,
                    0, 0, 0, 1, 0
            });
            // postConcat applies each new matrix after those already in composite, so the order is
            // hue, then brightness, then contrast.
            composite.postConcat(m);

            // Brightness
            m.set(new float[]{
                    1, 0, 0, 0, brightness * 255,
                    0, 1, 0, 0, brightness * 255,
                    0, 0, 1, 0, brightness * 255,
                    0, 0, 0, 1, 0
            });
            // Adds brightness times 255 to every channel, so a value of 0.2 adds 51.
            composite.postConcat(m);

            // Contrast
            m.set(new float[]{
                    1, 0, 0, 0, -128,
                    0, 1, 0, 0, -128,
                    0, 0, 1, 0, -128,
                    0, 0, 0, 1, 0
            });
            // Contrast pivots on 128: shift down by 128, scale, then shift back; with contrast 2 a
            // channel of 200 becomes (200 - 128) * 2 + 128 = 272, which the filter clamps to 255,
            // while 128 stays at 128.
            composite.postConcat(m);

            m.setScale(contrast, contrast, contrast, 1);
            composite.postConcat(m);

            m.set(new float[]{
                    1, 0, 0, 0, 128,
                    0, 1, 0, 0, 128,
                    0, 0, 1, 0, 128,
                    0, 0, 0, 1, 0
            });
            composite.postConcat(m);

            paint.setColorFilter(new ColorMatrixColorFilter(composite));

        }

        public Layer hue(float hue) {
            this.hue = hue;
            updateColorFilter();
            return this;
        }

        public Layer brightness(float value) {
            this.brightness = value;
            updateColorFilter();
            return this;
        }

        public Layer contrast(float value) {
            contrast = value;
            updateColorFilter();
            return this;
        }

        public Layer opacity(float value) {
            // Takes a fraction from 0 to 1 and stores it as the paint's integer alpha, so 0.5
            // becomes 127 and opacity() reads back about 0.498.
            paint.setAlpha((int) (value * 255f));
            return this;
        }

        public void resetAdjustParameter() {
            hue = 0;
            brightness = 0;
            contrast = 1;
            updateColorFilter();
            paint.setAlpha(255);
        }

        public float hue() {
            return hue;
        }

        public float brightness() {
            return brightness;
        }

        public float contrast() {
            return contrast;
        }

        public float opacity() {
            return paint.getAlpha() / 255f;
        }

        /**
         * 画像を左右反転させる。
         */
        public void flip() {
            flipped = !flipped;
            // The mirror is applied first, in bitmap coordinates, about the bitmap's center, so
            // the layer flips in place under its current transform and a second call undoes it.
            matrix.preScale(-1, 1, bounds.centerX(), bounds.centerY());
        }

        public boolean isFlipped() {
            return flipped;
        }

        public void scale(float x, float y) {
            // Without a pivot, scaling is about the view's origin, so a layer away from the origin
            // also moves.
            matrix.postScale(x, y);
            scaleX *= x;
            scaleY *= y;
        }

        public void scale(float x, float y, float px, float py) {
            matrix.postScale(x, y, px, py);
            scaleX *= x;
            scaleY *= y;
        }

        public float scaleX() {
            return scaleX;
        }

        public float scaleY() {
            return scaleY;
        }

        public void translate(float dx, float dy) {
            matrix.postTranslate(dx, dy);
            translateX += dx;
            translateY += dy;
        }

        public float translateX() {
            return translateX;
        }

        public float translateY() {
            return translateY;
        }

        public void rotate(float degrees) {
            matrix.postRotate(degrees);
            rotate += degrees;
        }

        public void rotate(float degrees, float px, float py) {
            matrix.postRotate(degrees, px, py);
            rotate += degrees;
        }

        public float rotate() {
            return rotate;
        }

        public Matrix matrix() {
            return matrix;
        }

        public void preScale(float sx, float sy) {
            matrix.preScale(sx, sy);
            scaleX *= sx;
            scaleY *= sy;
        }

        public void preScale(float sx, float sy, float px, float py) {
            matrix.preScale(sx, sy, px, py);
            scaleX *= sx;
            scaleY *= sy;
        }

        public void preRotate(float degrees, float px, float py) {
            matrix.preRotate(degrees, px, py);
            rotate += degrees;
        }

        public Layer show(boolean show) {
            this.show = show;
            return this;
        }

        public boolean show() {
            return show;
        }
    }
}
