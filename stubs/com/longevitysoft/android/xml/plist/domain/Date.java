package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <date> (ISO 8601, UTC).
 */
public class Date extends PListObject implements IPListSimpleObject<java.util.Date> {

	private final java.util.Date mValue;

	public Date(java.util.Date value) {
		mValue = value;
	}

	@Override
	public java.util.Date getValue() {
		return mValue;
	}
}
