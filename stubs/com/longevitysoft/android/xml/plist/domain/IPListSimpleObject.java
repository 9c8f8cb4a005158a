package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): a plist value that holds one plain
 * Java value (string, integer, real, date, true, false).
 */
public interface IPListSimpleObject<E> {

	E getValue();
}
