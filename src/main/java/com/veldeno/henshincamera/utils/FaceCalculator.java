/*
 * Computes the Matrix that places an item image so that its face area lands on a detected face in
 * the camera view. setItem stores the item's face center, face size and offset in item-image
 * pixels. One of the setFace overloads stores the detected face as a rectangle in view
 * coordinates, and calcMatrix then combines both. The camera overload reads the front-camera flag,
 * display orientation and view size at the moment it is called, so those setters must run first.
 */
package com.veldeno.henshincamera.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.FaceDetector;

import com.veldeno.henshincamera.data.Item;

import org.androidannotations.annotations.EBean;

@EBean
public class FaceCalculator {
    /**
     * Detected face rectangle in view coordinates, written by setFace and read by calcMatrix.
     */
    private final RectF faceRect = new RectF();
    private final Matrix faceMatrix = new Matrix();
    /**
     * Item face center (sx, sy) and size (sw, sh) in pixels of the full item image. The item
     * fields are fractions, so center.x 0.5 on a 400-pixel-wide image gives sx 200.
     */
    private float sx, sy, sw, sh;
    /**
     * Offset applied to the item before placement, also in item-image pixels.
     */
    private float tx, ty;
    private boolean scaleProportionally;
    private boolean useFrontCamera;
    private int displayOrientation;
    private float viewWidth, viewHeight;

    /**
     * Set {@link Item} for drawing.
     */
    public void setItem(Item item) {
        // Set status of face.
        sx = item.face.center.x * item.images.full.size.width;
        sy = item.face.center.y * item.images.full.size.height;
        sw = item.face.size.width * item.images.full.size.width;
        sh = item.face.size.height * item.images.full.size.height;

        // Set translation.
        tx = item.translation.x * item.images.full.size.width;
        ty = item.translation.y * item.images.full.size.height;

        scaleProportionally = item.scaleProportionally;
    }

    /**
     * Set face that detected by {@link android.hardware.Camera} for drawing.
     */
    public void setFace(Camera.Face face) {
        // Camera.Face.rect uses the camera's fixed -1000..1000 coordinate space, which the matrix
        // below maps onto the view.
        faceRect.set(face.rect);

        // Mirror horizontally if front camera.
        faceMatrix.setScale(useFrontCamera ? -1 : 1, 1);
        faceMatrix.postRotate(displayOrientation);
        // Post operations apply in call order: mirror, rotate by the display orientation, scale
        // the 2000-unit span to the view size, then move the origin to the view center. With
        // viewWidth 1080, x -1000 ends at 0 and x 1000 ends at 1080.
        faceMatrix.postScale(viewWidth / 2000, viewHeight / 2000);
        faceMatrix.postTranslate(viewWidth * 0.5f, viewHeight * 0.5f);
        faceMatrix.mapRect(faceRect);
    }

    /**
     * Set face that detected by Android's {@link android.media.FaceDetector} for drawing.
     */
    public void setFace(FaceDetector.Face face) {
        // Make a square around the mid point of the eyes.
        float r = face.eyesDistance();
        PointF pt = new PointF();
        face.getMidPoint(pt);
        // For example, an eyes distance of 50 at midpoint (200, 300) gives the square (150,
        // 250)-(250, 350).
        faceRect.set(pt.x - r, pt.y - r, pt.x + r, pt.y + r);
    }

    public void calcMatrix(Matrix itemTransformMatrix) {
        float dx = faceRect.centerX();
        float dy = faceRect.centerY();
        float dw = faceRect.width();
        float dh = faceRect.height();

        // Ratio of detected face size to item face size. A 100-pixel detected width over a
        // 200-pixel item face gives 0.5.
        float scaleW = dw / sw;
        float scaleH = dh / sh;

        if (scaleProportionally) {
            // Using the larger ratio on both axes keeps the item's aspect, and the item face then
            // covers the detected face in both directions.
            float scaleMax = Math.max(scaleW, scaleH);
            scaleW = scaleMax;
            scaleH = scaleMax;
        }

        // The item face center is first moved onto the detected face center, then scaled about
        // that point so the point stays fixed. preTranslate puts the item's own offset before all
        // of this, so the offset is scaled along with the item.
        itemTransformMatrix.setTranslate(dx - sx, dy - sy);
        itemTransformMatrix.postScale(scaleW, scaleH, dx, dy);
        itemTransformMatrix.preTranslate(tx, ty);
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }
}
