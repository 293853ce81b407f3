/*
 * Shows one category: its cover, banner, title, texts and a grid of its items, some of which stay
 * locked until a location, purchase or stored-item check lets them through. After the views are
 * bound, bindCategory fills the header and checkItems decides the locks off the main thread.
 * checkItems then picks the purchase ID that queryOwned checks with the store once both that ID
 * and the billing connection exist. Grid taps open an unlocked item, try to unlock a locked one,
 * or toggle selection while a contextual action mode is active; that mode's actions write
 * favorites and history through itemDao and post update events.
 */
package com.veldeno.henshincamera.top;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO;
import com.veldeno.henshincamera.data.Region;
import com.veldeno.henshincamera.event.CategoryLinkTapEvent;
import com.veldeno.henshincamera.event.FavoriteUpdateEvent;
import com.veldeno.henshincamera.event.HistoryUpdateEvent;
import com.veldeno.henshincamera.event.SelectItemEvent;
import com.veldeno.henshincamera.utils.CoordsUtils;
import com.veldeno.henshincamera.utils.LocationUtils;
import com.veldeno.inappbilling.InAppBillingHelper;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.json.JSONException;

@EFragment(R.layout.fragment_category_details)
public class CategoryDetailsFragment extends BaseDetailsFragment implements LocationUtils.OnLocationAvailableListener {

    /**
     * Request code for the purchase flow started in categoryPurchase; onPurchaseResult only
     * receives results carrying this code.
     */
    private final static int REQUEST_PURCHASE = 11111;

    /**
     * Are watermarks required?
     */
    @FragmentArg
    boolean watermarkRequired;

    /**
     * Local store asked whether an item is kept locally, favorited or in history.
     */
    @Bean
    ItemDAO itemDao;

    @Bean
    LocationUtils locationUtils;

    /**
     * Set through setCategory; while null, bindCategory skips everything and checkItems never
     * runs, so the screen stays empty.
     */
    private Category category;
    /**
     * Purchase ID of the first locked priced item found by checkItems; while null, no store query
     * or purchase is started.
     */
    private String purchaseId;
    private boolean owned;
    /**
     * Payload returned by buy; onPurchaseResult only accepts a result whose developer payload
     * equals it.
     */
    private String purchasePayload;
    /**
     * Latest fix from locationUtils; while null, tapping a location-locked item only shows the
     * dialog for the item's first region.
     */
    private Location userLocation;
    /**
     * Store connection handed in through onInAppBillingEnabled; null until then.
     */
    private InAppBillingHelper.InAppBillingServiceConnection inAppBilling;

    @Override
    public void onResume() {
        super.onResume();

        // Connect location service
        if (category != null && category.hasLocation()) {
            locationUtils.connect();
            // Fixes go to onLocationAvailable, which stores them for tryLocationUnlock.
            locationUtils.setListener(this);
        }
    }

    @Override
    public void onPause() {
        // Disconnect location service
        if (category != null && category.hasLocation()) {
            // Same condition as in onResume, so a connection made there is dropped here.
            locationUtils.disconnect();
        }

        super.onPause();
    }

    /**
     * Runs once views are bound; the title is always set, and each optional header part only when
     * the category has it.
     */
    @AfterViews
    void bindCategory() {
        if (category != null) {
            if (category.hasCover()) {
                setCover(category.cover);
            }

            if (category.hasOldBanner()) {
                setOldBanner(category.banner);
            }

            setTitle(category.getLocalizedTitle());

            if (category.hasDescription()) {
                setDescription(category.getLocalizedDescription());
            }

            if (category.hasLink()) {
                setLink(category.getLocalizedLinkText());
            }

            if (category.hasCopyright()) {
                setCopyright(category.getLocalizedCopyright());
            }

            // checkItems runs off the main thread, so the grid fills after this method returns.
            checkItems();
        }
    }

    /**
     * Decides the lock of every item, hands the list to the grid, then looks for a purchase ID.
     * Items matching neither rule keep whatever locked value they already had, as nothing here
     * sets locked to false.
     */
    @Background
    void checkItems() {
        final List<Item> items = Arrays.asList(category.items);
        for (Item item : items) {

            // The watermark rule is checked first, so such an item is locked even if itemDao has
            // it or it is priced.
            if (watermarkRequired && item.hasWatermark() && item.images.watermark.required) {
                // Lock item if the category is watermark-required and the item has watermark
                item.locked = true;

            } else if (item.hasLocation() || item.isPriced()) {
                // Lock item if the item has location or price and is not stored in local
                if (!itemDao.hasItem(item)) {
                    item.locked = true;
                }
            }
        }

        // Locks may still change later through unlockPurchasedItem or tryLocationUnlock, which
        // refresh the grid with updateItems.
        setItems(items);

        // Pick up purchase ID
        for (Item item : items) {
            // Only the first locked priced item sets the ID, so one purchase is tracked per
            // category. Example: items [free, locked priced A, locked priced B] give purchase ID
            // A.
            if (item.locked && item.isPriced()) {
                purchaseId = item.purchase.id;
                break;
            }
        }

        // Billing may have connected before the purchase ID was known.
        if (purchaseId != null && inAppBilling != null) {
            queryOwned();
        }
    }

