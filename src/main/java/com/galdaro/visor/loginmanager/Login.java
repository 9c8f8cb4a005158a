/*
 * Holds the result of one login: the code, message, action number and lowercased product ids read
 * from a plist response, plus the user's ProfileData. The Dict constructor reads these and, when
 * the code contains "OK", copies any metric and logout dicts into the profile as JSON and writes
 * the profile under "json" in encrypted preferences. The no-argument constructor reads that JSON
 * back, so it restores only the profile, with no code or products. logout empties the store and
 * the fields. isLogged and isProductAvailable both depend on the code containing "OK".
 */
package com.galdaro.visor.loginmanager;

import android.annotation.SuppressLint;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.utils.PlistUtils;
import com.galdaro.mas.android.library.utils.SecurePreferences;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Objeto de un login confirmado que se puede persistir sin más.
 *
 */
public class Login {

	String mCode;
	String mMessage;
	HashSet<String> mProducts;
	int mAction;

	ProfileData mData;

	/**
	 * Builds a login with every field empty, so isLogged returns false and hasProfileData returns
	 * false.
	 */
	public static Login initDummyLogin(){
		Login res = new Login(null,null);
		res.mData = null;
		res.mCode = null;
		res.mMessage = null;
		res.mProducts = null;
		res.mAction = 0;
		return res;
	}

	private static String PREFERENCE_NAME = "login";
	private static String PREFERENCE_ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

	/**
	 * Restores only the saved profile; mCode stays null, so this object is never logged in until a
	 * fresh response is parsed.
	 */
	public Login(){
		SecurePreferences preferences = new SecurePreferences(VisorApp.getInstance(),
				PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);
		mData = ProfileData.loadFromJSON( preferences.getString("json") );
	}

	public Login(Dict root, ProfileData data){

		if (root != null) {

			mCode = getString(root, "code");
			mMessage = getString(root, "msg");
			mProducts = getProductsArray(root, "output");
			mData = data;
			// A missing action gives 0 and "3" gives 3; any non-numeric text makes
			// Integer.parseInt throw.
			mAction = getString(root, "action") == null ? 0 : Integer.parseInt(getString(root, "action"));

			SecurePreferences preferences = new SecurePreferences(VisorApp.getInstance(),
					PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);

			// The profile is persisted only for a successful code, found as a substring match, so
			// a failed response leaves the last saved profile in place.
			if (mCode != null && mCode.contains("OK")) {

				// Metricas de login.
				if (root.getConfigMap().containsKey(ProfileData.JK_METRIC_DATA)) {
					mData.setMetricData(PlistUtils.plistToJSON(((Dict) root
							.getConfigMap().get(ProfileData.JK_METRIC_DATA))
							.getConfigMap()).toString());
				}

				// Datos de logout.
				if (root.getConfigMap().containsKey(ProfileData.JK_LOGOUT_DATA)) {
					mData.setlogoutData(PlistUtils.plistToJSON(((Dict) root.getConfigMap().get(ProfileData.JK_LOGOUT_DATA)).getConfigMap()).toString());
				}

				preferences.put("json", mData.toJSON());
			}
		}

	}

	private String getString( Dict root, String key ){
		String res = null;
		com.longevitysoft.android.xml.plist.domain.String value = root.getConfiguration(key);
		if( value != null ){
			res = value.getValue();
		}
		return res;
	}

	private void clearValues(){
		mData = null;
		mCode = null;
		mMessage = null;
		mProducts = null;
		mAction = 0;
	}

	@SuppressLint("DefaultLocale")
	public HashSet<String> getProductsArray( Dict root, String key ) {
		Array prds = root.getConfigurationArray(key);
		HashSet<String> res;
		if( prds == null ){
			res = new HashSet<String>(0);
		}
		else {
			Iterator<PListObject> itr = prds.iterator();
			res = new HashSet<String>(prds.size());
			while( itr.hasNext() ){
				PListObject element = itr.next();
				if( element instanceof com.longevitysoft.android.xml.plist.domain.String ){
					// Non-string entries are skipped and ids are lowercased, so ["PremiumA", 5]
					// gives {"premiuma"} and callers must look ids up in lower case.
					res.add( ((com.longevitysoft.android.xml.plist.domain.String)element).getValue().toLowerCase() );
				}
			}
		}
		return res;
	}

	public boolean isLogged(){
		return (mCode != null) ? mCode.contains("OK") : false;
	}

	public String getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isProductAvailable( String productId ){
		// isLogged is checked first, so mProducts is read only when a parsed response has set it,
		// and getProductsArray always returns a set.
		return isLogged() && mProducts.contains(productId);
	}

	public int getmAction(){
		return mAction;
	}

	/**
	 * Eliminar datos de login.
	 */
	public void logout(){
		SecurePreferences preferences = new SecurePreferences(VisorApp.getInstance(),
				PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);
		// Clearing the preferences removes the saved profile JSON, so a later no-argument
		// construction restores no profile.
		preferences.clear();
		clearValues();
	}

	public ProfileData getProfileData(){
		return mData;
	}

	public boolean hasProfileData(){
		return ( mData != null );
	}

}
