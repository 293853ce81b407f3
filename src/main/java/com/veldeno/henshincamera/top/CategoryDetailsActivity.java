/*
 * Opens a category detail page, taking the category id from an extra or from the id query
 * parameter of a henshincamera link, loading the category through the API and showing it in a
 * CategoryDetailsFragment added under a fixed tag. A Google API client is connected from onStart
 * to onStop to report the page view to App Indexing under a URI built from that id. Both
 * loadCategory and onInAppBillingEnabled forward the billing connection to the fragment when they
 * can. Items picked in the grid arrive as SelectItemEvent while the activity is resumed; each is
 * saved to history and then either returned to the caller or opened in CameraActivity.
 */
package com.veldeno.henshincamera.top;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.CameraActivity_;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO;
import com.veldeno.henshincamera.event.SelectItemEvent;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;
import com.veldeno.inappbilling.InAppBillingHelper;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_category_details)
public class CategoryDetailsActivity extends HenshinCameraActivity implements InAppBillingHelper.InAppBillingListener {

    /**
     * Result key under which the chosen item is returned when returnResult is set.
     */
    public static final String EXTRA_ITEM = "item";
    /**
     * Lets onInAppBillingEnabled find the fragment that loadCategory added.
     */
    private static final String TAG_DETAILS = "details";

    @Extra
    String id;

    /**
     * Decides between returning the picked item and opening the camera, and is also passed to the
     * fragment as watermarkRequired.
     */
    @Extra
    boolean returnResult;

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    ItemDAO itemDao;

    private GoogleApiClient googleApiClient;
    private Uri appUri;
    private InAppBillingHelper.InAppBillingServiceConnection inAppBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Google API client for app indexing.
        googleApiClient  = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        // If no id is known at this point the URI ends in id=null.
        appUri = Uri.parse("android-app://com.veldeno.henshincamera/henshincamera/category?id=" + id);
    }

    @Override
    protected void onStop() {
        // viewEnd is sent before disconnect so the client is still connected when it is called.
        AppIndex.AppIndexApi.viewEnd(googleApiClient, this, appUri);
        googleApiClient.disconnect();
        super.onStop();
    }

    @AfterViews
    void init() {
        // Opened by app link.
        if (id == null) {
            Intent intent = getIntent();
            // getScheme is read from the intent's data, so a matching scheme means getData is
            // non-null; with neither an id extra nor such a link, nothing is loaded.
            if ("henshincamera".equals(intent.getScheme())) {
                // Kept in the field, so onStart indexes the link's own URI.
                id = intent.getData().getQueryParameter("id");
                if (id != null) {
                    loadCategory(id);
                }
            }

            // Opened to show details.
        } else {
            loadCategory(id);
        }
    }

    private void loadCategory(String id) {
        api.category(id, new Response.Listener<Category>() {
            @Override
            public void onResponse(Category category) {
                CategoryDetailsFragment detailsFragment = CategoryDetailsFragment_.builder().watermarkRequired(returnResult).build();
                detailsFragment.setCategory(category);
                // Billing may have connected before the category loaded.
                if (inAppBilling != null) {
                    detailsFragment.onInAppBillingEnabled(inAppBilling);
                }
                // Replacing under the fixed tag keeps a single details fragment in R.id.main even
                // if a category loads again.
                getSupportFragmentManager().beginTransaction().replace(R.id.main, detailsFragment, TAG_DETAILS).commit();
                AppIndex.AppIndexApi.view(googleApiClient, CategoryDetailsActivity.this, appUri, category.getLocalizedTitle(), null, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                // Any load error closes the activity rather than leaving an empty page.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receive events from items in list.
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        // Unregisters in onPause to mirror onResume, so selections are only handled while the
        // activity is in the foreground.
        eventBus.unregister(this);
        super.onPause();
    }

    // Called from item in grid view.
    public void onEvent(SelectItemEvent e) {
        Item item = e.item;
        // The item is saved to history in both branches, before it leaves this screen.
        itemDao.saveToHistory(item);

        // Return selected item to caller activity
        if (returnResult) {
            returnResult(EXTRA_ITEM, item);

            // Open CameraActivity straightforwardly
        } else {
            CameraActivity_.intent(CategoryDetailsActivity.this).item(item).start();
        }
    }

    /**
     * Called when In-App Billing has been enabled.
     *
     * @param iabService Service for In-App Billing.
     */
    @Override
    public void onInAppBillingEnabled(InAppBillingHelper.InAppBillingServiceConnection iabService) {
        // Stored so that a category loading later still receives the connection.
        inAppBilling = iabService;
        CategoryDetailsFragment detailsFragment = (CategoryDetailsFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAILS);
        // Null until the category has loaded; loadCategory passes the connection on then.
        if (detailsFragment != null) {
            detailsFragment.onInAppBillingEnabled(iabService);
        }
    }
}
