/*
 * Subclass that does the wiring the parent's annotations ask for. Its constructor fills the
 * injected helpers and runs init(). build() then inflates the category layout into this view,
 * looks up the child views and hooks the container's click. Creating it with the constructor alone
 * leaves the child views null until onFinishInflate() runs. Clicks reach categoryContainer(),
 * which runs the parent's event posting on the UI thread after 200 ms.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryView_
    extends CategoryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate(), so the layout is inflated and the listeners notified
     * only once however often that method is called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoryView_(Context context) {
        super(context);
        init_();
    }

    public static CategoryView build(Context context) {
        CategoryView_ instance = new CategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.category, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current so that the listener registration below attaches to
        // it; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = HenshinAPIS3_.getInstance_(getContext());
        v = VolleyUtils_.getInstance_(getContext());
        eventBus = CustomEventBus_.getInstance_(getContext());
        // Runs only after the helpers are assigned; it sets the layout params.
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from notifyViewChanged() right after inflation, filling the fields the parent's
        // bind() needs.
        thumbnail = ((NetworkImageView) hasViews.internalFindViewById(R.id.thumbnail));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        View view_category_container = hasViews.internalFindViewById(R.id.category_container);
        // If the layout has no category_container, no click handler is set and no selection event
        // is ever posted.
        if (view_category_container != null) {
            view_category_container.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CategoryView_.this.categoryContainer();
                }
            });
        }
    }

    @Override
    void categoryContainer() {
        // Queues the parent's body on the UI thread with a 200 ms delay instead of running it
        // inside the click.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryView_.super.categoryContainer();
            }
        }, 200);
    }

}
