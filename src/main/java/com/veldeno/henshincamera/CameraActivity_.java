/*
 * Extends CameraActivity and sets everything up in a fixed order. onCreate installs this
 * activity's own notifier, fills the bean fields and the item extra, runs the base onCreate,
 * restores the previous notifier, and only then sets the layout. Setting the layout calls
 * onViewChanged, which binds the view fields and buttons and then runs the three view-dependent
 * init methods. Menu choices and the gallery result go to base-class methods, and the UI feedback
 * methods are posted to the UI thread. IntentBuilder_ starts the activity from a support fragment,
 * a framework fragment or a plain context.
 */
package com.veldeno.henshincamera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.FaceCalculator_;
import com.veldeno.henshincamera.utils.ImageUtils_;
import com.veldeno.henshincamera.widget.CameraView;
import com.veldeno.henshincamera.widget.EditorView;
import com.veldeno.henshincamera.widget.ItemOverlayView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CameraActivity that injects beans and the item extra, binds views and clicks after
 * each setContentView, and routes the options menu and the gallery result to the base class.
 */
public final class CameraActivity_ extends CameraActivity implements HasViews, OnViewChangedListener {

    /**
     * Key that IntentBuilder_.item writes the Item under and injectExtras_ reads it from; both
     * must use this one constant.
     */
    public static final String ITEM_EXTRA = "item";
    /**
     * Each activity has its own notifier. The listeners registered while it is installed are told
     * each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans and extras are set before the base onCreate so it can use them. The layout is set
     * last, so onViewChanged runs only after the base onCreate has finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, init_ registers this activity and the gesture
        // detector bean on it, so both are told when the content view is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was installed before, so later registerOnViewChangedListener
        // calls elsewhere no longer reach this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which calls notifyViewChanged and so onViewChanged.
        setContentView(R.layout.activity_camera);
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, because its first step
     * registers on whichever notifier is current.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventBus = CustomEventBus_.getInstance_(this);
        api = HenshinAPIS3_.getInstance_(this);
        cameraGestureDetector = CameraActivityGestureDetector_.getInstance_(this);
        imageUtils = ImageUtils_.getInstance_(this);
        faceCalculator = FaceCalculator_.getInstance_(this);
        // Reads the item extra after the beans are in place.
        injectExtras_();
    }

    /**
     * Every setContentView variant ends by notifying, whichever form is used. Calling any of them
     * again rebinds all view fields and reruns initActionBar, loadItemImage and initCamera.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * The context, framework fragment or support fragment given here decides how startForResult
     * launches the activity.
     */
    public static CameraActivity_.IntentBuilder_ intent(Context context) {
        return new CameraActivity_.IntentBuilder_(context);
    }

    public static CameraActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CameraActivity_.IntentBuilder_(fragment);
    }

    public static CameraActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new CameraActivity_.IntentBuilder_(fragment);
    }

    /**
     * Searches the activity's window. The cast is unchecked, so a view of another type fails with
     * ClassCastException where the result is assigned, not here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Called with this activity after each content view change. An id that is missing from the
     * layout leaves its field null and gets no click listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        camera = ((CameraView) hasViews.internalFindViewById(R.id.camera));
        // The overlay carries the id the gesture detector binds its touches to.
        itemOverlay = ((ItemOverlayView) hasViews.internalFindViewById(R.id.item_overlay));
        editor = ((EditorView) hasViews.internalFindViewById(R.id.editor));
        // Both face buttons call the same toggleButton method, which is passed the clicked view.
        btnFaceOn = hasViews.internalFindViewById(R.id.btnFaceOn);
        btnFaceOff = hasViews.internalFindViewById(R.id.btnFaceOff);
        // These two views are needed only for their click listeners, so they are kept as locals
        // rather than fields.
        View view_btnLoadGallery = hasViews.internalFindViewById(R.id.btnLoadGallery);
        View view_btnShutter = hasViews.internalFindViewById(R.id.btnShutter);
        if (btnFaceOn != null) {
            btnFaceOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraActivity_.this.toggleButton(view);
                }
            });
        }
        if (btnFaceOff != null) {
            btnFaceOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraActivity_.this.toggleButton(view);
                }
            });
        }
        if (view_btnLoadGallery != null) {
            view_btnLoadGallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraActivity_.this.btnLoadGallery();
                }
            });
        }
        if (view_btnShutter != null) {
            view_btnShutter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraActivity_.this.btnShutter();
                }
            });
        }
        // The @AfterViews methods run in declaration order, after every view field is bound.
        initActionBar();
        loadItemImage();
        initCamera();
    }

    /**
     * Inflates the camera menu before calling the base method, so its items already exist when the
     * base runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.camera, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for home and switch-camera; any other id returns the base class's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        int id_ = item.getItemId();
        switch (id_) {
            // The action bar home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_switch_camera:
                menuSwitchCamera();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * Without extras, or without the key, item keeps its earlier value. The cast fails if
     * something other than an Item is stored under the key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // The field is overwritten only when the key is present.
        if (extras_!= null) {
            if (extras_.containsKey(ITEM_EXTRA)) {
                item = ((Item) extras_.getSerializable(ITEM_EXTRA));
            }
        }
    }

    /**
     * Re-reads the extra whenever the intent is replaced, so item always follows getIntent().
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The base handling runs first for every code. Only request code 1 is then passed on, with its
     * result code and data, to loadGalleryResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                loadGalleryResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // Posted to the UI thread with zero delay so these methods can be called from background
        // threads.
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CameraActivity_.super.toast(text);
            }

        }, 0);
    }

    /**
     * Posted the same way as toast(CharSequence), so a background task may call it.
     */
    @Override
    protected void toast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CameraActivity_.super.toast(resId);
            }

        }, 0);
    }

    /**
     * Posted the same way, so background work can show and hide progress without touching views
     * off the UI thread.
     */
    @Override
    protected void showProgress(final int resId) {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CameraActivity_.super.showProgress(resId);
            }

        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable(){

            public void run() {
                CameraActivity_.super.hideProgress();
            }

        }, 0);
    }

    /**
     * Builds the launch intent; item is stored under the key injectExtras_ reads.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<CameraActivity_.IntentBuilder_> {

        /**
         * The constructor used sets at most one of these. If both are null, the builder launches
         * from its context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CameraActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context, so the fragment must already be attached
         * when the builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CameraActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CameraActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an Activity context.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // The fragment call that takes an options bundle exists only from API 16.
                    // Below that, lastOptions is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity _activity = ((Activity) context);
                        // ActivityCompat passes lastOptions on where the platform supports it.
                        ActivityCompat.startActivityForResult(_activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so a plain start is
                        // used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Every branch returns this, wrapping the builder's context for follow-up calls after
            // the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the Item as a Serializable extra and returns this builder for chaining.
         */
        public CameraActivity_.IntentBuilder_ item(Item item) {
            return super.extra(ITEM_EXTRA, item);
        }

    }

}
