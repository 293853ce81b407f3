/*
 * Shows a confirmation dialog with the eraser reset message, a Yes button and a Cancel button. Yes
 * forwards to the registered Callback; Cancel has no listener, so it just closes the dialog.
 */
package com.veldeno.henshincamera.photoeditor.controller.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class EraserRestoreDialog extends HenshinCameraFragment {
    /**
     * Stays null until setCallback is called, and while it is null a Yes click does nothing.
     */
    private Callback callback;

    public interface Callback {
        void onOkClicked();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.eraser_reset_to_default)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The field is read when the click happens, not when the dialog is built, so a
                    // callback set after onCreateDialog still receives the click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onOkClicked();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
