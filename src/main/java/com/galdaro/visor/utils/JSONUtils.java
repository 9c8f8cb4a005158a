/*
 * Reads a string or boolean from a JSON object. It returns null instead of throwing when the key
 * is missing or the value cannot be converted.
 */
package com.galdaro.visor.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	public static String getJsonString(JSONObject json, String key) {
		String s;
		try {
			s = json.getString(key);
		}
		catch (JSONException e) {
			s = null;
		}
		
		return s;
	}
	
	public static Boolean getJsonBoolean(JSONObject json, String key) {
		Boolean b;
		try {
			b = json.getBoolean(key);
		}
		catch (JSONException e) {
			b = null;
		}
		
		return b;
	}


}
