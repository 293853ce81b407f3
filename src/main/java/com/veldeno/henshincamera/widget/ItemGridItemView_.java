/*
 * Subclass whose constructor supplies the parent's injected helpers. Through build(), it inflates
 * the grid item layout once and looks up its four child views. It moves the favorite lookup onto a
 * background executor and sends the resulting show or hide back to the UI thread, so the parent's
 * logic runs with the threading its annotations declare.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.utils.LocationUtils_;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemGridItemView_
    extends ItemGridItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate(), so the layout is inflated and the views looked up only
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItemGridItemView_(Context context) {
        super(context);
        init_();
    }

    public static ItemGridItemView build(Context context) {
        ItemGridItemView_ instance = new ItemGridItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration below attaches to this view's notifier, which is current only between
        // the two replaceNotifier calls.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = HenshinAPIS3_.getInstance_(getContext());
        v = VolleyUtils_.getInstance_(getContext());
        dao = ItemDAO_.getInstance_(getContext());
        locationUtils = LocationUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from notifyViewChanged() after inflation; before that, these fields stay null and
        // bind() would fail.
        thumbnail = ((NetworkImageView) hasViews.internalFindViewById(R.id.thumbnail));
        selectedOverlay = hasViews.internalFindViewById(R.id.selected_overlay);
        favorited = hasViews.internalFindViewById(R.id.favorited);
        locked = hasViews.internalFindViewById(R.id.locked);
    }

    @Override
    void showFavorited() {
        // Queues the parent's body on the UI thread with no delay, so it can be called from the
        // background lookup.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ItemGridItemView_.super.showFavorited();
            }
        }, 0);
    }

    @Override
    void hideFavorited() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ItemGridItemView_.super.hideFavorited();
            }
        }, 0);
    }

    @Override
    void checkFavorited(final Item item) {
        // Tasks share the serial "checkFavorited", so each waits for the one before it; item is
        // final so the task can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "checkFavorited") {


            @Override
            public void execute() {
                try {
                    ItemGridItemView_.super.checkFavorited(item);
                } catch (Throwable e) {
                    // Any throwable from the lookup goes to the default uncaught-exception handler
                    // instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
