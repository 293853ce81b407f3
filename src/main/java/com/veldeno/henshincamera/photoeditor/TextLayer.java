/*
 * Layer whose picture is a string drawn as shadowed filled text with a white stroke outline on
 * top. The shared paints and margin are read once from application resources. setText measures the
 * string, sizes the layer bounds to it plus a margin, records both draws into a Picture and then
 * refreshes the cache.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;

import com.veldeno.henshincamera.HenshinCameraApplication_;
import com.veldeno.henshincamera.R;

public final class TextLayer
        extends Layer {
    /**
     * Static and shared by every instance; the initializer needs the application instance to exist
     * when the class loads.
     */
    private static final Paint TEXT_BASE;
    private static final Paint TEXT_OUTLINE;
    private static final float USER_TEXT_MARGIN;

    static {
        TEXT_BASE = new Paint(Paint.ANTI_ALIAS_FLAG);
        TEXT_OUTLINE = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = HenshinCameraApplication_.getInstance().getResources();
        USER_TEXT_MARGIN = resources.getDimension(R.dimen.userTextMargin);
        TEXT_BASE.setTextSize(resources.getDimension(R.dimen.userTextSize));
        TEXT_BASE.setColor(resources.getColor(R.color.userTextColor));
        TEXT_BASE.setStyle(Paint.Style.FILL);
        TEXT_BASE.setShadowLayer(resources.getDimension(R.dimen.userTextShadowSize), resources.getDimension(R.dimen.userTextShadowX), resources.getDimension(R.dimen.userTextShadowY), resources.getColor(R.color.userTextShadowColor));
        TEXT_OUTLINE.setTextSize(resources.getDimension(R.dimen.userTextSize));
        TEXT_OUTLINE.setColor(Color.WHITE);
        TEXT_OUTLINE.setStyle(Paint.Style.STROKE);
        TEXT_OUTLINE.setStrokeWidth(resources.getDimension(R.dimen.userTextOutlineSize));
    }

    private String text;
    private Rect textBounds = new Rect();

    public String getText() {
        return this.text;
    }

    /**
     * text must be non-null because its length is read.
     */
    public void setText(String text) {
        this.text = text;
        TEXT_BASE.getTextBounds(text, 0, text.length(), this.textBounds);
        // Bounds from getTextBounds are relative to the baseline, e.g. left 2, top -30, right 102,
        // bottom 8; the offset gives 0,0,100,38, and an inset by -10 with a margin of 10 gives
        // -10,-10,110,48, so the picture is 120 by 58.
        this.bounds.set(this.textBounds);
        this.bounds.offset(-this.bounds.left, -this.bounds.top);
        this.bounds.inset(-USER_TEXT_MARGIN, -USER_TEXT_MARGIN);
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording((int) this.bounds.width(), (int) this.bounds.height());
        // x = -left puts the glyph's left edge at 0, and y = height - bottom equals -top; in the
        // example this is 38 - 8 = 30, which puts the glyph's top at 0.
        canvas.drawText(text, -this.textBounds.left, this.textBounds.height() - this.textBounds.bottom, TEXT_BASE);
        // The outline is drawn after the fill, so the stroke sits over it.
        canvas.drawText(text, -this.textBounds.left, this.textBounds.height() - this.textBounds.bottom, TEXT_OUTLINE);
        picture.endRecording();
        setPicture(picture);
        // setPicture comes first, so the cache calls work from the new recording.
        createCache();
        updateCache();
    }
}
