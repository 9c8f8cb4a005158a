package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.xml.objects.DummyType;

import java.io.Serializable;
import java.util.List;

/**
 * Un grupo de addons con el nombre con el que se publicaron.
 */
public class DummyTypeListWrapper implements Serializable {

	private static final long serialVersionUID = 5730911447520962115L;

	private String mName;
	private List<DummyType> mDummyTypes;

	public DummyTypeListWrapper(String name, List<DummyType> dummyTypes) {
		mName = name;
		mDummyTypes = dummyTypes;
	}

	public String getName() {
		return mName;
	}

	public List<DummyType> getDummyTypes() {
		return mDummyTypes;
	}
}
