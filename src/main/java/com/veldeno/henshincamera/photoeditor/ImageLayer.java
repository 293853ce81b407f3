/*
 * Layer backed by a user-supplied bitmap, optionally tied to an Item so EditorView can scale it
 * around that item's face. setImage turns the bitmap into a recorded picture and a fresh cache of
 * the same size. shurink bakes a shrinking transform into the pixels, so later edits work on a
 * smaller bitmap.
 */
package com.veldeno.henshincamera.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.veldeno.henshincamera.data.Item;

public class ImageLayer extends Layer {

    private static final Paint SRC = new Paint();

    static {
        // SRC copies pixels with their alpha instead of blending them with what is underneath.
        SRC.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private Item relatedItem;

    /**
     * The original not filtered image that a user set.
     */
    private Bitmap image;

    public void setImage(final Bitmap image) {
        this.image = image;

        // Bounds take the bitmap size, so the cache created next matches it; image must not be
        // null.
        int w = image.getWidth(), h = image.getHeight();

        // Update bounds.
        bounds.set(0, 0, w, h);

        // Create a picture.
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(w, h);
        canvas.drawBitmap(image, 0, 0, SRC);
        picture.endRecording();

        setPicture(picture);

        // Update cache.
        createCache();
        updateCache();
    }

    public void setRelatedItem(final Item item) {
        relatedItem = item;
    }

    public Item getRelatedItem() {
        return relatedItem;
    }

    public boolean isRelatedWithItem() {
        return relatedItem != null;
    }

    /**
     * Bake the current transformation into the image when it makes the layer smaller.
     */
    public void shurink() {
        if (image != null) {
            RectF r = new RectF();
            matrix.mapRect(r, bounds);

            // Compares the area of the transformed bounding box with the untransformed one; a pure
            // rotation never qualifies because its bounding box is at least as large.
            float s1 = r.width() * r.height();
            float s2 = bounds.width() * bounds.height();

            if (s1 < s2) {
                // Set image.
                Bitmap img = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                setImage(img);

                // Set mask.
                Bitmap mask = getMask();
                if (mask != null) {
                    // The old mask is transformed the same way, then stretched into a fresh mask
                    // sized to a quarter of the new bounds.
                    Bitmap newMask = Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), matrix, true);
                    // A new mask sized to the new bounds takes the transformed one.
                    initMask();
                    Canvas canvas = new Canvas(getMask());
                    canvas.drawBitmap(newMask, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), SRC);
                }
                // Redrawn again because setImage rendered the cache before the new mask existed.
                updateCache();

                // Scale and rotation now live in the pixels, so only the old bounding box's offset
                // remains, keeping the layer where it was on screen.
                matrix.setTranslate(r.left, r.top);
            }
        }
    }
}
