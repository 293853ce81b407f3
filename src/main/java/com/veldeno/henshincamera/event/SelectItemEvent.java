/*
 * Immutable event carrying the data Item passed to its constructor.
 */
package com.veldeno.henshincamera.event;

import com.veldeno.henshincamera.data.Item;

public class SelectItemEvent {
    public final Item item;

    public SelectItemEvent(Item item) {
        this.item = item;
    }
}
