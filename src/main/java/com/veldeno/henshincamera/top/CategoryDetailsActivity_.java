/*
 * Extends CategoryDetailsActivity so that every dependency is in place before the base code runs.
 * onCreate installs its own notifier, then init_ fills eventBus, api and itemDao from their
 * singletons and reads the intent extras, all before super.onCreate. Only after that is the layout
 * set. Each setContentView fires the notifier, which calls back into onViewChanged, so init always
 * runs after both injection and inflation. The UI helpers are re-posted to the main thread, and
 * IntentBuilder_ writes extras under the same keys that injectExtras_ later reads.
 */
package com.veldeno.henshincamera.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CategoryDetailsActivity that injects beans and the id and returnResult extras, and
 * runs init after each setContentView.
 */
public final class CategoryDetailsActivity_ extends CategoryDetailsActivity implements HasViews, OnViewChangedListener {

    public static final String ID_EXTRA = "id";
    public static final String RETURN_RESULT_EXTRA = "returnResult";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener there
        // attaches this activity to onViewChangedNotifier_. The previous global notifier is put
        // back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already finds eventBus, api,
        // itemDao and the extras set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This still reaches onViewChanged after the global notifier is restored, because the
        // listener is held by onViewChangedNotifier_ itself.
        setContentView(R.layout.activity_category_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventBus = CustomEventBus_.getInstance_(this);
        api = HenshinAPIS3_.getInstance_(this);
        itemDao = ItemDAO_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A wrong target type fails with ClassCastException where the
        // result is assigned, and an id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call to any setContentView overload reruns init, once per call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoryDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new CategoryDetailsActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init is called directly here, on whichever thread set the content view.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        int id_ = item.getItemId();
        switch (id_) {
            // The up arrow acts as Back. Every other item goes to the base class, and its return
            // value is passed on.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An app link carries no extras, so id stays null and init reads the link instead.
        if (extras_!= null) {
            // The containsKey checks keep a field's current value when its key is absent, rather
            // than overwriting it with null or false.
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getString(ID_EXTRA);
            }
            if (extras_.containsKey(RETURN_RESULT_EXTRA)) {
                returnResult = extras_.getBoolean(RETURN_RESULT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that id and returnResult follow the new intent. Keys the new
        // intent lacks keep their old values.
        injectExtras_();
    }

    @Override
    protected void toast(final CharSequence text) {
        // An empty id with zero delay makes UiThreadExecutor post the task to the main handler.
        // Worker threads can therefore call this, and even a main-thread call runs later, not
        // inline.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CategoryDetailsActivity_.super.toast(text);
            }

        }, 0);
    }

    @Override
    protected void toast(final int resId) {
        // Posted to the main thread in the same way as toast(CharSequence).
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CategoryDetailsActivity_.super.toast(resId);
            }

        }, 0);
    }

    @Override
    protected void showProgress(final int resId) {
        // Posted like the toasts, so progress can be shown from a background task.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CategoryDetailsActivity_.super.showProgress(resId);
            }

        }, 0);
    }

    @Override
    protected void hideProgress() {
        // Also posted, so a hide queued after a show runs after it, in posting order.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CategoryDetailsActivity_.super.hideProgress();
            }

        }, 0);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CategoryDetailsActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, CategoryDetailsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an Activity context, the result comes back to that Activity's onActivityResult
            // under requestCode. Any options set on the builder go along as lastOptions.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A non-Activity context cannot receive a result.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public CategoryDetailsActivity_.IntentBuilder_ id(String id) {
            // Stored under ID_EXTRA, which is the key injectExtras_ reads back into id.
            return super.extra(ID_EXTRA, id);
        }

        public CategoryDetailsActivity_.IntentBuilder_ returnResult(boolean returnResult) {
            return super.extra(RETURN_RESULT_EXTRA, returnResult);
        }

    }

}
