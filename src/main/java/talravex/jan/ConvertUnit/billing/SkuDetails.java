/*
 * Parses a product's details JSON and keeps only its product id and the raw JSON. The itemType
 * argument is not stored.
 */
package talravex.jan.ConvertUnit.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String originalJson;
	private final String sku;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		originalJson = jsonSkuDetails;
		// Malformed JSON throws JSONException, while a missing "productId" leaves sku as the empty
		// string.
		JSONObject o = new JSONObject(originalJson);
		sku = o.optString("productId");
		o.optString("type");
		o.optString("price");
		o.optLong("price_amount_micros");
		o.optString("price_currency_code");
		o.optString("title");
		o.optString("description");
	}

	public String getSku() { return sku; }

	@Override
	public String toString() {
		return "SkuDetails:" + originalJson;
	}
}
