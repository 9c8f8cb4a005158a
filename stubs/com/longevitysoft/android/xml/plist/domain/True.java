package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <true/>.
 */
public class True extends PListObject implements IPListSimpleObject<Boolean> {

	@Override
	public Boolean getValue() {
		return true;
	}
}
