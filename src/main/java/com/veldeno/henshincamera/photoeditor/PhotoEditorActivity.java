/*
 * Hosts the photo editor: on startup it turns the Config extra into image layers in the
 * EditorView, loads an optional watermark, and keeps the drawer's layer list in step with the
 * selected layer. Tools arrive as Controller objects through bottom-toolbar click events; the
 * running one sees editor touches first and hands control back through finishController, which
 * restores the standard toolbar. Saving renders the final bitmap, writes it as JPEG and opens a
 * share picker. Once billing is enabled the connection may trigger the eraser popup and drives
 * purchases, whose product id and payload survive recreation so the store's reply can be checked
 * against them.
 */
package com.veldeno.henshincamera.photoeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.veldeno.henshincamera.MyPrefs_;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.event.EditorExitEvent;
import com.veldeno.henshincamera.event.MoreHenshinEvent;
import com.veldeno.henshincamera.event.OpenLayerListEvent;
import com.veldeno.henshincamera.event.SaveEvent;
import com.veldeno.henshincamera.event.ShareEvent;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;
import com.veldeno.henshincamera.photoeditor.controller.EraserController;
import com.veldeno.henshincamera.popup.EraserPopup2;
import com.veldeno.henshincamera.popup.EraserPopup2_;
import com.veldeno.henshincamera.utils.ImageUtils;
import com.veldeno.inappbilling.InAppBillingHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;

/**
 * Photo editor: the layers of the Config in an EditorView, the layer list in the drawer, the
 * bottom toolbar of controllers, save and share.
 */
@EActivity(R.layout.activity_photoeditor)
public class PhotoEditorActivity extends HenshinCameraActivity implements InAppBillingHelper.InAppBillingListener {

    /**
     * Request code for the item picker; its result is handled by onAddItemResult.
     */
    public static final int REQUEST_ADD_ITEM = 1;
    /**
     * Request code passed to billing.buy; purchaseResult handles the matching result.
     */
    private static final int REQUEST_PURCHASE = 2;

    @Pref
    MyPrefs_ prefs;
    @StringRes
    String shareText;
    @DimensionRes
    float userTextSize;
    @Bean(HenshinAPIS3.class)
    HenshinAPI api;
    @Bean
    ImageUtils imageUtils;

    /**
     * Layers and watermark to open with; when null the editor starts with no layers and no
     * watermark.
     */
    @Extra
    Config config;
    /**
     * When not null, used instead of the shareText string resource as the share text.
     */
    @Extra
    String customShareText;

    /**
     * Value returned by the last billing.buy call, kept across recreation so purchaseResult can
     * compare it with the reply's developerPayload.
     */
    @InstanceState
    String payload;
    /**
     * Product asked for by the last requestPurchase; the purchase data must name the same product
     * for the unlock.
     */
    @InstanceState
    String productId;

    @ViewById
    Toolbar toolbar;
    @ViewById
    DrawerLayout drawer;
    @ViewById
    View bottomToolbar;
    @ViewById
    EditorView editorView;
    @ViewById
    LayerListView layerList;
    @ViewById
    FrameLayout controllerView;

