/*
 * Stand-in for SkuDetails of OpenIAB (org.onepf.oms.appstore.googleUtils), which no registry
 * serves. A product as the store stand-in knows it: SKU and type ("inapp" or "subs"); there is no
 * store text, so description and price are empty.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

	private final String mItemType;
	private final String mSku;

	public SkuDetails(String itemType, String sku) {
		mItemType = itemType;
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mItemType;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getDescription() {
		return "";
	}

	public String getPrice() {
		return "";
	}
}
