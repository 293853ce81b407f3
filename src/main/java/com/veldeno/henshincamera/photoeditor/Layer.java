/*
 * Base layer holding a transform, bounds in its own pixel space, a recorded picture and a softly
 * referenced bitmap cache of that picture after masking and colour adjustment. Changes to hue,
 * brightness, contrast, opacity or the mask go through updateCache, which repaints the cache,
 * while draw only copies the cache through the matrix. The cache and mask must be created after
 * bounds are set. If the system reclaims the cache, bitmap rebuilds it on demand. translate,
 * setMatrix, hide, updateCache and matrix animations post a LayerUpdateEvent on the application
 * bus so listeners can redraw.
 */
package com.veldeno.henshincamera.photoeditor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.veldeno.henshincamera.HenshinCameraApplication_;
import com.veldeno.henshincamera.event.LayerUpdateEvent;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.MatrixEvaluator;

import java.lang.ref.SoftReference;

public class Layer {

    public static final float DEFAULT_HUE = 0f;
    public static final float DEFAULT_BRIGHTNESS = 0f;
    public static final float DEFAULT_CONTRAST = 1f;
    public static final float DEFAULT_OPACITY = 1f;
    /**
     * Masks are stored at a quarter of the layer's size, for example 800x600 bounds give a 200x150
     * mask, stretched back over the bounds when applied.
     */
    public static final float MASK_SCALE_FACTOR = 0.25f;

    private static final Paint PAINT_MULTIPLY;

