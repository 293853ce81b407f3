/*
 * Builds the locked-item dialog from the lat, lon and name arguments, and its OK button hands the
 * point to whichever app handles geo URIs.
 */
package com.veldeno.henshincamera.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Tells that the item unlocks at the named place, and offers to show that place on a map.
 */
@EFragment
public class LocationItemAlertDialogFragment extends HenshinCameraFragment {
    /**
     * AndroidAnnotations fills lat, lon and name from the fragment's arguments during onCreate,
     * which runs before onCreateDialog.
     */
    @FragmentArg
    double lat;

    @FragmentArg
    double lon;

    @FragmentArg
    String name;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.locked)
                .setMessage(getString(R.string.location_item_message, name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, lat 35.5, lon 139.25 and name "Tower A" give
                        // geo:35.5,139.25?q=35.5,139.25(Tower%20A). Encoding the name keeps spaces
                        // or parentheses in it from breaking the query.
                        String point = lat + "," + lon;
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(name) + ")")));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
