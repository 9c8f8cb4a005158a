package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <integer>.
 */
public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer> {

	private final java.lang.Integer mValue;

	public Integer(java.lang.Integer value) {
		mValue = value;
	}

	@Override
	public java.lang.Integer getValue() {
		return mValue;
	}
}
