/*
 * Builds an internal id from four parts, which joins them with underscores, and checks that each
 * getter splits its own part back out of that id.
 */
package com.galdaro.visor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IDUtilsTest {

	@Test
	public void internalIdSplitsBackIntoItsParts() {
		String id = IDUtils.generatedInternalId("s", "t", "p", "d");
		assertEquals("s_t_p_d", id);
		assertEquals("s", IDUtils.getIdSys(id));
		assertEquals("t", IDUtils.getIdTPU(id));
		assertEquals("p", IDUtils.getIdPub(id));
		assertEquals("d", IDUtils.getIdDummy(id));
	}
}
