/*
 * Pairs an addon's DummyType with its addon name so the compacter can deduplicate by value. Two
 * wrappers are equal when both the name and the DummyType match, with null matching null, and
 * hashCode combines the same two fields.
 */
package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.xml.objects.DummyType;

public class DummyTypeWrapper {

	String mName;
	DummyType mAddon;
	
	public DummyTypeWrapper(String name, DummyType addon) {
		mName = name;
		mAddon = addon;
	}
	
	public String getName() {
		return mName;
	}
	
	public DummyType getAddon() {
		return mAddon;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields hash as 0, which keeps hashCode consistent with equals treating two nulls as
		// equal.
		result = prime * result + ((mAddon == null) ? 0 : mAddon.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		DummyTypeWrapper other = (DummyTypeWrapper) obj;
		if (mAddon == null) {
			if (other.mAddon != null)
				return false;
		} else if (!mAddon.equals(other.mAddon))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		return true;
	}
}
