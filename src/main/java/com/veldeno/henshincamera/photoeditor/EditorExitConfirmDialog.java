/*
 * Dialog fragment that lists the editor_exit_confirm string array as choices. Tapping one posts an
 * EditorExitEvent with that row's index on the shared bus. How to respond is left to the
 * subscribers.
 */
package com.veldeno.henshincamera.photoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.event.EditorExitEvent;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class EditorExitConfirmDialog extends HenshinCameraFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(R.array.editor_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based row index, for example 0 for the first entry; a
                        // list-style AlertDialog dismisses itself after the tap.
                        eventBus.post(new EditorExitEvent(which));
                    }
                }).create();
    }
}
