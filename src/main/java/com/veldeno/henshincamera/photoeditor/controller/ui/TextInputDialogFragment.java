/*
 * Builds a single-line text prompt as an AlertDialog and reports the result through a Callback set
 * with setCallback. OK passes the EditText contents unchanged, including an empty string; the
 * cancel button calls onCanceled from its listener, while back or an outside tap reaches onCancel,
 * which calls it too.
 */
package com.veldeno.henshincamera.photoeditor.controller.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Asks for one line of text. OK hands the text to the callback as typed; cancel, back or a tap
 * outside calls onCanceled. The callback is not kept in the arguments.
 */
@EFragment
public class TextInputDialogFragment extends HenshinCameraFragment {
    /**
     * Held only in this field, so a fragment the system recreates starts with it null; it must be
     * set before a button is pressed.
     */
    private Callback callback;

    public interface Callback {
        void onTextEntered(String text);

        void onCanceled();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created for each dialog; its text is read only when OK is pressed.
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.text_input)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTextEntered(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCanceled();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by back or an outside tap; the cancel button goes through its own listener
        // instead, so onCanceled runs once per closing.
        callback.onCanceled();
    }
}
