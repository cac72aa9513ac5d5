package talravex.jan.ConvertUnit.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	/**
	 * Both maps are keyed by product ID, so adding a second entry for the same ID replaces the
	 * first.
	 */
	Map<String,SkuDetails> skuDetails = new HashMap<>();
	Map<String,Purchase> purchases = new HashMap<>();

	Inventory() {
	}

	/** Returns the product IDs of all purchases of the given type. */
	List<String> getSkusOfType(String itemType) {
		// The order follows the HashMap and is not stable.
		List<String> result = new ArrayList<>();
		for (Purchase p: purchases.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p.getSku());
			}
		}
		return result;
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	/** Returns a purchase object for the given product, or null if there is none. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
