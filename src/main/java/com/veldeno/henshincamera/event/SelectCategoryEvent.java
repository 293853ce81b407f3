/*
 * Immutable event pairing the selected category with the View it came from, so subscribers receive
 * both together.
 */
package com.veldeno.henshincamera.event;

import android.view.View;

import com.veldeno.henshincamera.data.Category;

public class SelectCategoryEvent {
    public final Category category;
    public final View view;

    public SelectCategoryEvent(Category category, View view) {
        this.category = category;
        this.view = view;
    }
}
