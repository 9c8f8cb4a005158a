package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <real>.
 */
public class Real extends PListObject implements IPListSimpleObject<java.lang.Double> {

	private final java.lang.Double mValue;

	public Real(java.lang.Double value) {
		mValue = value;
	}

	@Override
	public java.lang.Double getValue() {
		return mValue;
	}
}
