/*
 * Stand-in for OpenIabHelper of OpenIAB (org.onepf.oms), which no registry serves. No store is
 * reached and billing answers unpaid: setup succeeds; queryInventory knows the SKUs asked for (their
 * type only: no title, description or price) and holds no purchase; every purchase flow ends, on
 * the main looper, in BILLING_UNAVAILABLE with no Purchase; no activity result is the store's.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.List;

public class OpenIabHelper {

	/** Store options: there is no store to configure. */
	public static class Options {
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public OpenIabHelper(Context context, Options options) {
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
			throws IabException {
		Inventory inventory = new Inventory();
		if (querySkuDetails) {
			addDetails(inventory, IabHelper.ITEM_TYPE_INAPP, moreItemSkus);
			addDetails(inventory, IabHelper.ITEM_TYPE_SUBS, moreSubsSkus);
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"No store: nothing can be bought."), null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	private static void addDetails(Inventory inventory, String itemType, List<String> skus) {
		if (skus != null) {
			for (String sku : skus) {
				inventory.addSkuDetails(new SkuDetails(itemType, sku));
			}
		}
	}
}
