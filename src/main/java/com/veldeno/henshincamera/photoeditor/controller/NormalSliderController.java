/*
 * Base for tools that edit one float of the selected layer with a slider. isEnabled rejects a
 * missing layer, init puts a slider fragment into the bottom toolbar starting from getValue, and
 * each slider change goes straight to setValue, so edits apply live and OK only finishes.
 * Subclasses supply the getter and setter plus the range and default the slider asks for.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.widget.Toast;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;
import com.veldeno.henshincamera.photoeditor.controller.ui.NormalSliderFragment;
import com.veldeno.henshincamera.photoeditor.controller.ui.NormalSliderFragment_;

/**
 * 通常のスライダーを用いるActionModeControllerの抽象クラス。
 */
public abstract class NormalSliderController extends ActionModeController implements NormalSliderFragment.SliderCallback {

    /**
     * 選択されたレイヤー。
     */
    protected final Layer layer;

    public NormalSliderController(PhotoEditorActivity activity) {
        super(activity);
        layer = activity.getSelectedLayer();
    }

    @Override
    public boolean isEnabled() {
        // レイヤーが選択されていなかったらトーストで通知
        if (layer == null) {
            Toast.makeText(activity, R.string.select_layer_first, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        super.init();
        // The fragment starts at the layer's current value, so the slider opens where the layer
        // already is.
        NormalSliderFragment fragment = NormalSliderFragment_.builder().initValue(getValue(activity, layer)).build();
        fragment.setController(NormalSliderController.this);
        activity.changeBottomToolbar(fragment);
    }

    @Override
    public void onSliderChange(float value) {
        setValue(layer, value);
    }

    @Override
    public void onOkClicked() {
        // Nothing is left to apply here, since each slider change already reached the layer.
        finish();
    }

    protected abstract float getValue(PhotoEditorActivity activity, Layer layer);

    protected abstract void setValue(Layer layer, float value);
}