    static {
        PAINT_MULTIPLY = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Multiply darkens the cache by the mask: white leaves the picture unchanged and darker
        // mask values darken it.
        PAINT_MULTIPLY.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Transformation of this layer.
     */
    protected final Matrix matrix;
    /**
     * The bounds of thie layer.
     */
    protected final RectF bounds;
    /**
     * Carries the colour filter and opacity; SRC mode makes it replace rather than blend when the
     * cache is redrawn onto itself.
     */
    private final Paint paint;

    /**
     * The picture that is drawn on this layer. This picture is stored to buffer {@link #cache}.
     */
    private Picture picture;
    /**
     * A cache of this layer. This cache is a rendered result of {@link #picture}.
     */
    private SoftReference<Bitmap> cache;

    /**
     * Whether to draw this layer.
     */
    private boolean hidden;
    /**
     * Animator for flip layer (horizontal flip).
     */
    private ValueAnimator flipAnimation;

    /**
     * Multiplied over the picture when the cache is redrawn; null until initMask runs.
     */
    private Bitmap mask;
    /**
     * The whole mask area, used as the source rectangle when stretching it over bounds.
     */
    private Rect maskRect;

    private float hue = DEFAULT_HUE;
    private float brightness = DEFAULT_BRIGHTNESS;
    private float contrast = DEFAULT_CONTRAST;

    public Layer() {
        matrix = new Matrix();
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Create cache for this layer.
     *
     * @return bitmap
     */
    protected Bitmap createCache() {
        // Width and height are truncated to whole pixels, and Bitmap.createBitmap rejects zero
        // sizes, so bounds must be at least 1x1. The new bitmap is blank until updateCache runs.
        Bitmap cache = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        this.cache = new SoftReference<Bitmap>(cache);
        return cache;
    }

    public void initMask() {
        // Bounds under 4 pixels on a side give a zero-sized mask, which createBitmap rejects.
        int width = (int) (bounds.width() * MASK_SCALE_FACTOR);
        int height = (int) (bounds.height() * MASK_SCALE_FACTOR);
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        // A new mask starts all white, so it has no effect until painted.
        restoreMaskToDefault();
    }

    /**
     * Erase mask image.
     */
    public void restoreMaskToDefault() {
        // Opaque white is the neutral value for multiply.
        new Canvas(mask).drawColor(0xFFFFFFFF);
    }

    /**
     * Redraw the cache from the picture, mask and color filter.
     */
    public void updateCache() {
        // Order matters: picture first, then the mask, then a self-copy through paint, so colour
        // filter and alpha apply to the masked result. With no picture or no cache nothing is
        // redrawn.
        if (picture != null) {
            // Get cache image.
            Bitmap cache = bitmap();

            // Check if the cache exist.
            if (cache != null) {
                // Create a canvas that can draw on cache image.
                Canvas canvas = new Canvas(cache);

                // Draw picture.
                picture.draw(canvas);

                // Apply mask.
                if (mask != null) {
                    // The quarter-size mask is stretched over bounds with filtering, so it looks
                    // smooth at full size.
                    canvas.drawBitmap(mask, maskRect, bounds, PAINT_MULTIPLY);
                }

                // Apply color filter.
                canvas.drawBitmap(cache, 0, 0, paint);
            }
        }
        // Posted even when nothing was redrawn.
        changed();
    }

    /**
     * Tells the EditorView that this layer looks different now.
     */
    private static void changed() {
        // Uses the application-wide bus, so a layer needs no reference to the view.
        CustomEventBus_.getInstance_(HenshinCameraApplication_.getInstance()).post(new LayerUpdateEvent());
    }

    public void setPicture(final Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Draw this layer.
     *
     * @param canvas the canvas.
     */
    public void draw(final Canvas canvas) {
        // Draw only visible.
        if (!hidden) {
            // Get cache image.
            Bitmap cache = bitmap();

            // Check if the cache exist.
            if (cache != null) {
                // Draw cache.
                canvas.drawBitmap(cache, matrix, null);
            }
        }
    }

    public void translate(final float dx, final float dy) {
        // Post-applied, so dx and dy are in view pixels whatever the layer's scale or rotation.
        matrix.postTranslate(dx, dy);
        changed();
    }

    public void scale(final float sx, final float sy, final float px, final float py) {
        // scale and rotate post-apply around a pivot in view coordinates.
        matrix.postScale(sx, sy, px, py);
    }

    public void rotate(final float degree, final float px, final float py) {
        matrix.postRotate(degree, px, py);
    }

    public void preTranslate(float dx, float dy) {
        // Pre operations act before the existing transform, so their values and pivots are in
        // layer pixels.
        matrix.preTranslate(dx, dy);
    }

    public void preScale(float sx, float sy, float px, float py) {
        matrix.preScale(sx, sy, px, py);
    }

    public void preRotate(float degree, float px, float py) {
        matrix.preRotate(degree, px, py);
    }

    public void flip() {
        // Cancel current flip animation.
        if (flipAnimation != null) {
            // Cancelling fires onAnimationCancel, which jumps the matrix to that flip's target, so
            // the copy below starts from a finished flip and two quick flips return to the
            // original.
            flipAnimation.cancel();
        }

        // Calculate matrix.
        Matrix flipped = new Matrix(matrix);
        // Mirrors about the bounds center in layer space, so the layer flips in place; with bounds
        // 0..400 the pivot is 200 and x=0 goes to 400.
        flipped.preScale(-1, 1, bounds.centerX(), bounds.centerY());

        // Animate flip.
        flipAnimation = animateMatrix(flipped);
    }

    public ValueAnimator animateMatrix(final Matrix matrix) {
        // Prepare object animator.
        Matrix before = new Matrix(this.matrix);
        // The target object is used as is and reapplied on cancel, so the caller must not change
        // it while the animation runs; the start is a copy, so frames written to the field do not
        // move it.
        final Matrix after = matrix;
        ValueAnimator animator = ValueAnimator.ofObject(new MatrixEvaluator(), before, after);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Each frame copies the interpolated matrix into the layer and posts a change.
                Layer.this.matrix.set((Matrix) animation.getAnimatedValue());
                changed();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Animation ended, set flipAnimation null.
                Layer.this.flipAnimation = null;
            }

            // Cancel leaves the layer at the target rather than midway.
            @Override
            public void onAnimationCancel(final Animator animation) {
                // Jump to the final matrix.
                Layer.this.matrix.set(matrix);
                changed();
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animator.start();
        return animator;
    }

    /**
     * Set visibility.
     *
     * @param hidden whether to hide this layer.
     */
    public void hide(final boolean hidden) {
        this.hidden = hidden;
        changed();
    }

    public boolean hidden() {
        return hidden;
    }

    public void hue(final float value) {
        hue = value;
        updateColorFilter();
        updateCache();
    }

    public void brightness(final float value) {
        brightness = value;
        updateColorFilter();
        updateCache();
    }

    public void contrast(final float value) {
        contrast = value;
        updateColorFilter();
        updateCache();
    }

    public void opacity(final float value) {
        // Maps 0..1 to alpha 0..255, truncated: 0.5 gives 127, which opacity() reports as about
        // 0.498. It takes effect when updateCache redraws the cache through the paint.
        paint.setAlpha((int) (value * 255f));
        updateCache();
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

    private void updateColorFilter() {
        // Create hue matrix.
        ColorMatrix hue = new ColorMatrix();
        {
            ColorMatrix tmp = new ColorMatrix();

            // Hue is in radians. The three channel weights are cosines 120 degrees apart,
            // stretched and clamped to 0..1; at hue 0, r is 1 and g and b clamp to 0, giving the
            // identity.
            float r = (float) Math.max(Math.min(1.5 * Math.cos(this.hue) + 0.5, 1), 0);
            float g = (float) Math.max(Math.min(1.5 * Math.cos(this.hue + (Math.PI * 2.0 / 3.0)) + 0.5, 1), 0);
            float b = (float) Math.max(Math.min(1.5 * Math.cos(this.hue + (Math.PI * 4.0 / 3.0)) + 0.5, 1), 0);

            // Normalizing makes each row sum to 1, which keeps overall brightness. nr is at least
            // 1, because one of three cosines spaced 120 degrees apart is at least 0.5, which
            // clamps to 1.
            float nr = r + g + b;
            r /= nr;
            g /= nr;
            b /= nr;

            // Each row rotates the same weights, so the channels are mixed cyclically by the hue
            // angle.
            tmp.set(new float[]{
                    r, g, b, 0, 0,
                    b, r, g, 0, 0,
                    g, b, r, 0, 0,
                    0, 0, 0, 1, 0,});

            hue.postConcat(tmp);
        }

        // Create brightness and contrast matrix.
        ColorMatrix bc = new ColorMatrix();
        {
            ColorMatrix tmp = new ColorMatrix();

            // Brightness is a fraction of full scale added to every channel, for example 0.1 adds
            // 25.5.
            tmp.set(new float[]{
                    1, 0, 0, 0, 255 * brightness,
                    0, 1, 0, 0, 255 * brightness,
                    0, 0, 1, 0, 255 * brightness,
                    0, 0, 0, 1, 0,});

            bc.postConcat(tmp);

            // Contrast scales about mid-grey: shift by -128, multiply, then shift back.
            tmp.set(new float[]{
                    1, 0, 0, 0, -128,
                    0, 1, 0, 0, -128,
                    0, 0, 1, 0, -128,
                    0, 0, 0, 1, 0,});

            bc.postConcat(tmp);

            tmp.setScale(contrast, contrast, contrast, 1);

            bc.postConcat(tmp);

            tmp.set(new float[]{
                    1, 0, 0, 0, 128,
                    0, 1, 0, 0, 128,
                    0, 0, 1, 0, 128,
                    0, 0, 0, 1, 0,});

            bc.postConcat(tmp);
        }

        // Combine color matrix.
        ColorMatrix cm = new ColorMatrix();
        cm.postConcat(hue);
        // postConcat applies its argument afterwards, so hue runs first, then brightness, then
        // contrast. Example with hue 0, brightness 0.1 and contrast 2 on a channel value of 100:
        // 125.5, then (125.5 - 128) x 2 + 128 = 123.
        cm.postConcat(bc);

        // Apply color filter.
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public Bitmap bitmap() {
        Bitmap bitmap;
        // Null before the first createCache, which is how layers still loading draw nothing.
        if (cache == null) {
            bitmap = null;
        } else {
            bitmap = cache.get();
            if (bitmap == null) {
                // The soft reference was cleared, so a blank cache is made and repainted before it
                // is returned.
                bitmap = createCache();
                updateCache();
            }
        }
        return bitmap;
    }

    public void setMatrix(final Matrix matrix) {
        // Copies the values, so the caller keeps ownership of its matrix.
        this.matrix.set(matrix);
        changed();
    }

    public float getOriginalWidth() {
        // Size in layer pixels, before the transform.
        return bounds.width();
    }

    public float getOriginalHeight() {
        return bounds.height();
    }

    public Bitmap getMask() {
        return mask;
    }

    public Matrix getMatrix() {
        // Returns the live matrix, not a copy.
        return matrix;
    }

    public RectF getBounds() {
        return bounds;
    }
}
