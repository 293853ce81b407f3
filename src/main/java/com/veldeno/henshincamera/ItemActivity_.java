package com.veldeno.henshincamera;

import android.os.Bundle;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.utils.CustomEventBus_;

/**
 * Subclass of ItemActivity that fills its beans before the base onCreate, which handles the
 * henshincamera://item link.
 */
public final class ItemActivity_ extends ItemActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_();
        super.onCreate(savedInstanceState);
    }

    private void init_() {
        eventBus = CustomEventBus_.getInstance_(this);
        api = HenshinAPIS3_.getInstance_(this);
        itemDao = ItemDAO_.getInstance_(this);
    }
}
