/*
 * Feeds a two-publication document to PublicationParserSax2 and checks the Publications object it
 * returns first: the next-page link, both publications, and the nested storeproducts and addonlist
 * of the first one.
 */
package com.galdaro.visor.xml.parser;

import static org.junit.Assert.assertEquals;

import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.Publications;
import com.galdaro.visor.xml.parser.publication.PublicationParserSax2;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicationParserSax2Test {

	@Test
	public void parsesPublicationsPage() throws Exception {
		String xml = "<publications version=\"1\" next=\"pubs2.xml\">"
				+ "<publication id=\"p1\" name=\"Diario\" num=\"7\" date=\"20261217\" dummies=\"p1/dummies.xml\" storeproductid=\"sku.p1\">"
				+ "<storeproducts><storeproduct id=\"sku.sub\"/></storeproducts>"
				+ "<addonlist><addons name=\"Deportes\" dummies=\"a/dummies.xml\" edc=\"General\"/></addonlist>"
				+ "</publication><publication id=\"p2\" date=\"20261216\"/></publications>";
		Publications pubs = (Publications) new PublicationParserSax2(
				new ByteArrayInputStream(xml.getBytes("UTF-8"))).parse().get(0);
		assertEquals("pubs2.xml", pubs.getNext());
		// The second publication carries only id and date and is still counted.
		assertEquals(2, pubs.getPublications().size());
		Publication pub = pubs.getPublications().get(0);
		assertEquals("p1", pub.getId());
		assertEquals("p1/dummies.xml", pub.getDummies());
		// Index 0 holds the storeproduct child "sku.sub", so the publication's own storeproductid
		// attribute "sku.p1" is not at the head of this list.
		assertEquals("sku.sub", pub.getStoreProductIdList().get(0));
		assertEquals("General", pub.getAddonlist().get(0).getEdc());
	}
}
