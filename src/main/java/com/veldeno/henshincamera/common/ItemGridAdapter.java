/*
 * Grid adapter for Item values: each cell is an ItemGridItemView built with the injected root
 * context, and it is filled from its Item alone.
 */
package com.veldeno.henshincamera.common;

import android.content.Context;

import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.widget.ItemGridItemView;
import com.veldeno.henshincamera.widget.ItemGridItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ItemGridAdapter extends BaseListAdapter<Item, ItemGridItemView> {

    @RootContext
    Context context;

    @Override
    protected ItemGridItemView createView() {
        return ItemGridItemView_.build(context);
    }

    @Override
    protected void bind(ItemGridItemView view, Item item, int position) {
        // The position argument is ignored; the view renders only from the item.
        view.bind(item);
    }
}
