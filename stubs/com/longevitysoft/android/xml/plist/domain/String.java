package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <string>.
 */
public class String extends PListObject implements IPListSimpleObject<java.lang.String> {

	private final java.lang.String mValue;

	public String(java.lang.String value) {
		mValue = value;
	}

	@Override
	public java.lang.String getValue() {
		return mValue;
	}
}
