package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the android-plist-parser library (not served): a plist <array>, in order.
 */
public class Array extends PListObject implements Iterable<PListObject> {

	private final List<PListObject> mItems = new ArrayList<PListObject>();

	public void add(PListObject item) {
		mItems.add(item);
	}

	public PListObject get(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	@Override
	public Iterator<PListObject> iterator() {
		return mItems.iterator();
	}
}