    /**
     * Whichever of this call and the end of checkItems comes second starts queryOwned, since each
     * needs the value the other provides.
     */
    public void onInAppBillingEnabled(InAppBillingHelper.InAppBillingServiceConnection connection) {
        inAppBilling = connection;

        if (purchaseId != null) {
            queryOwned();
        }
    }

    /**
     * If the store reports purchaseId as owned, the matching items are unlocked; otherwise the
     * first SKU detail entry's price is shown with the purchase UI. A failed or empty detail reply
     * leaves the purchase UI as it was, and remote or JSON errors are only printed.
     */
    @Background
    void queryOwned() {
        try {
            owned = inAppBilling.isOwned(purchaseId);

            if (owned) {
                unlockPurchasedItem();

            } else {
                InAppBillingHelper.SkuDetails details = inAppBilling.getSkuDetails(purchaseId);

                if (details.success && !details.detailsList.isEmpty()) {
                    String price = details.detailsList.get(0).price;
                    setPrice(price);
                    showPurchaseUI();
                }
            }

        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the lock on every locked priced item whose purchase ID is purchaseId, then refreshes
     * the grid through updateItems.
     */
    private void unlockPurchasedItem() {
        // The category's own items: the grid's list may not be bound yet when the store answers.
        for (Item item : category.items) {
            // Every caller runs only with purchaseId set, so the equals call has a receiver.
            if (item.locked && item.isPriced() && purchaseId.equals(item.purchase.id)) {
                item.locked = false;
            }
        }
        updateItems();
    }

    /**
     * In selection mode only unlocked items toggle. Otherwise a locked item is tried by location
     * first, then by price, then by the watermark rule; a locked item matching none of these does
     * nothing.
     */
    @ItemClick
    void grid(Item item) {
        if (isInSelectionMode()) {
            if (!item.locked) {
                item.selected = !item.selected;
                adapter.notifyDataSetChanged();
            }
        } else {
            if (item.locked) {
                if (item.hasLocation()) {
                    if (userLocation != null) {
                        // Check user location
                        if (tryLocationUnlock(item)) {
                            // Show detail dialog
                            eventBus.post(new SelectItemEvent(item));
                        }

                    } else {
                        // Not fetched user location yet
                        LocationItemAlertDialogFragment_.builder()
                                .lat(item.location.regions[0].latitude.floatValue())
                                .lon(item.location.regions[0].longitude.floatValue())
                                .name(item.location.getLocalizedName())
                                .build().show(getChildFragmentManager(), null);
                    }

                } else if (item.isPriced()) {
                    // Starts the category's purchase of purchaseId, the same flow as the purchase
                    // button.
                    categoryPurchase();

                } else if (watermarkRequired && item.hasWatermark() && item.images.watermark.required) {
                    // Show warning
                    new WatermarkRequiredAlertDialogFragment().show(getChildFragmentManager(), null);
                }

            } else {
                eventBus.post(new SelectItemEvent(item));
            }
        }
    }

    /**
     * Finds the region nearest the user by Hubeny distance and unlocks the item when the user is
     * within that region's radius, else shows the dialog for that region. Example: nearest region
     * 80 away with radius 100 unlocks; 150 away shows the dialog. Only the in-memory locked flag
     * is cleared here.
     */
    private boolean tryLocationUnlock(Item item) {
        final double userLat = userLocation.getLatitude();
        final double userLon = userLocation.getLongitude();
        // Starts at the largest double so any finite distance replaces it.
        double minDist = Double.MAX_VALUE;
        Region minDistRegion = null;

        // Find nearest region
        for (Region region : item.location.regions) {
            final double dist = CoordsUtils.calcDistHubeny(region.latitude.floatValue(), region.longitude.floatValue(), userLat, userLon);

            if (dist < minDist) {
                minDist = dist;
                minDistRegion = region;
            }
        }

        // An empty regions array leaves this null.
        if (minDistRegion == null) {
            // No regions in item location
            return false;
        }

        // Inclusive: a user exactly on the radius counts as inside.
        if (minDist <= minDistRegion.radius.floatValue()) {
            // Unlock item
            item.locked = false;
            toast(R.string.item_unlocked);
            updateItems();
            return true;

        } else {
            // Show alert
            LocationItemAlertDialogFragment_.builder()
                    .lat(minDistRegion.latitude.floatValue())
                    .lon(minDistRegion.longitude.floatValue())
                    .name(item.location.getLocalizedName())
                    .build().show(getChildFragmentManager(), null);
            return false;
        }
    }

    /**
     * A long press on an unlocked item outside selection mode starts selection with that item
     * selected and consumes the press by returning true; every other case returns false, leaving
     * the press unconsumed.
     */
    @ItemLongClick
    boolean gridItemLongClicked(Item item) {
        if (!item.locked) {
            if (!isInSelectionMode()) {
                // Enable selection mode
                startSelectionMode();
                item.selected = true;
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * The menu comes from getContexualActionModeMenuRes, which subclasses can override; returning
     * true lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        getActivity().getMenuInflater().inflate(getContexualActionModeMenuRes(), menu);
        return true;
    }

    protected int getContexualActionModeMenuRes() {
        return R.menu.selection_mode_category_details;
    }

    /**
     * Select all keeps the mode open; the other actions finish it, which calls onDestroyActionMode
     * and so clears every selection afterwards. Unknown IDs return false as not handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_select_all:
                selectAll(true);
                break;
            case R.id.menu_add_to_favorites:
                favoriteSelected(true);
                actionMode.finish();
                break;
            case R.id.menu_delete_from_favorites:
                favoriteSelected(false);
                actionMode.finish();
                break;
            case R.id.menu_delete_from_histories:
                updateHistorySelected(false);
                actionMode.finish();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        // Runs however the mode ends, so no item stays selected in normal mode.
        selectAll(false);
    }

    @Click
    void categoryLink() {
        // Posts the tap event before opening the link URL in a viewing activity; without a link
        // nothing happens.
        if (category.hasLink()) {
            eventBus.post(new CategoryLinkTapEvent(category));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(category.linkUrl)));
        }
    }

    /**
     * Starts the store purchase for purchaseId and keeps the returned payload for
     * onPurchaseResult; does nothing until checkItems has found a purchase ID.
     */
    @Click
    void categoryPurchase() {
        if (purchaseId != null) {
            try {
                purchasePayload = inAppBilling.buy(REQUEST_PURCHASE, purchaseId);
            } catch (RemoteException | IntentSender.SendIntentException e) {
                e.printStackTrace();

            } catch (InAppBillingHelper.InAppBillingException e) {
                // Code 7 takes the same path as a confirmed purchase apart from the toast; every
                // other code is only printed.
                if (e.code == 7) {
                    // Already purchased
                    unlockPurchasedItem();
                    hidePurchaseUI();
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlocks only when the result is OK and the returned product ID and developer payload both
     * match what categoryPurchase used; a cancelled, mismatched or unparsable result changes
     * nothing.
     */
    @OnActivityResult(REQUEST_PURCHASE)
    void onPurchaseResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && purchaseId != null && purchasePayload != null) {
            try {
                InAppBillingHelper.PurchaseData purchaseData = InAppBillingHelper.parsePurchaseData(data);
                if (purchaseData != null && purchaseId.equals(purchaseData.productId) && purchasePayload.equals(purchaseData.developerPayload)) {
                    // Unlock purchased item
                    unlockPurchasedItem();
                    hidePurchaseUI();
                    toast(R.string.purchase_completed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with true by the select-all action and with false when the action mode ends.
     */
    public void selectAll(boolean select) {
        for (Item item : adapter.getList()) {
            item.selected = select;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A toast appears only for items whose state actually changes, but hasChange is set for any
     * selected item, so one FavoriteUpdateEvent is posted whenever anything was selected.
     */
    public void favoriteSelected(boolean add) {
        boolean hasChange = false;

        for (Item item : adapter.getList()) {
            if (item.selected) {

                if (add) {
                    if (!itemDao.isFavorited(item)) {
                        itemDao.favorite(item);
                        toast(getString(R.string.favorite_item, item.getLocalizedTitle()));
                    }
                } else {
                    if (itemDao.isFavorited(item)) {
                        itemDao.unfavorite(item);
                        toast(getString(R.string.unfavorite_item, item.getLocalizedTitle()));
                    }
                }

                hasChange = true;
            }
        }

        adapter.notifyDataSetChanged();

        if (hasChange) {
            eventBus.post(new FavoriteUpdateEvent());
        }
    }

    /**
     * Saves or removes every selected item in the history and posts one HistoryUpdateEvent if any
     * item was selected; with no selection nothing is posted.
     */
    public void updateHistorySelected(boolean addOrUpdate) {
        boolean hasChange = false;

        for (Item item : adapter.getList()) {
            if (item.selected) {

                if (addOrUpdate) {
                    itemDao.saveToHistory(item);
                } else {
                    itemDao.removeFromHistory(item);
                }

                hasChange = true;
            }
        }

        adapter.notifyDataSetChanged();

        if (hasChange) {
            eventBus.post(new HistoryUpdateEvent());
        }
    }

    /**
     * Must be called before the views are bound, since bindCategory reads the field then.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public void onLocationAvailable(Location location) {
        // Keeps the latest fix; grid taps read it to judge location-locked items.
        userLocation = location;
    }
}
