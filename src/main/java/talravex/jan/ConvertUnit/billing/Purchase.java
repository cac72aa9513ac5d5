/*
 * Parses a purchase's JSON into its product id, token and auto-renew flag, keeping the item type
 * it is given and the raw JSON for toString. The signature argument is not stored.
 */
package talravex.jan.ConvertUnit.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String itemType;  // product type
	String originalJson;
	String sku;
	String token;
	boolean autoRenewing;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		originalJson = jsonPurchaseInfo;
		// Malformed JSON throws JSONException here, but missing fields do not, because the opt
		// getters return defaults such as "" or false.
		JSONObject o = new JSONObject(originalJson);
		o.optString("orderId");
		o.optString("packageName");
		sku = o.optString("productId");
		o.optLong("purchaseTime");
		o.optInt("purchaseState");
		o.optString("developerPayload");
		// The token is read from "token" and falls back to "purchaseToken" when that key is
		// absent. If both are missing, the token is the empty string.
		token = o.optString("token", o.optString("purchaseToken"));
		autoRenewing = o.optBoolean("autoRenewing");
	}

	public String getItemType() { return itemType; }
	public String getSku() { return sku; }
	public String getToken() { return token; }
	public boolean isAutoRenewing() { return autoRenewing; }

	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
