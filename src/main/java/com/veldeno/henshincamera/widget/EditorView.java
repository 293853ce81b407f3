/*
 * Layered image view that adds editing visuals to the parent's layer drawing. When drawing to the
 * screen, it puts a frame, and optionally a tinted fill, around the selected layer. It also draws
 * a watermark bitmap after all layers. It hit-tests layers by mapping a touch point back into each
 * layer's own coordinates. Frame drawables, the margin and the overlay color are resource fields
 * filled before init(), which turns the overlay color into a paint.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionRes;
import org.androidannotations.annotations.res.DrawableRes;

@EView
public class EditorView extends LayeredImageView {

    @ColorRes
    int blue;

    @ColorRes
    int selectedOverlay;

    @DrawableRes
    Drawable itemFrame;

    @DrawableRes
    Drawable itemFrameScaleFree;

    @DimensionRes
    float selectedLayerOuterFrameMargin;

    /**
     * The frame choice and the two selection visuals all start false, so nothing marks the
     * selected layer until setDrawItemSelectedFrame(true) is called.
     */
    private boolean useScaleFreeFrame;
    private boolean drawItemOverlay;
    private boolean drawItemSelectedFrame;
    /**
     * Null means no watermark is drawn.
     */
    private Bitmap watermark;
    private final Matrix watermarkMatrix = new Matrix();
    /**
     * Scratch buffers for the selected layer's four corners as x,y pairs, before and after the
     * layer matrix; they are reused each frame.
     */
    private final float[] srcPts = new float[8];
    private final float[] dstPts = new float[8];
    private LayeredImageView.Layer selectedLayer;
    private final Paint itemOverlayPaint = new Paint();

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void init() {
        itemOverlayPaint.setColor(selectedOverlay);
        itemOverlayPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        postInvalidate();
    }

    @Override
    public void drawLayers(Canvas canvas, boolean toScreen) {
        super.drawLayers(canvas, toScreen);
        // The watermark is drawn after the parent's layers for both screen and non-screen output,
        // so it sits above every layer.
        drawWatermarks(canvas);
    }

    @Override
    protected void drawLayer(Canvas canvas, LayeredImageView.Layer layer, boolean toScreen) {
        super.drawLayer(canvas, layer, toScreen);

        // The frame and overlay apply only to the selected layer when drawing to the screen; when
        // toScreen is false, they are left out.
        if (layer == selectedLayer && toScreen && drawItemSelectedFrame) {
            // Corners are taken in the order top-left, top-right, bottom-left, bottom-right; when
            // the layer is flipped, the left and right x values trade places.
            srcPts[0] = layer.isFlipped() ? layer.bounds.right : layer.bounds.left;
            srcPts[1] = layer.bounds.top;
            srcPts[2] = layer.isFlipped() ? layer.bounds.left : layer.bounds.right;
            srcPts[3] = layer.bounds.top;
            srcPts[4] = layer.isFlipped() ? layer.bounds.right : layer.bounds.left;
            srcPts[5] = layer.bounds.bottom;
            srcPts[6] = layer.isFlipped() ? layer.bounds.left : layer.bounds.right;
            srcPts[7] = layer.bounds.bottom;
            layer.matrix().mapPoints(dstPts, srcPts);

            // w and h are the mapped edge lengths from corner 0 to corners 1 and 2, and rot is the
            // angle of the mapped top edge. Example: bounds of 100×50 under a pure 90° rotation
            // about the origin give corners (0,0), (0,100) and (-50,0), so w = 100, h = 50 and rot
            // = 90.
            float w = (float) Math.hypot(dstPts[0] - dstPts[2], dstPts[1] - dstPts[3]);
            float h = (float) Math.hypot(dstPts[0] - dstPts[4], dstPts[1] - dstPts[5]);
            float left = dstPts[0] - selectedLayerOuterFrameMargin;
            float top = dstPts[1] - selectedLayerOuterFrameMargin;
            float right = dstPts[0] + w + selectedLayerOuterFrameMargin;
            float bottom = dstPts[1] + h + selectedLayerOuterFrameMargin;
            float rot = (float) Math.toDegrees(Math.atan2(dstPts[3] - dstPts[1], dstPts[2] - dstPts[0]));

            // Rotating around mapped corner 0 lets the frame and overlay be drawn as plain
            // axis-aligned rectangles from that corner, with the frame widened by the margin on
            // every side; restore() undoes the rotation for later layers.
            canvas.save();

            // draw rotated frame
            canvas.rotate(rot, dstPts[0], dstPts[1]);

            if (useScaleFreeFrame) {
                // draw item frame
                itemFrameScaleFree.setBounds((int) left, (int) top, (int) right, (int) bottom);
                itemFrameScaleFree.draw(canvas);
            } else {
                // draw item frame
                itemFrame.setBounds((int) left, (int) top, (int) right, (int) bottom);
                itemFrame.draw(canvas);
            }

            // The overlay is reached only inside the frame branch, so it also needs the
            // selected-frame flag.
            if (drawItemOverlay) {
                // draw item overlay
                canvas.drawRect(dstPts[0], dstPts[1], dstPts[0] + w, dstPts[1] + h, itemOverlayPaint);
            }

            canvas.restore();
        }
    }

    private void drawWatermarks(Canvas canvas) {
        if (watermark != null) {
            canvas.drawBitmap(watermark, watermarkMatrix, null);
        }
    }

    public void setWaterMark(Bitmap watermark) {
        this.watermark = watermark;
    }

    /**
     * Requires a non-null watermark and a laid-out view, since it reads both sizes. Horizontally,
     * "right" wins over "left", and neither means centered; vertically, "bottom" wins over "top"
     * in the same way. Each axis is scaled by half the display density about the anchored edge or
     * center, which keeps that point fixed. Example: a view 1080 wide, a watermark 400 wide,
     * density 3 and "right" give a scale of 1.5 about x = 400, spanning -200..400, and the shift
     * of 680 moves it to 480..1080.
     */
    public void setAlignments(List<String> alignments) {
        watermarkMatrix.reset();

        float scale = getResources().getDisplayMetrics().density / 2;

        if (alignments.contains("right")) {
            watermarkMatrix.postTranslate(getWidth() - watermark.getWidth(), 0);
            watermarkMatrix.preScale(scale, 1, watermark.getWidth(), 0);
        } else if (!alignments.contains("left")) {
            watermarkMatrix.postTranslate((getWidth() - watermark.getWidth()) * 0.5f, 0);
            watermarkMatrix.preScale(scale, 1, watermark.getWidth() * 0.5f, 0);
        } else {
            watermarkMatrix.preScale(scale, 1);
        }

        if (alignments.contains("bottom")) {
            watermarkMatrix.postTranslate(0, getHeight() - watermark.getHeight());
            watermarkMatrix.preScale(1, scale, 0, watermark.getHeight());
        } else if (!alignments.contains("top")) {
            watermarkMatrix.postTranslate(0, (getHeight() - watermark.getHeight()) * 0.5f);
            watermarkMatrix.preScale(1, scale, 0, watermark.getHeight() * 0.5f);
        } else {
            watermarkMatrix.preScale(1, scale);
        }
    }

    /**
     * Get layers at specified position.
     *
     * @param x X position.
     * @param y Y position.
     * @return Layers at position.
     */
    public List<LayeredImageView.Layer> getLayersAtPosition(float x, float y) {
        List<LayeredImageView.Layer> selected = new ArrayList<>();
        List<LayeredImageView.Layer> layers = getLayers();
        Matrix inverted = new Matrix();
        float[] src = new float[]{x, y};
        float[] dst = new float[src.length];

        // Walks from the last layer to the first, so later layers come first in the result; an
        // empty list means no layer covers the point.
        for (int i = layers.size() - 1; i >= 0; i--) {
            LayeredImageView.Layer layer = layers.get(i);
            // Inverting the layer matrix takes the view point into layer coordinates, where bounds
            // can be tested as a plain rectangle even for rotated or scaled layers.
            layer.matrix().invert(inverted);
            inverted.mapPoints(dst, src);

            if (layer.bounds.contains(dst[0], dst[1])) {
                selected.add(layer);
            }
        }

        return selected;
    }

    public void setSelectedLayer(LayeredImageView.Layer selectedLayer) {
        this.selectedLayer = selectedLayer;
    }

    public LayeredImageView.Layer getSelectedLayer() {
        return selectedLayer;
    }

    public boolean isSelectedLayer(LayeredImageView.Layer layer) {
        // Identity comparison, which is also true for null while nothing is selected.
        return selectedLayer == layer;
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

}
