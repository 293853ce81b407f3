/*
 * Adapter for the photo editor's bottom toolbar. Each ControllerConfig item gets a
 * BottomToolbarButton, created through its annotated subclass's build method. Binding hands the
 * config to the button, which shows its title and icon.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;

import com.veldeno.henshincamera.common.BaseAdapter;

import org.androidannotations.annotations.EBean;

@EBean
public class BottomToolbarAdapter extends BaseAdapter<BottomToolbarFragment.ControllerConfig, BottomToolbarButton> {
    @Override
    protected BottomToolbarButton createView(Context context) {
        return BottomToolbarButton_.build(context);
    }

    @Override
    protected void bind(BottomToolbarButton itemView, BottomToolbarFragment.ControllerConfig item) {
        itemView.bind(item);
    }
}
