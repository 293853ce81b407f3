/*
 * Hosts an editable stack of layers. Gesture callbacks move, scale and rotate the selected target
 * layer. render paints every layer through a shared viewport matrix, adds an optional outline and
 * a watermark, and createFinalImage repeats that render off the main thread into a bitmap. New
 * layers join the shared layers list at once and are announced on the event bus with
 * LayerLoadCompleteEvent. Image layers are announced only after their bitmap has loaded, and they
 * are dropped from the list if loading fails.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.veldeno.henshincamera.HenshinCameraApplication_;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.utils.CustomEventBus;
import com.veldeno.henshincamera.utils.ImageUtils;
import com.veldeno.henshincamera.utils.OnScaleHelper;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;

@EView
public class EditorView extends BaseEditorView {

    /**
     * Paint for highlighting the target layer.
     */
    private static final Paint PAINT_HIGHLIGHT = new Paint();

    static {
        // Runs when the class is first loaded, so the application instance must already exist by
        // then.
        Resources res = HenshinCameraApplication_.getInstance().getResources();
        PAINT_HIGHLIGHT.setColor(res.getColor(R.color.selected_overlay));
    }

    @Bean
    ImageUtils imageUtils;
    @Bean
    OnScaleHelper onScaleHelper;
    @Bean
    CustomEventBus eventBus;

    /**
     * Viewport transform applied before all layers and the watermark; getViewMatrix hands out this
     * same object, so callers change the viewport by mutating it.
     */
    private Matrix viewMatrix = new Matrix();
    /**
     * Rebuilt from scratch by setAlignments; until then it is identity, which draws the watermark
     * at the top-left at its own pixel size.
     */
    private final Matrix watermarkMatrix = new Matrix();

    /**
     * The target layer that is affected by scale/rotate/move etc.
     */
    private Layer targetLayer;
    /**
     * The water mark image.
     */
    private Bitmap watermark;
    /**
     * Highlight the target layer.
     */
    private boolean highlightTargetLayer;

    public EditorView(final Context context) {
        super(context);
    }

    public EditorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void render(final Canvas canvas, final boolean screen) {
        // Clear canvas.
        canvas.drawColor(0xFFFFFFFF);

        // Everything drawn after this, the watermark included, is in viewport coordinates, because
        // this concat is never restored within render.
        canvas.concat(viewMatrix);

        // Draw layers.
        for (Layer layer : layers) {
            // List order is paint order, so later layers cover earlier ones; a layer whose cache
            // does not exist yet draws nothing.
            layer.draw(canvas);
        }

        // The outline is for the screen only; createFinalImage passes false, so exported images
        // never contain it.
        if (highlightTargetLayer) {
            // Draw target layer bounds.
            if (targetLayer != null && screen) {
                canvas.save();
                // Bounds are in the layer's own pixel space, so concatenating its matrix puts the
                // rectangle exactly over the drawn layer; save and restore keep that matrix away
                // from the watermark.
                canvas.concat(targetLayer.matrix);
                canvas.drawRect(targetLayer.bounds, PAINT_HIGHLIGHT);
                canvas.restore();
            }
        }

        // Draw watermark.
        drawWatermark(canvas);
    }

    private void drawWatermark(final Canvas canvas) {
        // Draw water mark.
        if (watermark != null) {
            canvas.drawBitmap(watermark, watermarkMatrix, null);
        }
    }

    public void setWaterMark(final Bitmap watermark) {
        this.watermark = watermark;
    }

    @UiThread
    public void setAlignments(final List<String> alignments) {
        watermarkMatrix.reset();

        // The watermark is scaled by half the display density, so density 3 gives 1.5 and density
        // 2 leaves it unscaled. If both "right" and "left" are present, "right" wins, and with
        // neither the watermark is centered. Requires setWaterMark to have been called and the
        // view to be laid out.
        float scaleFactor = getResources().getDisplayMetrics().density / 2f;
        // horizontal
        if (alignments.contains("right")) {
            // The scale pivots on the bitmap's right edge, which the translation puts on the
            // view's right edge. Example: view 1080, watermark 400, factor 1.5: x=0 scales to -200
            // and lands on 480, while x=400 stays put and lands on 1080.
            watermarkMatrix.postTranslate(getWidth() - watermark.getWidth(), 0);
            watermarkMatrix.preScale(scaleFactor, 1, watermark.getWidth(), 0);
        } else if (!alignments.contains("left")) {
            // Pivoting on the bitmap's center keeps that center on the view's center whatever the
            // factor.
            watermarkMatrix.postTranslate((getWidth() - watermark.getWidth()) * 0.5f, 0);
            watermarkMatrix.preScale(scaleFactor, 1, watermark.getWidth() * 0.5f, 0);
        } else {
            watermarkMatrix.preScale(scaleFactor, 1);
        }

        // vertical
        if (alignments.contains("bottom")) {
            watermarkMatrix.postTranslate(0, getHeight() - watermark.getHeight());
            watermarkMatrix.preScale(1, scaleFactor, 0, watermark.getHeight());
        } else if (!alignments.contains("top")) {
            watermarkMatrix.postTranslate(0, (getHeight() - watermark.getHeight()) * 0.5f);
            watermarkMatrix.preScale(1, scaleFactor, 0, watermark.getHeight() * 0.5f);
        } else {
            watermarkMatrix.preScale(1, scaleFactor);
        }
        // Redraws so the new placement shows at once.
        invalidate();
    }

    public void setTargetLayer(final Layer targetLayer) {
        this.targetLayer = targetLayer;
    }

    public Layer getTargetLayer() {
        return targetLayer;
    }

    public void resetViewport() {
        // Back to identity, so layers draw at their own coordinates again.
        viewMatrix.reset();
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Start highlighting the target layer.
        highlightTargetLayer = true;

        // The outline is shown from the first touch until onUp clears the flag.
        return true;
    }

    @Override
    public void onUp(final MotionEvent event) {
        // Stop highlighting the layer.
        highlightTargetLayer = false;

    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Scroll distances are previous position minus current, so they are negated to make the
        // layer follow the finger, in view pixels because translate post-applies.
        if (targetLayer == null) {
            // When target layer is not selected, do nothing.
            return false;
        } else {
            // Move target layer.
            targetLayer.translate(-distanceX, -distanceY);
            return true;
        }
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        if (targetLayer == null) {
            // When target layer is not selected, do nothing.
            return false;
        } else {
            // Layers tied to an Item scale around the item's face, not the gesture focus; preScale
            // is used because that pivot is in the image's own pixel coordinates.
            if (targetLayer instanceof ImageLayer && ((ImageLayer) targetLayer).isRelatedWithItem()) {
                Item item = ((ImageLayer) targetLayer).getRelatedItem();
                float scaleX, scaleY;

                // Returning false when the helper cannot split the gesture into per-axis factors
                // leaves the layer unchanged for this event.
                if (item.scaleProportionally) {
                    // Scale proportionally.
                    scaleX = scaleY = detector.getScaleFactor();
                } else {
                    // Scale independently.
                    if (!onScaleHelper.detectScaleXY(gestureDetector.getCurrentEvent(), detector)) {
                        // Ignore.
                        return false;
                    } else {
                        scaleX = onScaleHelper.getScaleX();
                        scaleY = onScaleHelper.getScaleY();
                    }
                }

                // The face center is multiplied by the full image size, for example 0.5 x 1000
                // gives a pivot at x=500 in image pixels.
                float focusX = item.face.center.x * item.images.full.size.width;
                float focusY = item.face.center.y * item.images.full.size.height;

                targetLayer.preScale(scaleX, scaleY, focusX, focusY);
            } else {
                // Other layers scale uniformly about the gesture focus in view coordinates.
                targetLayer.scale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }

            return true;
        }
    }

    @Override
    public boolean onRotate(final float angle, final float focusX, final float focusY) {
        if (targetLayer == null) {
            // When target layer is not selected, do nothing.
            return false;
        } else {
            // Rotate target layer.
            targetLayer.rotate(angle, focusX, focusY);
            return true;
        }
    }

    /**
     * Create final image to show to user.
     *
     * @param listener callback listener
     */
    public void createFinalImage(final ImageListener listener) {
        // Reads the view size on the calling thread before the work moves to the background.
        createFinalImage(getWidth(), getHeight(), listener);
    }

    @Background
    void createFinalImage(final int width, final int height, final ImageListener listener) {
        // The bitmap has exactly the requested size, and render with screen=false leaves out the
        // outline; the listener then receives it on the main thread.
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        render(canvas, false);
        notifyImageListener(listener, result);
    }

    @UiThread
    void notifyImageListener(final ImageListener listener, final Bitmap result) {
        listener.onImageAvailable(result);
    }

    public TextLayer newTextLayer(final String text, final Matrix initMatrix) {

        final TextLayer layer = new TextLayer();
        // Joins the stack at once, so it is drawn from the next render.
        layers.add(layer);
        layer.setText(text);

        if (initMatrix == null) {
            // Move to the view center.
            toCenter(layer);
        } else {
            // Copy matrix.
            layer.setMatrix(initMatrix);
        }

        // Subscribers receive the same layer object that is returned.
        eventBus.post(new LayerLoadCompleteEvent(layer));

        return layer;
    }

    public ImageLayer newLayer(final String uri, final Matrix initMatrix) {

        final ImageLayer layer = new ImageLayer();
        // The layer joins the stack before its bitmap exists; until setImage runs it has no cache
        // and draws nothing.
        layers.add(layer);

        imageUtils.uriToBitmap(uri, new ImageUtils.BitmapCallback() {
            @Override
            public void onBitmapAvailable(final Bitmap bitmap) {
                layer.setImage(bitmap);

                if (initMatrix == null) {
                    // Move to the view center.
                    toCenter(layer);
                } else {
                    // Copy matrix.
                    layer.setMatrix(initMatrix);
                }

                // Posted only on success, after setImage and the placement call.
                eventBus.post(new LayerLoadCompleteEvent(layer));
            }
        }, new ImageUtils.ErrorCallback() {
            @Override
            public void onError(final Throwable error) {
                // On failure the layer is taken out of the stack, so the reference already
                // returned no longer belongs to it.
                error.printStackTrace();

                // Remove the layer that failed to load.
                layers.remove(layer);
            }
        });

        return layer;
    }

    @UiThread
    void toCenter(final Layer layer) {
        // Post-translates by half the free space, so it centers exactly only from an identity
        // matrix; for example, view 1080x1920 and layer 500x400 move it by (290, 760). Runs on the
        // main thread because it reads the view size.
        layer.translate(
                (getWidth() - layer.getOriginalWidth()) * 0.5f,
                (getHeight() - layer.getOriginalHeight()) * 0.5f);
    }

    public Matrix getViewMatrix() {
        return viewMatrix;
    }

    public void setHighlightTargetLayer(final boolean highlight) {
        highlightTargetLayer = highlight;
    }

    public interface ImageListener {
        void onImageAvailable(Bitmap bitmap);
    }

    /**
     * Carries the newly created layer to subscribers on the event bus.
     */
    public static class LayerLoadCompleteEvent {
        public final Layer layer;

        public LayerLoadCompleteEvent(final Layer layer) {
            this.layer = layer;
        }
    }
}
