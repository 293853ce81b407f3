package com.veldeno.henshincamera;

import android.os.Bundle;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.utils.CustomEventBus_;

/**
 * Subclass of OldUriActivity that fills its beans before the base onCreate, which turns an old
 * ?path= link into the new one.
 */
public final class OldUriActivity_ extends OldUriActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_();
        super.onCreate(savedInstanceState);
    }

    private void init_() {
        eventBus = CustomEventBus_.getInstance_(this);
        api = HenshinAPIS3_.getInstance_(this);
    }
}
