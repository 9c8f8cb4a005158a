package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <dict>, keys in file order.
 * The typed getters return null for a missing key and throw ClassCastException for a value of
 * another type.
 */
public class Dict extends PListObject {

	private final Map<java.lang.String, PListObject> mConfigMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Map<java.lang.String, PListObject> getConfigMap() {
		return mConfigMap;
	}

	public void putConfig(java.lang.String key, PListObject value) {
		mConfigMap.put(key, value);
	}

	public PListObject getConfigurationObject(java.lang.String key) {
		return mConfigMap.get(key);
	}

	public String getConfiguration(java.lang.String key) {
		return (String) mConfigMap.get(key);
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return (Integer) mConfigMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) mConfigMap.get(key);
	}
}
