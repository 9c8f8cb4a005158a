package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a parsed property list, its root
 * value (usually a Dict).
 */
public class PList {

	private final PListObject mRootElement;

	public PList(PListObject rootElement) {
		mRootElement = rootElement;
	}

	public PListObject getRootElement() {
		return mRootElement;
	}
}
