/*
 * Stand-in for JRDictionary of the social sign-in SDK (com.jalnoza.android.engage.types), which no
 * registry serves: a map of the sign-in answer, read as text or as a nested dictionary.
 */
package com.jalnoza.android.engage.types;

import java.util.HashMap;

public class JRDictionary extends HashMap<String, Object> {

	public String getAsString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public JRDictionary getAsDictionary(String key) {
		Object value = get(key);
		return value instanceof JRDictionary ? (JRDictionary) value : null;
	}
}
