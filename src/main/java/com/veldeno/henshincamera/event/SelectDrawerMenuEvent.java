/*
 * Immutable event carrying one of the three drawer choices defined by the nested Item enum.
 */
package com.veldeno.henshincamera.event;

public class SelectDrawerMenuEvent {
    public final Item item;

    public SelectDrawerMenuEvent(Item item) {
        this.item = item;
    }

    public enum Item {
        CATEGORY_LIST, MY_ITEMS, RECENT_ITEMS,
    }
}
