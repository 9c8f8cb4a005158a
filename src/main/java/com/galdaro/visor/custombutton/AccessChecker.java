/*
 * Decides whether a TileMenu button may be opened. Only web-link buttons that carry codes are
 * gated. Such a button opens when any one of three sources grants it: a LoginManager subscription
 * code, an owned Google Play subscription sku that matches a configured pattern, or a purchase
 * recorded through DBWrapper. The Inventory given to the constructor is read only by the Google
 * Play check and may be null, which makes that check false.
 */
package com.galdaro.visor.custombutton;

import com.galdaro.visor.billing.DBWrapper;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.loginmanager.LoginManager;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;

public class AccessChecker {

	private Inventory mInventory;

	public AccessChecker(Inventory inventory) {
		mInventory = inventory;
	}
	
	public boolean isAccesible(TileMenu button) {
		// The checks short-circuit left to right, so the cheap type test and the empty-list test
		// run before any lookup.
		return 	notIsWeblinkType(button) || noHasConditions(button)
				|| hasAccessBySubscriptions(button) 
				|| hasAccessByGooglePlaySubscriptions(button)
				|| hasAccessByProdCodes(button);
	}

	private boolean noHasConditions(TileMenu button) {
		return button.getSuscriptionCodes().size() == 0 &&
				button.getArsCodes().size() == 0 &&
				button.getGooglePlayShopsCodes().size() == 0;
	}

	private boolean notIsWeblinkType(TileMenu button) {
		return button.getType() != TileMenu.TileType.WEB_LINK;
	}

	private boolean hasAccessBySubscriptions(TileMenu button) {
		boolean isAccesible = false;
		// Stops at the first code that LoginManager accepts; an empty list gives false.
		for(int i = 0, size = button.getSuscriptionCodes().size(); !isAccesible && i < size; i++) {
			isAccesible = LoginManager.getInstance().isAccessible(button.getSuscriptionCodes().get(i));
		}
		return isAccesible;
	}

	private boolean hasAccessByGooglePlaySubscriptions(TileMenu button) {
		boolean isAccesible = false;
		// Skips both pattern loops when the inventory is missing or owns no subscriptions.
		if(userHasPurchaseSubscriptions()) {
			int totalSubs = button.getArsCodes().size();
			List<String> subsPurchased = mInventory.getAllOwnedSkus("subs");
			for(int i = 0; !isAccesible && i < totalSubs; i++) {
				String[] subIPVConfigSplited = button.getArsCodes().get(i).split("\\.");
				for(int j = 0; j < subsPurchased.size() && !isAccesible; j++) {
					String[] subPurchasedSplited = subsPurchased.get(j).split("\\.");
					isAccesible = isAccessible(subPurchasedSplited, subIPVConfigSplited);
				}
			}
		}
		return isAccesible;
	}
	
	/*
	 * Compares the dot-separated parts of a purchased sku with the configured code.
	 * A "*" in the configured code matches everything from that position on.
	 */
	private static boolean isAccessible(String[] subPurchased, String[] subIPConfig) {
		// Example: config a.b.* against purchased a.b.c.d stops at the * and matches. Config a.b
		// against a.b.c also matches, since only the shorter length is compared. Config a.b.c
		// against a.b fails at the tail check below.
		boolean isAviable = true;
		int lessLength = subIPConfig.length < subPurchased.length ? subIPConfig.length : subPurchased.length;
		for(int i = 0; i < lessLength; i++){
			if(subIPConfig[i].equals("*")){
				isAviable = true;
				i = lessLength;
			}
			else if(!subPurchased[i].equals(subIPConfig[i])){
				isAviable = false;
				i = lessLength;
			}
		}
		//If the length of the array of sku is bigger and the equals has been successful.
		if(subIPConfig.length > subPurchased.length && isAviable) {
			isAviable = subIPConfig[subPurchased.length].equals("*");
		}
		return isAviable;
	}

	private boolean hasAccessByProdCodes(TileMenu button) {
		// Sin prodscodes no hay horas: la consulta no admite un argumento null.
		return button.getAvailableHours() != null && DBWrapper.havePurchasedSomething(button.getGooglePlayShopsCodes(), button.getAvailableHours());
	}

	private boolean userHasPurchaseSubscriptions() {
		return mInventory != null && mInventory.getAllOwnedSkus("subs").size() > 0;
	}

}