    /**
     * Tool that sees touches first; set by a toolbar click when the tool is enabled and cleared by
     * finishController.
     */
    private Controller runningController;
    /**
     * Null until onInAppBillingEnabled runs; requestPurchase calls buy on it.
     */
    private InAppBillingHelper.InAppBillingServiceConnection billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEvent methods only receive
        // events between the two.
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is handed the editor's layers collection and redrawn by the update() calls
        // below and on each drawer opening.
        layerList.setLayerList(editorView.layers);
        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshed on every opening so layers added or loaded since the last look show
                // up.
                layerList.update();
                eventBus.post(new OpenLayerListEvent());
            }
        });

        // A recreated activity gets its toolbar back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) == null) {
            changeBottomToolbar(BottomToolbarFragment_.builder().build());
        }

        // Layers are added in Config order and the last one is selected; with an empty list last
        // stays null and null is passed to selectLayer.
        if (config != null) {
            Layer last = null;
            for (Config.LayerConfig layer : config.layers) {
                last = addLayer(layer.uri, layer.matrix(), layer.item);
            }
            selectLayer(last);

            if (config.watermarkUrl != null) {
                // Loaded asynchronously; the watermark and its alignments are set only once the
                // bitmap arrives.
                imageUtils.uriToBitmap(config.watermarkUrl, new ImageUtils.BitmapCallback() {
                    @Override
                    public void onBitmapAvailable(Bitmap bitmap) {
                        editorView.setWaterMark(bitmap);
                        editorView.setAlignments(Arrays.asList(config.watermarkAlignments));
                    }
                }, new ImageUtils.ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        // The editor goes on without the watermark.
                    }
                });
            }
        }
    }

    /**
     * Creates the layer in the editor and records the item it came from; both matrix and item may
     * be null.
     */
    private ImageLayer addLayer(String uri, Matrix matrix, Item item) {
        ImageLayer layer = editorView.newLayer(uri, matrix);
        layer.setRelatedItem(item);
        return layer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The running controller sees the touch first; touches it does not take reach the
     * EditorView's own gestures.
     */
    @Touch
    boolean editorView(MotionEvent event) {
        // False when no controller runs, so the event falls through to the view.
        return runningController != null && runningController.interceptTouchEvent(event);
    }

    /**
     * Renders the final image, saves it into Pictures/app name/ and offers to share it.
     */
    @OptionsItem
    void menuSave() {
        // The progress shown here is hidden in both save callbacks, success or error.
        showProgress(R.string.preparing);
        editorView.createFinalImage(new EditorView.ImageListener() {
            @Override
            public void onImageAvailable(Bitmap bitmap) {
                // JPEG to match the image/jpeg type that share sets on its intent.
                imageUtils.saveBitmapToDefaultPictureDirectory(bitmap, Bitmap.CompressFormat.JPEG, new ImageUtils.SaveCallback() {
                    @Override
                    public void onSaved(File file) {
                        hideProgress();
                        toast(R.string.saved);
                        // SaveEvent is posted before the share dialog opens.
                        eventBus.post(new SaveEvent());
                        share(file);
                    }
                }, new ImageUtils.ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        hideProgress();
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        toast(String.valueOf(throwable.getLocalizedMessage()));
                    }
                });
            }
        });
    }

    /**
     * Lets the user pick one of the apps that take the image, then sends it there with the share
     * text.
     */
    void share(File file) {
        // EXTRA_STREAM carries a file Uri built straight from the saved file.
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .putExtra(Intent.EXTRA_TEXT, customShareText != null ? customShareText : shareText);
        // Only activities answering ACTION_SEND for image/jpeg are listed; with none, the dialog
        // has no rows to pick.
        final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(getPackageManager());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.share)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo app = apps.get(which).activityInfo;
                        // Setting the class makes the intent explicit, so startActivity goes
                        // straight to the chosen app.
                        intent.setClassName(app.packageName, app.name);
                        // The event carries the intent already aimed at the chosen activity.
                        eventBus.post(new ShareEvent(intent));
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the dialog's choice comes back as an EditorExitEvent.
        EditorExitConfirmDialog_.builder().build().show(getSupportFragmentManager(), null);
    }

    /**
     * Rows of R.array.editor_exit_confirm: save, exit without saving, cancel.
     */
    public void onEvent(EditorExitEvent e) {
        // Any other index, such as 2 for cancel, leaves the editor open.
        if (e.selected == 0) {
            menuSave();
        } else if (e.selected == 1) {
            finish();
        }
    }

    public void onEvent(BottomToolbarFragment.OnClickEvent e) {
        // A disabled tool is ignored and whatever runs keeps running.
        if (e.controller.isEnabled()) {
            runningController = e.controller;
            runningController.init();
        }
    }

    public void onEvent(LayerListItemView.SelectLayerEvent e) {
        selectLayer(e.layer);
        // Closing the drawer after a pick takes the user back to the editor.
        drawer.closeDrawers();
    }

    public void onEvent(EditorView.LayerLoadCompleteEvent e) {
        // Redraws the list once a layer's image has loaded.
        layerList.update();
    }

    @OnActivityResult(REQUEST_ADD_ITEM)
    void onAddItemResult(int resultCode, @OnActivityResult.Extra("item") Item item) {
        // A cancelled pick or a result without an item adds nothing.
        if (resultCode == RESULT_OK && item != null) {
            // The item's full image path is turned into a URL by the API bean; the new layer gets
            // no matrix and becomes the selection.
            selectLayer(addLayer(api.relativePathToURL(item.images.full.path, item.images.full.url), null, item));
            eventBus.post(new MoreHenshinEvent());
        }
    }

    public EditorView getEditorView() {
        return editorView;
    }

    public Layer getSelectedLayer() {
        return editorView.getTargetLayer();
    }

    /**
     * Sets both targets so the editor's edited layer and the list's highlight agree.
     */
    public void selectLayer(Layer layer) {
        editorView.setTargetLayer(layer);
        layerList.setSelectedLayer(layer);
        layerList.update();
    }

    public void changeBottomToolbar(Fragment fragment) {
        // replace swaps whatever fragment sits in the bottomToolbar container; commit runs
        // asynchronously, so findFragmentById may still return the old fragment right after.
        getSupportFragmentManager().beginTransaction().replace(R.id.bottomToolbar, fragment).commit();
    }

    /**
     * Called through Controller.finish: the toolbar comes back and the controller cleans up.
     */
    void finishController(Controller controller) {
        // Only clears the reference when this controller is still the running one, so finishing an
        // older controller leaves a newer one in place.
        if (runningController == controller) {
            runningController = null;
        }
        // The standard toolbar is rebuilt only when another fragment has taken the container.
        if (!(getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof BottomToolbarFragment)) {
            changeBottomToolbar(BottomToolbarFragment_.builder().build());
        }
        // onFinish runs last, after the toolbar is back.
        controller.onFinish();
    }

    public InAppBillingHelper.InAppBillingServiceConnection getInAppBillingServiceConnection() {
        return billing;
    }

    /**
     * Shows the eraser popup on the first opening of the editor, unless the store says the eraser
     * is owned.
     */
    @Override
    public void onInAppBillingEnabled(InAppBillingHelper.InAppBillingServiceConnection connection) {
        billing = connection;
        // Skipped once the popup was shown or the eraser is already marked purchased on the
        // device.
        if (prefs.showEraserPopup().get() && !EraserController.isPurchased(this)) {
            try {
                // Ownership found at the store is copied to the local flag and no popup shows.
                if (connection.isOwned(EraserController.PRODUCT_ID)) {
                    EraserController.setPurchased(this, true);
                } else {
                    // The flag is cleared before showing, so this path does not show the popup
                    // again even if it is dismissed.
                    prefs.edit().showEraserPopup().put(false).apply();
                    EraserPopup2 popup = EraserPopup2_.builder().build();
                    popup.setOnPurchaseClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPurchase(EraserController.PRODUCT_ID);
                        }
                    });
                    popup.show(getSupportFragmentManager(), null);
                }
            } catch (RemoteException | JSONException e) {
                // A failed store query skips the popup this time; the flag stays set, so the check
                // runs again on the next enabling.
                e.printStackTrace();
            }
        }
    }

    public void requestPurchase(String productId) {
        // Stored before buying so purchaseResult can match it, even after the activity is
        // recreated.
        this.productId = productId;
        try {
            // The returned value is kept as payload and later compared with the reply's
            // developerPayload.
            payload = billing.buy(REQUEST_PURCHASE, productId);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
            toast(String.valueOf(e.getLocalizedMessage()));
        } catch (InAppBillingHelper.InAppBillingException e) {
            // An already-owned product unlocks at once; other billing errors are only logged.
            if (e.code == InAppBillingHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                purchased(productId);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlocks only a purchase the store reports for the requested product and payload.
     */
    @OnActivityResult(REQUEST_PURCHASE)
    void purchaseResult(int resultCode, Intent data) {
        // A cancelled flow, or a result with no pending request, changes nothing.
        if (resultCode == RESULT_OK && productId != null && payload != null) {
            try {
                InAppBillingHelper.PurchaseData purchaseData = InAppBillingHelper.parsePurchaseData(data);
                // Example: asking for the eraser and getting data for another product, or with a
                // different payload, unlocks nothing and shows no toast.
                if (purchaseData != null && productId.equals(purchaseData.productId) && payload.equals(purchaseData.developerPayload)) {
                    purchased(productId);
                    toast(R.string.purchase_completed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void purchased(String productId) {
        // Only the eraser product has an unlock here; other ids are ignored.
        if (EraserController.PRODUCT_ID.equals(productId)) {
            EraserController.setPurchased(this, true);
        }
    }

    /**
     * What the editor shows: layers in order (image URI, optional matrix, optional related item)
     * and an optional watermark with its alignments.
     */
    public static class Config implements Serializable {
        /**
         * Kept in Builder order; initViews adds the layers in this order and selects the last.
         */
        final List<LayerConfig> layers = new ArrayList<>();
        String watermarkUrl;
        /**
         * Turned into a list and passed to EditorView.setAlignments with the watermark.
         */
        String[] watermarkAlignments;

        /**
         * Serializable as well, since Config travels as a Serializable extra together with its
         * layers.
         */
        static class LayerConfig implements Serializable {
            String uri;
            /**
             * The 9 values of the matrix, or null to centre the layer.
             */
            float[] matrix;
            Item item;

            /**
             * Rebuilds a Matrix from the stored values; null stays null and is passed to newLayer
             * unchanged.
             */
            Matrix matrix() {
                if (matrix == null) {
                    return null;
                }
                Matrix m = new Matrix();
                m.setValues(matrix);
                return m;
            }
        }

        public static class Builder {
            private final Config config = new Config();

            public Builder addLayer(String uri) {
                return addLayer(uri, null, null);
            }

            public Builder addLayer(String uri, Item item) {
                return addLayer(uri, null, item);
            }

            public Builder addLayer(String uri, Matrix matrix) {
                return addLayer(uri, matrix, null);
            }

            public Builder addLayer(String uri, Matrix matrix, Item item) {
                LayerConfig layer = new LayerConfig();
                layer.uri = uri;
                if (matrix != null) {
                    // Copies the 9 values rather than keeping the Matrix, which is not
                    // Serializable; later changes to the caller's Matrix do not reach the config.
                    layer.matrix = new float[9];
                    matrix.getValues(layer.matrix);
                }
                layer.item = item;
                config.layers.add(layer);
                return this;
            }

            public Builder watermark(String url, String[] alignments) {
                config.watermarkUrl = url;
                config.watermarkAlignments = alignments;
                return this;
            }

            public Config build() {
                // Returns the same Config each time, so addLayer calls after build change a Config
                // already handed out.
                return config;
            }
        }
    }

    /**
     * A tool of the bottom toolbar. isEnabled decides whether it runs; init starts it; finish
     * ends it, putting the toolbar back and calling onFinish.
     */
    public static abstract class Controller {
        /**
         * The hosting editor, used to reach its views and finishController.
         */
        protected final PhotoEditorActivity activity;

        public Controller(PhotoEditorActivity activity) {
            this.activity = activity;
        }

        public abstract boolean isEnabled();

        public abstract void init();

        public void finish() {
            // Goes through the activity so the toolbar is restored before onFinish runs.
            activity.finishController(this);
        }

        /**
         * Empty by default; called by the activity after the toolbar is back.
         */
        protected void onFinish() {
        }

        /**
         * Returns true to keep the touch from the EditorView's gestures.
         */
        public boolean interceptTouchEvent(MotionEvent event) {
            return false;
        }

        /**
         * No extra view by default; ActionModeController adds a non-null result into the
         * controller container.
         */
        public View createCustomView() {
            return null;
        }
    }
}
