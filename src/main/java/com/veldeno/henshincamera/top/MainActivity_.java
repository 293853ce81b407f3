/*
 * Prepares MainActivity around its own onCreate. First prefs and the eventBus, api and itemDao
 * singletons are set and returnResult is read, then super.onCreate runs, then the main layout is
 * set. Setting any content view fires the notifier: onViewChanged binds tabs and main
 * synchronously, and init is queued on the main thread. Results with request code 1 go on to
 * onCategoryResult. IntentBuilder_ can start this screen from a Context, a framework fragment or a
 * support fragment, and the result returns to whichever one started it.
 */
package com.veldeno.henshincamera.top;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.MyPrefs_;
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
 * Subclass of MainActivity that injects prefs, beans and the returnResult extra, binds the tabs
 * and pager after each setContentView, and routes menu and activity results to the base class.
 */
public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    public static final String RETURN_RESULT_EXTRA = "returnResult";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ before init_ makes registerOnViewChangedListener
        // attach this activity to it. The global notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        // prefs is a new object for each activity instance, unlike the shared singletons below.
        prefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventBus = CustomEventBus_.getInstance_(this);
        api = HenshinAPIS3_.getInstance_(this);
        itemDao = ItemDAO_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A mismatched type throws ClassCastException at the assignment,
        // and a missing id gives null.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // onViewChanged runs synchronously here, so tabs and main are bound by the time
        // setContentView returns. The base init runs only later, from its posted task.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves tabs or main null. They are looked up before init
        // is queued, so init sees them bound.
        tabs = hasViews.internalFindViewById(R.id.tabs);
        main = hasViews.internalFindViewById(R.id.main);
        // init is overridden below to go through UiThreadExecutor, so it runs once the posted
        // work on the main looper runs.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        int id_ = item.getItemId();
        switch (id_) {
            // The up arrow behaves like Back. Other items fall through to the base class, and its
            // result is returned.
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
        if (extras_!= null) {
            // When the key is absent, returnResult keeps its current value.
            if (extras_.containsKey(RETURN_RESULT_EXTRA)) {
                returnResult = extras_.getBoolean(RETURN_RESULT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent re-reads returnResult. Absent keys leave the field unchanged.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. Only requestCode 1 is then routed to
        // onCategoryResult, and other codes stop after super.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onCategoryResult(resultCode, data);
                break;
        }
    }

    @Override
    void init() {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                // MainActivity_.super.init() targets the base method, not this override, so the
                // posted task does not post itself again.
                MainActivity_.super.init();
            }

        }, 0);
    }

    @Override
    protected void toast(final CharSequence text) {
        // Posted to the main thread through UiThreadExecutor, so a background thread can call it.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                MainActivity_.super.toast(text);
            }

        }, 0);
    }

    @Override
    protected void toast(final int resId) {
        // Posted like toast(CharSequence).
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                MainActivity_.super.toast(resId);
            }

        }, 0);
    }

    @Override
    protected void showProgress(final int resId) {
        // Posted so background work can show progress.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                MainActivity_.super.showProgress(resId);
            }

        }, 0);
    }

    @Override
    protected void hideProgress() {
        // Posted, so it runs after any earlier posted showProgress.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                MainActivity_.super.hideProgress();
            }

        }, 0);
    }

    /**
     * Builds the launch intent; returnResult is stored under the key injectExtras_ reads.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<MainActivity_.IntentBuilder_> {

        /**
         * At most one of these is set, depending on the constructor used. When both are null,
         * startForResult falls back to the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's activity, so the fragment must already be attached
            // when the builder is created.
            super(fragment.getActivity(), MainActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment, else the framework fragment, else the
            // Activity that is the context.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // Framework fragments take options only from Jelly Bean onward. Older versions
                    // start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity _activity = ((Activity) context);
                        // ActivityCompat passes lastOptions where the platform supports them and
                        // ignores them otherwise.
                        ActivityCompat.startActivityForResult(_activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public MainActivity_.IntentBuilder_ returnResult(boolean returnResult) {
            return super.extra(RETURN_RESULT_EXTRA, returnResult);
        }

    }

}
