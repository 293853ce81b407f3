/*
 * Slider tool for the selected layer's hue, built on the shared slider base, which reads the
 * starting value through getValue and sends every slider change to setValue, so the layer updates
 * while the slider moves.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;

/**
 * 色相を調節する機能のクラス。
 */
public class HueController extends NormalSliderController {

    public HueController(PhotoEditorActivity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The title is set before the base class builds the rest of the action mode.
        mode.setTitle(R.string.adjust_hue);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    protected float getValue(PhotoEditorActivity activity, Layer layer) {
        return layer.hue();
    }

    @Override
    protected void setValue(Layer layer, float value) {
        layer.hue(value);
    }

    @Override
    public float getDefaultValue() {
        return Layer.DEFAULT_HUE;
    }

    @Override
    public float getMinValue() {
        return 0;
    }

    @Override
    public float getMaxValue() {
        // The slider runs from 0 up to 2π, and values in between go to the layer unchanged.
        return (float) (Math.PI * 2);
    }
}
