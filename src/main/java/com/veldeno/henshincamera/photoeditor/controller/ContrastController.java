/*
 * Slider controller that reads and writes a layer's contrast, titles its action mode before
 * deferring to the parent, and limits values to the range 0.5 to 2 with Layer.DEFAULT_CONTRAST as
 * the default.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;

public class ContrastController extends NormalSliderController {

    public ContrastController(PhotoEditorActivity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.adjust_contrast);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    protected float getValue(PhotoEditorActivity activity, Layer layer) {
        return layer.contrast();
    }

    @Override
    protected void setValue(Layer layer, float value) {
        layer.contrast(value);
    }

    @Override
    public float getDefaultValue() {
        return Layer.DEFAULT_CONTRAST;
    }

    @Override
    public float getMinValue() {
        // The range is not centred on 1: on a linear slider, 1 is (1 - 0.5) / (2 - 0.5) = one
        // third of the way from the minimum.
        return 0.5f;
    }

    @Override
    public float getMaxValue() {
        return 2f;
    }
}
