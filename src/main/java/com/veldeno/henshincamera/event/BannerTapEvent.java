/*
 * Immutable event object that carries the banner item it was built with.
 */
package com.veldeno.henshincamera.event;

import com.veldeno.henshincamera.data.BannerItem;

public class BannerTapEvent {
    public final BannerItem banner;

    public BannerTapEvent(BannerItem banner) {
        this.banner = banner;
    }
}
