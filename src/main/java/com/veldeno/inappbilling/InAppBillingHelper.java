/*
 * Binds each created activity that implements InAppBillingListener to the in-app billing service,
 * and gives it a connection object that wraps the service's version 3 calls for one-time items. As
 * a lifecycle callback, the helper binds when an activity is created, keeps the connection in a
 * weak map keyed by that activity, and unbinds when it is destroyed. Once the service connects,
 * the listener receives the connection. Its query, buy and consume methods work only from then on,
 * since they use the service reference set on connection. Replies come back as Bundles whose JSON
 * strings the static parse methods turn into plain data holders.
 */
package com.veldeno.inappbilling;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper implements Application.ActivityLifecycleCallbacks {

	/**
	 * Sent as the API version argument in every service call made below.
	 */
	private static final int API_VER = 3;
	/**
	 * Every support check, query, purchase and listing uses this single item type.
	 */
	private static final String TYPE = "inapp";
	private static final String PACKAGE_NAME = "com.android.vending";
	private static final String IN_APP_BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public static final String TEST_PURCHASED = "android.test.purchased";
	public static final String TEST_CANCELED = "android.test.canceled";
	public static final String TEST_REFUNDED = "android.test.refunded";
	public static final String TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;                  // success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;       // User pressed back or canceled a dialog
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; // Billing API version is not supported for the type requested
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;    // Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;     // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;               // Fatal error during the API action
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;  // Failure to purchase since item is already owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;      // Failure to consume since item is not owned
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2; // Network connection is down

	/**
	 * An activity opts into automatic binding by implementing this. The callback runs on each
	 * service connection, and the connection's buy methods cast the listener back to Activity, so
	 * the implementer must be the activity itself.
	 */
	public static interface InAppBillingListener {
		public void onInAppBillingEnabled(InAppBillingServiceConnection connection);
	}

	public static class PurchaseData {
		public String packageName;
		public String orderId;
		public String productId;
		public String developerPayload;
		public int purchaseTime;
		public int purchaseState;
		public String purchaseToken;

		@Override
		public String toString() {
			return "PurchaseData [packageName=" + packageName + ", orderId=" + orderId + ", productId=" + productId
					+ ", developerPayload=" + developerPayload + ", purchaseTime=" + purchaseTime + ", purchaseState="
					+ purchaseState + ", purchaseToken=" + purchaseToken + "]";
		}
	}

	public static class Purchase {
		public PurchaseData data;
		public String signature;
		public String sku;

		@Override
		public String toString() {
			return "Purchase [data=" + data + ", signature=" + signature + ", sku=" + sku + "]";
		}
	}

	public static class Purchases {
		public List<Purchase> list;
		/**
		 * getPurchases always sends a null token, so each call starts from the first page and this
		 * value is only reported.
		 */
		public String continuationToken;

		@Override
		public String toString() {
			return "Purchases [continuationToken=" + continuationToken + ", list=" + list + "]";
		}
	}

	public static class SkuDetail {
		public String title;
		public String price;
		public String type;
		public String description;
		public String productId;

		@Override
		public String toString() {
			return "SkuDetail [title=" + title + ", price=" + price + ", type=" + type + ", description=" + description
					+ ", productId=" + productId + "]";
		}
	}

	public static class SkuDetails {
		/**
		 * Set from the response code alone; detailsList is built from the returned JSON either
		 * way.
		 */
		public boolean success;
		public List<SkuDetail> detailsList;

		@Override
		public String toString() {
			return "SkuDetails [success=" + success + ", detailsList=" + detailsList + "]";
		}
	}

	public static class InAppBillingException extends Exception {
		/**
		 * Holds the non-OK response code that getBuyIntent received, for example 7 when the item
		 * is already owned.
		 */
		public final int code;

		public InAppBillingException(int code) {
			super();
			this.code = code;
		}
	}

	/**
	 * One instance exists per bound activity and is created in onActivityCreated.
	 */
	public static class InAppBillingServiceConnection implements ServiceConnection {

		private final String packageName;
		/**
		 * Held weakly so that the binding, which keeps this connection, does not keep the activity
		 * alive.
		 */
		private final WeakReference<InAppBillingListener> inAppBillingListener;
		/**
		 * Null before onServiceConnected and after onServiceDisconnected; any query or buy call
		 * made then fails on this null reference.
		 */
		private IInAppBillingService inAppBillingService;

		public InAppBillingServiceConnection(InAppBillingListener listener, String packageName) {
			this.inAppBillingListener = new WeakReference<>(listener);
			this.packageName = packageName;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Set before the listener is notified, because the listener may call query or buy
			// methods straight from its callback.
			inAppBillingService = IInAppBillingService.Stub.asInterface(service);
			InAppBillingListener listener = inAppBillingListener.get();
			// If the activity has already been collected, the connection is ready but nobody is
			// told.
			if (listener != null) {
				listener.onInAppBillingEnabled(this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			inAppBillingService = null;
		}

		public boolean isBillingSupported() throws RemoteException {
			int response = inAppBillingService.isBillingSupported(API_VER, packageName, TYPE);
			return response == BILLING_RESPONSE_RESULT_OK;
		}

		public SkuDetails getSkuDetails(String... productIds) throws RemoteException, JSONException {
			ArrayList<String> skuList = new ArrayList<>();
			// Copied into an ArrayList because the Bundle query key takes an ArrayList of strings.
			Collections.addAll(skuList, productIds);
			return getSkuDetails(skuList);
		}

		public SkuDetails getSkuDetails(ArrayList<String> skuList) throws RemoteException, JSONException {
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle result = inAppBillingService.getSkuDetails(API_VER, packageName, TYPE, querySkus);

			SkuDetails details = new SkuDetails();
			details.success = result.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK;

			List<SkuDetail> list = new ArrayList<SkuDetail>();
			// Each JSON string becomes one SkuDetail, kept in the order the service returned it.
			for (String json : result.getStringArrayList("DETAILS_LIST")) {
				list.add(parseSkuDetail(json));
			}
			details.detailsList = list;
			return details;
		}

		public PendingIntent getBuyIntent(String productId, String developerPayload) throws InAppBillingException,
				RemoteException {
			Bundle result = inAppBillingService.getBuyIntent(API_VER, packageName, productId, TYPE, developerPayload);

			int responseCode = result.getInt(RESPONSE_CODE);
			// Only OK yields the intent; any other code is thrown with its value so the caller can
			// tell cancel-free failures apart.
			switch (responseCode) {
			case BILLING_RESPONSE_RESULT_OK:
				return (PendingIntent) result.getParcelable("BUY_INTENT");
			default:
				throw new InAppBillingException(responseCode);
			}
		}

		/**
		 * Starts the purchase screen. The outcome reaches the activity's onActivityResult with
		 * this requestCode, and parsePurchaseData(Intent) can read it there. No fill-in flags are
		 * changed, and nothing happens when the activity is gone.
		 */
		public void buy(int requestCode, PendingIntent intent) throws IntentSender.SendIntentException {
			Activity activity = (Activity) inAppBillingListener.get();
			if (activity != null) {
				activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			}
		}

		public void buy(int requestCode, String productId, String developerPayload) throws RemoteException,
				IntentSender.SendIntentException, InAppBillingException {
			Activity activity = (Activity) inAppBillingListener.get();
			// Checked before asking the service so that no buy intent is requested when there is
			// no activity to launch it.
			if (activity != null) {
				PendingIntent intent = getBuyIntent(productId, developerPayload);
				buy(requestCode, intent);
			}
		}

		/**
		 * Returns the generated payload so the caller can compare it with developerPayload in the
		 * purchase data later; returns null when the activity is gone and nothing was started.
		 */
		public String buy(int requestCode, String productId) throws RemoteException, IntentSender.SendIntentException,
				InAppBillingException {
			String developerPayload = null;
			Activity activity = (Activity) inAppBillingListener.get();
			if (activity != null) {
				// Get developer payload
				developerPayload = "payload" + new SecureRandom().nextLong();

				PendingIntent intent = getBuyIntent(productId, developerPayload);
				buy(requestCode, intent);
			}
			return developerPayload;
		}

		public Purchases getPurchases() throws RemoteException, JSONException {
			// A null continuation token asks for the first page of owned items.
			Bundle ownedItems = inAppBillingService.getPurchases(API_VER, packageName, TYPE, null);
			int response = ownedItems.getInt(RESPONSE_CODE);

			Purchases purchases = null;

			// On any non-OK code the method returns null instead of an empty Purchases.
			if (response == BILLING_RESPONSE_RESULT_OK) {
				purchases = new Purchases();
				purchases.continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				purchases.list = new ArrayList<>();
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

				// The three lists are parallel, so index i in each describes one purchase. The
				// data list sets the count, and signatures and SKUs are filled only when their
				// lists are present.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					Purchase purchase = new Purchase();
					purchase.data = parsePurchaseData(purchaseDataList.get(i));
					purchase.signature = (signatureList == null) ? null : signatureList.get(i);
					purchase.sku = (ownedSkus == null) ? null : ownedSkus.get(i);
					purchases.list.add(purchase);
				}
			}
			return purchases;
		}

		public boolean consumePurchase(String purchaseToken) throws RemoteException {
			int response = inAppBillingService.consumePurchase(API_VER, packageName, purchaseToken);
			return response == BILLING_RESPONSE_RESULT_OK;
		}

		/**
		 * Only the first owned purchase with a matching productId is consumed, and the success
		 * flag from consumePurchase is dropped.
		 */
		public void consumePurchaseFromId(String productId) throws RemoteException, JSONException {
			for (Purchase purchase : getPurchases().list) {
				if (purchase.data.productId.equals(productId)) {
					consumePurchase(purchase.data.purchaseToken);
					break;
				}
			}
		}

		/**
		 * Ownership means a match in the current first page of getPurchases.
		 */
		public boolean isOwned(String productId) throws RemoteException, JSONException {
			Purchase purchase = getPurchase(productId);
			return purchase != null;
		}

		/**
		 * Linear scan over owned purchases that returns the first match, or null if none matches.
		 */
		public Purchase getPurchase(String productId) throws RemoteException, JSONException {
			Purchase result = null;
			for (Purchase purchase : getPurchases().list) {
				if (productId.equals(purchase.data.productId)) {
					result = purchase;
					break;
				}
			}
			return result;
		}

		/**
		 * A remote or JSON failure ends the loop and is only printed, so purchases after the
		 * failing one stay unconsumed and the caller is not told.
		 */
		public void consumeAll() {
			try {
				for (Purchase purchase : getPurchases().list) {
					consumePurchase(purchase.data.purchaseToken);
				}
			} catch (RemoteException | JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Weak keys let a destroyed activity be collected; entries are not removed by hand in
	 * onActivityDestroyed.
	 */
	private WeakHashMap<Activity, InAppBillingServiceConnection> connections = new WeakHashMap<>();

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only activities that implement the listener were bound in onActivityCreated, so the
		// others are skipped.
		if (activity instanceof InAppBillingListener) {
			InAppBillingServiceConnection conn = connections.get(activity);
			if (conn != null) {
				// Unbinds with the same connection object that was passed to bindService, which is
				// why it was stored in the map.
				activity.unbindService(conn);
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		if (activity instanceof InAppBillingListener) {

			InAppBillingServiceConnection conn = new InAppBillingServiceConnection((InAppBillingListener) activity,
					activity.getPackageName());
			// Setting the package makes the intent explicit, as bindService needs on newer
			// Android. BIND_AUTO_CREATE starts the service if it is not already running.
			activity.bindService(new Intent(IN_APP_BILLING_SERVICE_ACTION).setPackage(PACKAGE_NAME), conn,
					Context.BIND_AUTO_CREATE);

			// Stored so that onActivityDestroyed can find this connection and unbind it.
			connections.put(activity, conn);
		}
	}

	/**
	 * Reads the Intent delivered to onActivityResult after buy, and returns null when it lacks the
	 * purchase data extra.
	 */
	public static PurchaseData parsePurchaseData(Intent intent) throws JSONException {
		if (intent.hasExtra("INAPP_PURCHASE_DATA")) {
			return parsePurchaseData(intent.getStringExtra("INAPP_PURCHASE_DATA"));
		}
		return null;
	}

	/**
	 * getString and getInt throw JSONException if a key is missing, so all seven fields must be
	 * present in the JSON.
	 */
	public static PurchaseData parsePurchaseData(String jsonStr) throws JSONException {
		PurchaseData res = new PurchaseData();
		JSONObject json = new JSONObject(jsonStr);
		res.packageName = json.getString("packageName");
		res.orderId = json.getString("orderId");
		res.productId = json.getString("productId");
		res.developerPayload = json.getString("developerPayload");
		res.purchaseTime = json.getInt("purchaseTime");
		res.purchaseState = json.getInt("purchaseState");
		res.purchaseToken = json.getString("purchaseToken");
		return res;
	}

	/**
	 * All five fields are required here too; a JSON string that lacks one makes getSkuDetails fail
	 * as a whole.
	 */
	public static SkuDetail parseSkuDetail(String jsonStr) throws JSONException {
		SkuDetail res = new SkuDetail();
		JSONObject json = new JSONObject(jsonStr);
		res.title = json.getString("title");
		res.price = json.getString("price");
		res.type = json.getString("type");
		res.description = json.getString("description");
		res.productId = json.getString("productId");
		return res;
	}
}
