/*
 * Stand-in for Inventory of OpenIAB (org.onepf.oms.appstore.googleUtils), which no registry serves.
 * The SKU details the store stand-in knows, and no purchase: billing answers unpaid.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** The SKUs bought of a type ("inapp" or "subs"): none. */
	public List<String> getAllOwnedSkus(String itemType) {
		return new ArrayList<String>();
	}

	public boolean hasPurchase(String sku) {
		return false;
	}

	public Purchase getPurchase(String sku) {
		return null;
	}

	public void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}
}
