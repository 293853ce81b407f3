/*
 * Typed accessors over the private "MyPrefs" SharedPreferences file. Reads go through the
 * endpoint() and showEraserPopup() fields. Writes go through edit(), whose field methods return
 * the same editor so calls can be chained. Keys equal the interface method names, and defaults are
 * "" for endpoint and true for showEraserPopup.
 */
package com.veldeno.henshincamera;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Shared preferences accessors.
 * 
 */
public final class MyPrefs_
    extends SharedPreferencesHelper
{


    public MyPrefs_(Context context) {
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Each call wraps the same preferences in a new editor.
     */
    public MyPrefsEditor_ edit() {
        return new MyPrefsEditor_(getSharedPreferences());
    }

    public static final class MyPrefsEditor_
        extends EditorHelper<MyPrefsEditor_>
    {


        MyPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<MyPrefsEditor_> endpoint() {
            return stringField("endpoint");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> showEraserPopup() {
            return booleanField("showEraserPopup");
        }

    }

    public StringPrefField endpoint() {
        // HenshinAPIS3 reads this with getOr, so its own default replaces this "" when the key is
        // unset.
        return stringField("endpoint", "");
    }

    public BooleanPrefField showEraserPopup() {
        // Mirrors the @DefaultBoolean(true) on the interface.
        return booleanField("showEraserPopup", true);
    }

}
