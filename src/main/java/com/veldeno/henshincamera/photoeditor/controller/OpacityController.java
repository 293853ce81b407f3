/*
 * Slider tool for the selected layer's opacity, built on the shared slider base, which reads the
 * starting value through getValue and writes each slider change through setValue.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;

/**
 * 色の濃さを調節する機能のクラス。
 */
public class OpacityController extends NormalSliderController {

    public OpacityController(PhotoEditorActivity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.adjust_opacity);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    protected float getValue(PhotoEditorActivity activity, Layer layer) {
        return layer.opacity();
    }

    @Override
    protected void setValue(Layer layer, float value) {
        layer.opacity(value);
    }

    @Override
    public float getDefaultValue() {
        return Layer.DEFAULT_OPACITY;
    }

    @Override
    public float getMinValue() {
        // The lower bound is 0.1 rather than 0, so the slider cannot make the layer fully
        // transparent.
        return 0.1f;
    }

    @Override
    public float getMaxValue() {
        return 1;
    }
}
