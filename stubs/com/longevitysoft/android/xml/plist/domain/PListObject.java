package com.longevitysoft.android.xml.plist.domain;

/**
 * Stand-in for the android-plist-parser library (not served): the common type of every value
 * of a parsed XML property list.
 */
public abstract class PListObject {
}
