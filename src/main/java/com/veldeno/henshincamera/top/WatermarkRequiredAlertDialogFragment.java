/*
 * Shows a locked notice: an alert dialog with a title, a message saying a watermark is required,
 * and a single OK button.
 */
package com.veldeno.henshincamera.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

public class WatermarkRequiredAlertDialogFragment extends HenshinCameraFragment {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no click listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.locked)
                .setMessage(R.string.watermark_required_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
