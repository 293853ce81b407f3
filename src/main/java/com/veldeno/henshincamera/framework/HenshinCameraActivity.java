package com.veldeno.henshincamera.framework;

import android.content.Intent;

import com.veldeno.henshincamera.utils.CustomEventBus;

import java.io.Serializable;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

/**
 * Base activity that injects the shared CustomEventBus bean and lets subclasses return a single
 * Serializable result to their caller.
 */
@EActivity
public abstract class HenshinCameraActivity extends BaseActivity {
    @Bean
    protected CustomEventBus eventBus;

    @OptionsItem(android.R.id.home)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts one extra in a RESULT_OK intent and finishes; the result is set before finish so the
     * caller receives it.
     */
    protected void returnResult(String key, Serializable value) {
        Intent data = new Intent().putExtra(key, value);
        setResult(RESULT_OK, data);
        finish();
    }
}
