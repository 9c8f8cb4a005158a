package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <false/>.
 */
public class False extends PListObject implements IPListSimpleObject<Boolean> {

	@Override
	public Boolean getValue() {
		return false;
	}
}
