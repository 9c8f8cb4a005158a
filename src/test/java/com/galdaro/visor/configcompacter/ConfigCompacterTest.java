/*
 * Checks how ConfigCompacter layers the app's own config, the global payload and the issue
 * payload. A lookup at one level returns the value from the deepest loaded layer at or above it,
 * and falls back to shallower layers when a key is missing. Clearing the downloaded configs leaves
 * only the app layer.
 */
package com.galdaro.visor.configcompacter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;
import com.galdaro.visor.utils.PlistUtils;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigCompacterTest {

	/**
	 * Wraps the given key/value pairs in a plist whose root dict holds one "options" dict, and
	 * parses it from UTF-8 bytes; body must be well-formed plist pairs.
	 */
	private static PList options(String body) throws Exception {
		String xml = "<plist version=\"1.0\"><dict><key>options</key><dict>" + body + "</dict></dict></plist>";
		return PlistUtils.parsePlist(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void deeperLevelOverridesAndDownloadedLevelsClear() throws Exception {
		ConfigCompacter cc = new ConfigCompacter();
		cc.setConfigInApp(options("<key>a</key><string>app</string><key>n</key><integer>1</integer>"));
		cc.setConfigInGlobalpayload(options("<key>a</key><string>global</string>"));
		cc.setConfigInIssuepayload(options("<key>a</key><string>issue</string>"));

		assertEquals("app", cc.getString("options", "a", Level.APPLICATION_RESOURCE));
		assertEquals("global", cc.getString("options", "a", Level.PUBLICATION_TYPE));
		assertEquals("issue", cc.getOptionsByLevel("a", Level.ISSUE, ConfigCompacter.Type.STRING));
		// "n" exists only in the app config, so the ISSUE lookup falls back to it and the default
		// 0 is not used.
		assertEquals(1, cc.getIntegerWithDefault("options", "n", Level.ISSUE, 0));

		cc.clearAllConfigDownloaded();
		// With the global and issue payloads cleared, even the ISSUE lookup of "a" reaches the app
		// value.
		assertEquals("app", cc.getString("options", "a", Level.ISSUE));
		// A key that no level holds gives null, not a default.
		assertNull(cc.getOptionsByLevel("b", Level.ISSUE, ConfigCompacter.Type.BOOLEAN));
	}
}
