/*
 * Builds a purchase dialog from an inflated layout that holds a looping animation and a button
 * that opens a web article. Callers attach the cancel, purchase and trying listeners through the
 * setters. onCreateDialog reads those fields only while it builds the dialog, so the setters must
 * run before the dialog is created; a later call does not reach a dialog that already exists. The
 * neutral trying button is added only when the enableTry argument is true.
 */
package com.veldeno.henshincamera.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Eraser
 */
@EFragment
public class EraserPopup2 extends HenshinCameraFragment {

    /**
     * This comes from the fragment arguments. When it is false, the dialog has only the purchase
     * and cancel buttons.
     */
    @FragmentArg
    boolean enableTry = false;

    private DialogInterface.OnClickListener onCancelClickListener;
    private DialogInterface.OnClickListener onPurchaseClickListener;
    private DialogInterface.OnClickListener onTryingClickListener;

    public void setOnCancelClickListener(DialogInterface.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnPurchaseClickListener(DialogInterface.OnClickListener onPurchaseClickListener) {
        this.onPurchaseClickListener = onPurchaseClickListener;
    }

    public void setOnTryingClickListener(DialogInterface.OnClickListener onTryingClickListener) {
        this.onTryingClickListener = onTryingClickListener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The layout is inflated with no parent because AlertDialog.setView provides the container
        // that holds it.
        View content = View.inflate(getActivity(), R.layout.popup_eraser2, null);

        content.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is handed to whichever activity handles ACTION_VIEW for it.
                // startActivity throws if no such activity is installed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/henshin/article/eraser/"));
                startActivity(intent);
            }
        });

        // アニメーション
        ((AnimationDrawable) ((ImageView) content.findViewById(R.id.base)).getDrawable()).start();

        // The listeners are passed as they are when this runs. A listener still null at this point
        // is not picked up later.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(R.string.purchase, onPurchaseClickListener)
                .setNegativeButton(android.R.string.cancel, onCancelClickListener);

        if (enableTry) {
            builder.setNeutralButton(R.string.trying, onTryingClickListener);
        }

        return builder.create();
    }
}
