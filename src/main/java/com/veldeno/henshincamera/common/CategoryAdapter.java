/*
 * Adapter bean that lists Category values, building each row view with CategoryView_.build on the
 * given context and filling it by passing the whole Category to the view.
 */
package com.veldeno.henshincamera.common;

import android.content.Context;

import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.widget.CategoryView;
import com.veldeno.henshincamera.widget.CategoryView_;

import org.androidannotations.annotations.EBean;

@EBean
public class CategoryAdapter extends BaseAdapter<Category, CategoryView> {

    @Override
    protected CategoryView createView(Context context) {
        return CategoryView_.build(context);
    }

    @Override
    protected void bind(CategoryView view, Category category) {
        view.bind(category);
    }
}
