/*
 * Adds dependency setup, intent extras, saved state, view binding, menu handling, result dispatch
 * and main-thread wrappers on top of PhotoEditorActivity. onCreate installs its own notifier, runs
 * init_ to fill fields before super.onCreate, puts the previous notifier back, and then sets the
 * layout. Setting content fires the notifier, which calls onViewChanged to look up views, attach
 * the editor touch listener and run initViews. IntentBuilder_ puts config and customShareText
 * extras on the launching intent and starts it from a support fragment, a framework fragment or a
 * context.
 */
package com.veldeno.henshincamera.photoeditor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldeno.henshincamera.MyPrefs_;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.ImageUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoEditorActivity_ extends PhotoEditorActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys; CONFIG_EXTRA and CUSTOM_SHARE_TEXT_EXTRA match the literal keys that
     * IntentBuilder_ writes and injectExtras_ reads.
     */
    public static final String ITEM_EXTRA = "item";
    public static final String CUSTOM_SHARE_TEXT_EXTRA = "customShareText";
    public static final String CONFIG_EXTRA = "config";
    /**
     * Collects the listener registered in init_; only setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registerOnViewChangedListener call in init_ goes to whichever notifier is
        // current, so swapping one in here makes it land on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so prefs, singletons, extras and the restored payload
        // and productId are already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, so view fields and initViews are only in
        // place after this line.
        setContentView(R.layout.activity_photoeditor);
    }

    /**
     * Fills fields from preferences, resources and the event bus, API and image helper singletons,
     * then from intent extras and saved state, in that order.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        shareText = resources_.getString(R.string.share_text);
        userTextSize = resources_.getDimension(R.dimen.userTextSize);
        eventBus = CustomEventBus_.getInstance_(this);
        api = HenshinAPIS3_.getInstance_(this);
        imageUtils = ImageUtils_.getInstance_(this);
        eventBus = CustomEventBus_.getInstance_(this);
        // Both steps skip absent keys, so fields without an extra or saved value keep their
        // defaults.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires the notifier, so view fields are looked up again
        // whenever the content is replaced.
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

    /**
     * Each overload picks the builder constructor that lets startForResult deliver the result to
     * that caller.
     */
    public static PhotoEditorActivity_.IntentBuilder_ intent(Context context) {
        return new PhotoEditorActivity_.IntentBuilder_(context);
    }

    public static PhotoEditorActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PhotoEditorActivity_.IntentBuilder_(fragment);
    }

    public static PhotoEditorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new PhotoEditorActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer));
        bottomToolbar = hasViews.internalFindViewById(R.id.bottomToolbar);
        editorView = ((EditorView) hasViews.internalFindViewById(R.id.editorView));
        layerList = ((LayerListView) hasViews.internalFindViewById(R.id.layerList));
        controllerView = ((FrameLayout) hasViews.internalFindViewById(R.id.controllerView));
        if (editorView != null) {
            editorView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The parent's editorView(MotionEvent) decides whether the touch is consumed.
                    return PhotoEditorActivity_.this.editorView(motionEvent);
                }
            });
        }
        this.initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        int id_ = item.getItemId();
        switch (id_) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_save:
                menuSave();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * Only config and customShareText are read; a missing bundle or key leaves the field
     * unchanged, and a config of another Serializable type throws ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CONFIG_EXTRA)) {
                config = ((PhotoEditorActivity.Config) extras_.getSerializable(CONFIG_EXTRA));
            }
            if (extras_.containsKey(CUSTOM_SHARE_TEXT_EXTRA)) {
                customShareText = extras_.getString(CUSTOM_SHARE_TEXT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent's extras overwrite config and customShareText; keys it lacks keep
        // the values from the earlier intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("payload", payload);
        outState.putString("productId", productId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            payload = savedInstanceState.getString("payload");
            productId = savedInstanceState.getString("productId");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // With no data or no extras an empty bundle is used, so item is null and
                // onAddItemResult still runs with the result code; request code 2 gets the raw
                // intent, and other codes stop after the parent's handler.
                Bundle extras = ((data != null) && (data.getExtras() != null))?data.getExtras():new Bundle();
                Item item = (Item)extras.getSerializable("item");
                onAddItemResult(resultCode, item);
                break;
            case 2:
                purchaseResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // This and the next three overrides post the parent's method to the UI thread through
        // UiThreadExecutor with zero delay, so the UI work runs on the main thread wherever the
        // call comes from.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                PhotoEditorActivity_.super.toast(text);
            }

        }, 0);
    }

    @Override
    protected void toast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                PhotoEditorActivity_.super.toast(resId);
            }

        }, 0);
    }

    @Override
    protected void showProgress(final int resId) {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                PhotoEditorActivity_.super.showProgress(resId);
            }

        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                PhotoEditorActivity_.super.hideProgress();
            }

        }, 0);
    }

    /**
     * At most one of fragment and fragmentSupport is set, chosen by the constructor used.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<PhotoEditorActivity_.IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PhotoEditorActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached so getActivity returns the activity used as context.
            super(fragment.getActivity(), PhotoEditorActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PhotoEditorActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity _activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(_activity, intent, requestCode, lastOptions);
                    } else {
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

        /**
         * Both setters store their value under the literal key that injectExtras_ reads.
         */
        public PhotoEditorActivity_.IntentBuilder_ config(PhotoEditorActivity.Config config) {
            return super.extra("config", config);
        }

        public PhotoEditorActivity_.IntentBuilder_ customShareText(String customShareText) {
            return super.extra("customShareText", customShareText);
        }

    }

}
