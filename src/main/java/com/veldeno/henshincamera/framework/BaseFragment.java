/*
 * Abstract DialogFragment base offering the same toast and progress helpers as BaseActivity,
 * marked @UiThread, but taking its context from the hosting activity via getActivity(). A single
 * ProgressDialog is reused by showProgress, which updates the message and reshows it. hideProgress
 * dismisses the dialog and nulls the field, so the next call creates a new one. Because it extends
 * DialogFragment, subclasses can also act as dialogs.
 */
package com.veldeno.henshincamera.framework;

import android.app.ProgressDialog;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseFragment extends DialogFragment {
    private ProgressDialog dialog;

    @UiThread
    protected void toast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void toast(@StringRes int text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void showProgress(@StringRes int text) {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), null, getText(text), true, false);
        } else {
            dialog.setMessage(getText(text));
            dialog.show();
        }
    }

    @UiThread
    protected void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
