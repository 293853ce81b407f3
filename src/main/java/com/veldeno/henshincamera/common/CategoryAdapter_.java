/*
 * Concrete CategoryAdapter that keeps the context it is given; each getInstance_ call returns a
 * new, separate adapter, and rebind only swaps that stored context.
 */
package com.veldeno.henshincamera.common;

import android.content.Context;

public final class CategoryAdapter_
    extends CategoryAdapter
{

    private Context context_;

    private CategoryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CategoryAdapter_ getInstance_(Context context) {
        return new CategoryAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
