/*
 * Checks that AddonsCompacter pools addon groups registered at kiosk, publication and dummy level.
 * get(kiosk, publication, dummy, edition) returns the groups that apply to one edition. A kiosk
 * group under edition "*" applies to every edition, a publication group applies only to its named
 * edition, and re-adding the same addon does not grow its group.
 */
package com.galdaro.visor.flowmanager.addonsmanager;

import static org.junit.Assert.assertEquals;

import com.galdaro.visor.xml.objects.DummyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AddonsCompacterTest {

	private static DummyType addon(String id) {
		DummyType dummy = new DummyType();
		dummy.setId(id);
		return dummy;
	}

	/**
	 * Encodes each group as its name followed by its size, then sorts, so the comparison ignores
	 * the order in which get returns groups.
	 */
	private static List<String> names(List<DummyTypeListWrapper> groups) {
		List<String> names = new ArrayList<String>();
		for (DummyTypeListWrapper group : groups) {
			names.add(group.getName() + group.getDummyTypes().size());
		}
		java.util.Collections.sort(names);
		return names;
	}

	@Test
	public void addonsAreCompactedPerEdition() {
		AddonsCompacter compacter = new AddonsCompacter();
		compacter.addAddonsForTPU("t", "*", "Revista", Arrays.asList(addon("r1")));
		compacter.addAddonsForPub("p", "General", "Deportes", Arrays.asList(addon("d1"), addon("d2")));
		compacter.addAddonsForPub("p", "Local", "Barrio", Arrays.asList(addon("b1")));
		// the same addon again, as a new DummyType with the same values, is pooled once
		compacter.addAddonsForDummy("p_1", "Deportes", Arrays.asList(addon("d1"), addon("d2")));

		// Edition General gets the kiosk-wide Revista and its own Deportes with two addons, not
		// four.
		assertEquals(Arrays.asList("Deportes2", "Revista1"), names(compacter.get("t", "p", "1", "General")));
		// Edition Local gets Barrio and the kiosk-wide Revista, but not Deportes.
		assertEquals(Arrays.asList("Barrio1", "Revista1"), names(compacter.get("t", "p", "2", "Local")));
	}
}
