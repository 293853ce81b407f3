/*
 * List row that shows one category's thumbnail, title and description. bind() fills the views and
 * remembers the category. A click on the container is delivered 200 ms later on the UI thread, and
 * it posts a selection event carrying that category and this view to the shared event bus. Fields
 * marked for injection are filled by the subclass before use.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.event.SelectCategoryEvent;
import com.veldeno.henshincamera.utils.CustomEventBus;
import com.veldeno.henshincamera.utils.VolleyUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.category)
public class CategoryView extends FrameLayout {

    /**
     * Last category passed to bind(); it stays null until then, so a click before binding posts an
     * event with a null category.
     */
    private Category binded;

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    VolleyUtils v;

    @Bean
    CustomEventBus eventBus;

    @ViewById
    NetworkImageView thumbnail;

    @ViewById
    TextView title;

    @ViewById
    TextView description;

    public CategoryView(Context context) {
        super(context);
    }

    @AfterInject
    void init() {
        // The row fills the list's width, and its height wraps the inflated content.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The child views must already be looked up, which happens when the layout is inflated; before
     * that, these field accesses fail.
     */
    public void bind(Category category) {
        binded = category;
        thumbnail.setImageUrl(api.relativePathToURL(category.thumbnailImagePath, category.thumbnailImageUrl), v.getDefaultImageLoader());
        title.setText(category.getLocalizedTitle());
        description.setText(category.getLocalizedDescription());
    }

    /**
     * The method name ties this handler to the category_container view, and the delay defers the
     * event by 200 ms.
     */
    @Click
    @UiThread(delay = 200)
    void categoryContainer() {
        eventBus.post(new SelectCategoryEvent(binded, this));
    }
}
