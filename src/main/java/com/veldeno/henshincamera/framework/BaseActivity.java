/*
 * Abstract activity base that gives subclasses toast and progress-dialog helpers, each marked
 * @UiThread so AndroidAnnotations runs it on the main thread. One ProgressDialog is kept in a
 * field. showProgress creates it on first use and afterwards only swaps the message and shows it
 * again. hideProgress dismisses it and clears the field, so the next showProgress builds a fresh
 * dialog.
 */
package com.veldeno.henshincamera.framework;

import android.app.ProgressDialog;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseActivity extends ActionBarActivity {
    private ProgressDialog dialog;

    @UiThread
    protected void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void toast(@StringRes int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void showProgress(@StringRes int text) {
        if (dialog == null) {
            // The dialog has no title, is indeterminate and cannot be cancelled by the user, so
            // only hideProgress removes it.
            dialog = ProgressDialog.show(this, null, getText(text), true, false);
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
