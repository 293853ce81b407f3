/*
 * Flips the selected layer in one step: isEnabled refuses with a toast when no layer is selected,
 * and init flips the layer and finishes at once, so no action mode or toolbar is kept open.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.widget.Toast;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;

public class FlipController extends PhotoEditorActivity.Controller {

    private final Layer layer;

    public FlipController(PhotoEditorActivity activity) {
        super(activity);
        layer = activity.getSelectedLayer();
    }

    @Override
    public boolean isEnabled() {
        if (layer == null) {
            Toast.makeText(activity, R.string.select_layer_first, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void init() {
        layer.flip();
        finish();
    }
}
