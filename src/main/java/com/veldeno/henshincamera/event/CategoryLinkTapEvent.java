/*
 * Immutable event object that carries the category it was built with, for its subscribers.
 */
package com.veldeno.henshincamera.event;

import com.veldeno.henshincamera.data.Category;

public class CategoryLinkTapEvent {
    public final Category category;

    public CategoryLinkTapEvent(Category category) {
        this.category = category;
    }
}
