/*
 * Adds a text layer: init opens a text input dialog that reports back through Callback, a
 * non-empty entry becomes a new text layer that is then selected and ends the controller, and
 * cancelling just ends it.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.widget.Toast;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.EditorView;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;
import com.veldeno.henshincamera.photoeditor.controller.ui.TextInputDialogFragment;
import com.veldeno.henshincamera.photoeditor.controller.ui.TextInputDialogFragment_;

public class TextInputController extends PhotoEditorActivity.Controller implements TextInputDialogFragment.Callback {

    private final EditorView editorView;

    public TextInputController(PhotoEditorActivity activity) {
        super(activity);
        editorView = activity.getEditorView();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void init() {
        TextInputDialogFragment dialog = TextInputDialogFragment_.builder().build();
        dialog.setCallback(TextInputController.this);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onTextEntered(String text) {
        // An empty entry only shows an error toast and does not finish, so the controller stays
        // active.
        if (text.isEmpty()) {
            Toast.makeText(activity, R.string.text_input_error, Toast.LENGTH_SHORT).show();
        } else {
            // The new layer is selected so the next tool acts on it.
            Layer layer = editorView.newTextLayer(text, null);
            activity.selectLayer(layer);
            finish();
        }
    }

    @Override
    public void onCanceled() {
        finish();
    }
}
