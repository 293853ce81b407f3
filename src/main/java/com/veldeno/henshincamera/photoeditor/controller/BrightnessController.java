/*
 * Slider controller that reads and writes a layer's brightness, titles its action mode before
 * deferring to the parent, and limits values to the range -0.8 to 0.8 with
 * Layer.DEFAULT_BRIGHTNESS as the default.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;

public class BrightnessController extends NormalSliderController {

    public BrightnessController(PhotoEditorActivity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.adjust_brightness);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    protected float getValue(PhotoEditorActivity activity, Layer layer) {
        return layer.brightness();
    }

    @Override
    protected void setValue(Layer layer, float value) {
        layer.brightness(value);
    }

    @Override
    public float getDefaultValue() {
        return Layer.DEFAULT_BRIGHTNESS;
    }

    @Override
    public float getMinValue() {
        // The range is symmetric, so on a linear slider 0 is at its midpoint.
        return -0.8f;
    }

    @Override
    public float getMaxValue() {
        return 0.8f;
    }
}
