/*
 * Binds the wallet app's billing service and uses it to check in-app billing support, list owned
 * purchases and run a purchase through the wallet's buy screen. startSetup must run first. Its
 * connection callback stores the wallet binder and marks setup done only when the wallet reports
 * support. queryInventoryAsync and launchPurchaseFlow both go through startAsync, which lets one
 * operation run at a time. The inventory query frees that slot in onPostExecute; a purchase frees
 * it at once on failure or in handleActivityResult, which the host activity must call from its own
 * result handler. dispose unbinds, makes later operations fail and makes late callbacks return
 * early.
 */
package talravex.jan.ConvertUnit.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.appcoins.billing.WalletBilling;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	/**
	 * Item type sent with every wallet call and given to each Purchase built here.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	// the wallet's response codes
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELED = 1;
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	// this client's own codes
	public static final int RESPONSE_REMOTE_EXCEPTION = -1001;
	public static final int RESPONSE_BAD_RESPONSE = -1002;
	public static final int RESPONSE_SEND_INTENT_FAILED = -1004;
	public static final int RESPONSE_NOT_SET_UP = -1007;
	public static final int RESPONSE_ASYNC_IN_PROGRESS = -1008;

	private static final String TAG = "BillingClient";

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase info);
	}

	/**
	 * Thrown when an operation can't start: billing is not set up, or another operation runs.
	 */
	public static class BillingException extends IabException {
		public BillingException(int response, String message) {
			super(response, message);
		}
	}

	private final Context context;
	private boolean debugLogging;
	/**
	 * True only after the wallet answered RESPONSE_OK to the support check; startAsync requires
	 * it.
	 */
	private boolean setupDone;
	private boolean disposed;
	/**
	 * Together with asyncOperation this is the single-operation slot that startAsync takes and
	 * endAsync frees; the name only appears in log and error text.
	 */
	private boolean asyncInProgress;
	private String asyncOperation = "";
	private WalletBilling wallet;
	private ServiceConnection serviceConnection;
	/**
	 * Set only while a buy screen is open, so handleActivityResult can tell its result from the
	 * activity's other results.
	 */
	private int purchaseRequestCode;
	private PurchaseFinishedListener purchaseListener;

	/**
	 * The wallet reports purchases itself; the key is not checked here.
	 */
	public BillingClient(Context context, String base64PublicKey) {
		// The application context is kept so no activity is held, and bindService and
		// unbindService both go through this one context, as Android requires.
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/**
	 * Binds the wallet's billing service; with no wallet on the device the listener gets a
	 * billing-unavailable result.
	 */
	public void startSetup(final SetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is dropped, so the listener never hears
				// about a client already torn down.
				if (disposed) return;
				wallet = WalletBilling.Stub.asInterface(service);
				BillingResult result;
				try {
					// asInterface gives null for a null binder, which counts as unavailable. For
					// example, an answer of 3 leaves setupDone false, and the listener gets code 3
					// with "Billing not supported."
					int response = wallet == null ? RESPONSE_BILLING_UNAVAILABLE : wallet.isBillingSupported(context.getPackageName(), ITEM_TYPE_INAPP);
					setupDone = response == RESPONSE_OK;
					result = new BillingResult(response, setupDone ? "Setup successful." : "Billing not supported.");
				} catch (RemoteException e) {
					result = new BillingResult(RESPONSE_REMOTE_EXCEPTION, "Remote exception while setting up billing.");
				}
				log("Setup finished: " + result);
				if (listener != null) listener.onSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				log("Billing service disconnected.");
				// With the binder gone, startAsync and queryPurchases report RESPONSE_NOT_SET_UP
				// even though setupDone stays true.
				wallet = null;
			}
		};

		Intent intent = new Intent(WalletBilling.BIND_ACTION);
		intent.setPackage(WalletBilling.WALLET_PACKAGE);
		// Binding is tried only when the wallet package resolves the bind action; an empty query
		// or a failed bindService both fall through to the unavailable result.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services != null && !services.isEmpty() && context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			return;
		}

		// no wallet on this device
		serviceConnection = null;
		// Here the listener is called before startSetup returns; in the bound case it comes later,
		// from the connection callback.
		if (listener != null) listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "No billing wallet on this device."));
	}

	/**
	 * Reads the owned purchases on a background thread; the listener is called on the main thread.
	 */
	public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
		// A failed start throws before any task exists, so the listener is not called and the
		// caller must handle the BillingException.
		startAsync("queryInventory");
		new InventoryTask(listener).execute();
	}

	/**
	 * result is written on the worker thread in doInBackground and read in onPostExecute on the
	 * main thread; AsyncTask orders the two so the write is seen.
	 */
	private class InventoryTask extends AsyncTask<Void, Void, Inventory> {
		private final InventoryListener listener;
		private BillingResult result;

		InventoryTask(InventoryListener listener) {
			this.listener = listener;
		}

		@Override
		protected Inventory doInBackground(Void... params) {
			try {
				Inventory inventory = queryPurchases();
				result = new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
				return inventory;
			} catch (IabException e) {
				result = e.getResult();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Inventory inventory) {
			// The slot is freed even after dispose, but a disposed client no longer calls the
			// listener.
			endAsync();
			if (!disposed && listener != null) listener.onQueryInventoryFinished(result, inventory);
		}
	}

	private Inventory queryPurchases() throws IabException {
		// Read once into a local, so a disconnect that nulls the field can't change it between the
		// null check and the calls below.
		WalletBilling service = wallet;
		if (service == null) throw new IabException(RESPONSE_NOT_SET_UP, "Billing service disconnected.");
		try {
			Bundle owned = service.getPurchases(context.getPackageName(), ITEM_TYPE_INAPP);
			int response = getResponseCode(owned);
			if (response != RESPONSE_OK) throw new IabException(response, "Error refreshing inventory.");

			ArrayList<String> data = owned.getStringArrayList(WalletBilling.INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(WalletBilling.INAPP_DATA_SIGNATURE_LIST);
			// The two lists pair up by index. For example, three purchase strings with two
			// signatures are treated as a bad response rather than read in part.
			if (data == null || signatures == null || data.size() != signatures.size()) {
				throw new IabException(RESPONSE_BAD_RESPONSE, "Purchase lists missing from the wallet's answer.");
			}

			Inventory inventory = new Inventory();
			for (int i = 0; i < data.size(); i++) {
				// A JSONException from any one Purchase fails the whole query with
				// RESPONSE_BAD_RESPONSE.
				inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
			}
			return inventory;
		} catch (RemoteException e) {
			throw new IabException(RESPONSE_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(RESPONSE_BAD_RESPONSE, "Error parsing a purchase.", e);
		}
	}

	/**
	 * Opens the wallet's buy screen; its answer comes back through handleActivityResult. When the
	 * flow can't start, the listener gets the failure at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
		try {
			// Unlike queryInventoryAsync, a failed start is reported through the listener instead
			// of thrown.
			startAsync("launchPurchaseFlow");
		} catch (BillingException e) {
			if (listener != null) listener.onPurchaseFinished(e.getResult(), null);
			return;
		}

		BillingResult result;
		try {
			Bundle buyIntentBundle = wallet.getBuyIntent(context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			// The pending intent is read only on an OK answer; an OK answer without one falls to
			// the bad-response result below.
			PendingIntent pendingIntent = response == RESPONSE_OK ? (PendingIntent) buyIntentBundle.getParcelable(WalletBilling.BUY_INTENT) : null;
			if (pendingIntent != null) {
				// Recorded before the buy screen opens, so handleActivityResult can match the
				// result and find the listener.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// A wallet code passes through as it is, so 1 gives code 1, while OK with no intent
			// becomes -1002.
			result = new BillingResult(response == RESPONSE_OK ? RESPONSE_BAD_RESPONSE : response, "Unable to buy " + sku + ".");
		} catch (IntentSender.SendIntentException e) {
			result = new BillingResult(RESPONSE_SEND_INTENT_FAILED, "Failed to send the buy intent.");
		} catch (RemoteException e) {
			result = new BillingResult(RESPONSE_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow.");
		}

		// Every failure path frees the slot here so another operation can start.
		endAsync();
		log("Purchase failed: " + result);
		if (listener != null) listener.onPurchaseFinished(result, null);
	}

	/**
	 * Turns the wallet's activity result into a Purchase. Returns false when the result is not
	 * for the purchase flow in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false leaves the result to the activity; this also happens when no purchase is
		// open.
		if (purchaseListener == null || requestCode != purchaseRequestCode) return false;

		PurchaseFinishedListener listener = purchaseListener;
		// Cleared and freed before the callback, so a listener may start the next purchase at once
		// and a repeated result for the same code is ignored.
		purchaseListener = null;
		endAsync();

		BillingResult result;
		Purchase purchase = null;
		// A missing intent or a missing response extra both count as -1002.
		int response = data == null ? RESPONSE_BAD_RESPONSE : data.getIntExtra(WalletBilling.RESPONSE_CODE, RESPONSE_BAD_RESPONSE);
		String purchaseData = data == null ? null : data.getStringExtra(WalletBilling.INAPP_PURCHASE_DATA);

		// Cancel is checked first, so it wins over any response code in the intent.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new BillingResult(RESPONSE_USER_CANCELED, "Purchase canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
			result = new BillingResult(response, "Problem purchasing item.");
		} else if (purchaseData == null) {
			result = new BillingResult(RESPONSE_BAD_RESPONSE, "No purchase data in the wallet's result.");
		} else {
			try {
				// The signature is passed as given and is null when the extra is absent.
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, data.getStringExtra(WalletBilling.INAPP_DATA_SIGNATURE));
				result = new BillingResult(RESPONSE_OK, "Success");
			} catch (JSONException e) {
				result = new BillingResult(RESPONSE_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}

		log("Purchase finished: " + result);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * This is public, so a caller can free the slot by hand; doing so while a buy screen is open
	 * lets a second operation start.
	 */
	public void endAsync() {
		log("Ending async operation: " + asyncOperation);
		asyncInProgress = false;
		asyncOperation = "";
	}

	/**
	 * disposed is never cleared, so after this, startAsync rejects every later operation on this
	 * instance.
	 */
	public void dispose() {
		log("Disposing.");
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
		setupDone = false;
		disposed = true;
		serviceConnection = null;
		wallet = null;
		purchaseListener = null;
	}

	/**
	 * Codes not listed fall to the default, so 7 gives "7:Unknown".
	 */
	public static String getResponseDescription(int code) {
		switch (code) {
			case RESPONSE_OK: return "0:OK";
			case RESPONSE_USER_CANCELED: return "1:User Canceled";
			case RESPONSE_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
			case RESPONSE_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
			case RESPONSE_BAD_RESPONSE: return "-1002:Bad response received";
			case RESPONSE_SEND_INTENT_FAILED: return "-1004:Send intent failed";
			case RESPONSE_NOT_SET_UP: return "-1007:Billing not set up";
			case RESPONSE_ASYNC_IN_PROGRESS: return "-1008:Another operation in progress";
			default: return code + ":Unknown";
		}
	}

	private void startAsync(String operation) throws BillingException {
		// The set-up check runs before the busy check, so a disposed client that is still busy
		// reports -1007, not -1008.
		if (disposed || !setupDone || wallet == null) {
			throw new BillingException(RESPONSE_NOT_SET_UP, "Billing is not set up, can't " + operation + ".");
		}
		if (asyncInProgress) {
			throw new BillingException(RESPONSE_ASYNC_IN_PROGRESS, "Can't " + operation + " while " + asyncOperation + " runs.");
		}
		asyncInProgress = true;
		asyncOperation = operation;
		log("Starting async operation: " + operation);
	}

	private static int getResponseCode(Bundle bundle) {
		// A null bundle and a missing key both give RESPONSE_BAD_RESPONSE.
		return bundle == null ? RESPONSE_BAD_RESPONSE : bundle.getInt(WalletBilling.RESPONSE_CODE, RESPONSE_BAD_RESPONSE);
	}

	private void log(String message) {
		if (debugLogging) Log.d(TAG, message);
	}
}
