/*
 * Writes two files into recursos under the application directory, which the resolver treats as the
 * global payload, then checks ResourceResolver's level lookups. An issue-level image lookup finds
 * the payload file. A name found in no payload falls back to the app's own drawable, and a name
 * found nowhere gives null. A file is read by name and extension, and a text is resolved by key.
 */
package com.galdaro.visor.resourcesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;
import com.galdaro.visor.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceResolverTest {

	@Test
	public void findsPayloadFilesByLevelFallingBackToTheApp() throws Exception {
		VisorApp app = VisorApp.getInstance();
		File payload = new File(ResourcesManager.getInstance().getApplicationDirectory(), "recursos");
		payload.mkdirs();
		// One byte is enough: the check reads only the path the bitmap was created from, not its
		// pixels.
		FileOutputStream out = new FileOutputStream(new File(payload, "splash_icon.png"));
		out.write(new byte[] { 1 });
		out.close();
		out = new FileOutputStream(new File(payload, "metric.xsl"));
		out.write("<xsl/>".getBytes("UTF-8"));
		out.close();

		// an issue-level lookup falls through to the global payload
		Bitmap found = ResourceResolver.getImageByLevel(app, "splash_icon.png", Level.ISSUE);
		// The image is found in the global payload although the lookup starts at the issue level.
		assertTrue(shadowOf(found).getCreatedFromPath().endsWith("recursos/splash_icon.png"));
		// the application's own drawable when no payload has it
		assertNotNull(ResourceResolver.getDrawableByLevel(app, "place_holder_singleview.png", Level.GLOBAL_PAYLOAD));
		assertNull(ResourceResolver.getImageByLevel(app, "missing.png", Level.ISSUE));

		assertEquals("<xsl/>", IOUtils.streamToString(ResourceResolver.getFileByLevel(app, "metric", ".xsl")));
		assertEquals("Reintentar", ResourceResolver.getTextByLevel("text_try_again"));
	}
}
