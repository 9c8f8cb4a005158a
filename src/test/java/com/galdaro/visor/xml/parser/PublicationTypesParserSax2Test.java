/*
 * Checks PublicationTypesParserSax2, which is built from a file path rather than a stream, so each
 * test writes its XML to a temporary file first. One test parses a two-kiosk list and checks
 * names, URL, free flag, editions, store products, addons and order. The other expects a document
 * declaring version 2 to be rejected.
 */
package com.galdaro.visor.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.publicationtype.PublicationTypesParserSax2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicationTypesParserSax2Test {

	/**
	 * Writes the XML as UTF-8 to a new temp file and returns its absolute path, which the parser's
	 * constructor takes.
	 */
	private static String write(String xml) throws Exception {
		File f = File.createTempFile("quioscos", ".xml");
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void parsesKioskList() throws Exception {
		List<PublicationType> tpus = new PublicationTypesParserSax2(write(
				"<quioscos version=\"1\"><quiosco id=\"1\" idsys=\"s\" name=\"Diario\" order=\"2\" pubs=\"pubs.xml\""
						+ " urltpu=\"http://127.0.0.1:8765/t1/\" free=\"1\" lastpubdate=\"20261201\">"
						+ "<editions><edition name=\"Norte\"/></editions>"
						+ "<storeproducts><storeproduct id=\"sku1\"/></storeproducts>"
						+ "<addonlist><addons name=\"Revista\" dummies=\"a/dummies.xml\" edc=\"*\"/></addonlist>"
						+ "</quiosco><quiosco id=\"2\" order=\"1\" urltpu=\"http://127.0.0.1:8765/t2/\"/></quioscos>")).parse();
		assertEquals(2, tpus.size());
		PublicationType tpu = tpus.get(0);
		assertEquals("Diario", tpu.getName());
		// The urltpu attribute becomes an object whose toString gives back the same URL text.
		assertEquals("http://127.0.0.1:8765/t1/", tpu.getUrltpu().toString());
		// free="1" maps to true.
		assertTrue(tpu.isFree());
		assertEquals("Norte", tpu.getEditions().get(0));
		assertEquals("sku1", tpu.getStoreProductIdList().get(0));
		assertEquals("*", tpu.getAddonslist().get(0).getEdc());
		// The kiosk with order 1 is at index 1, after the one with order 2, so the list keeps
		// document order.
		assertEquals(Integer.valueOf(1), tpus.get(1).getOrder());
	}

	/**
	 * The same root with version 1 parses in the other test; here the test passes only if
	 * constructing or parsing throws InvalidateXMLException.
	 */
	@Test(expected = InvalidateXMLException.class)
	public void newerFormatIsRejected() throws Exception {
		new PublicationTypesParserSax2(write("<quioscos version=\"2\"><quiosco id=\"1\"/></quioscos>")).parse();
	}
}
