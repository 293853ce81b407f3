package com.veldeno.henshincamera.common;

import android.content.Context;

public final class ItemGridAdapter_
    extends ItemGridAdapter
{

    private Context context_;

    private ItemGridAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call, each building its views from the given context.
     */
    public static ItemGridAdapter_ getInstance_(Context context) {
        return new ItemGridAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
