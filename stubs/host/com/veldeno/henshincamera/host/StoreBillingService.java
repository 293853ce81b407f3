// Stand-in for the Play Store's in-app billing service (host side): it sells nothing, so it answers
// unpaid. It knows the products' details, owns nothing and lets no purchase complete.
package com.veldeno.henshincamera.host;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final String TYPE_INAPP = "inapp";

    /** Product id to {title, price, description}: the priced item of the storage data and the eraser. */
    private static final Map<String, String[]> CATALOG = new LinkedHashMap<>();

    static {
        CATALOG.put("henshin.premium.crown", new String[]{"Golden Crown", "$0.99", "Unlocks the golden crown item."});
        CATALOG.put("henshin.eraser", new String[]{"Eraser", "$1.99", "Erase and restore parts of a layer."});
    }

    /** The product ids this user owns: none. Only code among the tests may answer otherwise. */
    protected List<String> ownedSkus() {
        return Collections.emptyList();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = CATALOG.get(sku);
            if (product != null) {
                details.add(json("productId", sku, "type", type, "price", product[1],
                        "title", product[0], "description", product[2]));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** Owned products answer already owned; nothing else can be bought here. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        // No BUY_INTENT is ever put in the bundle, unlike the Play Store, which answers OK with a
        // PendingIntent for a product on sale, so no purchase flow can start.
        result.putInt("RESPONSE_CODE", ownedSkus().contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_ITEM_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(ownedSkus());
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : skus) {
            data.add(json("packageName", packageName, "orderId", "order." + sku, "productId", sku,
                    "developerPayload", "", "purchaseTime", 0, "purchaseState", 0,
                    "purchaseToken", token(packageName, sku)));
            // Each signature is an empty string, whereas the Play Store signs each purchase data
            // string.
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Consuming answers OK but leaves the product owned, since ownedSkus is unchanged; the
        // Play Store removes ownership once a purchase is consumed.
        for (String sku : ownedSkus()) {
            if (token(packageName, sku).equals(purchaseToken)) {
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String token(String packageName, String sku) {
        return "token." + packageName + "." + sku;
    }

    private static String json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
