/*
 * Immutable event object that carries the banner item it was built with.
 */
package com.veldeno.henshincamera.event;

import com.veldeno.henshincamera.data.BannerItem;

public class BannerShowEvent {
    public final BannerItem banner;

    public BannerShowEvent(BannerItem banner) {
        this.banner = banner;
    }
}
