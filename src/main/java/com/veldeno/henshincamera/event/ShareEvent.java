/*
 * Immutable event wrapping the Intent passed to its constructor as shareIntent.
 */
package com.veldeno.henshincamera.event;

import android.content.Intent;

public class ShareEvent {
    public final Intent shareIntent;

    public ShareEvent(Intent target) {
        this.shareIntent = target;
    }
}
