/*
 * Declares two preferences: an endpoint string with no declared default, and showEraserPopup,
 * which defaults to true.
 */
package com.veldeno.henshincamera;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface MyPrefs {

    String endpoint();

    @DefaultBoolean(true)
    boolean showEraserPopup();

}
