/*
 * Parses a fixed issue document from an in-memory UTF-8 stream with IssueParserSax2, takes the
 * first element of the list that parse() returns as the IssueItems root, and checks the whole
 * object tree. The checks cover the issue-level attributes, the two items with their portrait and
 * landscape pages, and the overlay objects of the first page. They also check the links between
 * those objects: a button pointing back to its group, a button's nested page link, and article
 * references resolved against the page's art element.
 */
package com.galdaro.visor.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueParserSax2Test {

	/**
	 * Two items: the first has portrait pages 1 and 2 and landscape page 101, and its page 1 holds
	 * one of each overlay kind; the second has only page 3, which the page link inside button 12
	 * names through itemid 2 and pagid 3.
	 */
	private static final String ISSUE = "<issue navmodeh=\"1\" navmodev=\"1\" nextpagh=\"1\" nextpagv=\"0\">"
			+ "<item id=\"1\" size=\"100\" horzPagNum=\"1\" vertPagNum=\"2\" sect=\"Portada\">"
			+ "<portrait thmb=\"t.png\">"
			+ "<page id=\"1\" pdf=\"p1.pdf\">"
			+ "<art id=\"5\" l=\"0\" t=\"0\" r=\"100\" b=\"100\" showicon=\"0\"/>"
			+ "<buttongrp id=\"10\"><button id=\"11\" x=\"0\" y=\"0\" w=\"48\" h=\"48\" idart=\"5\"/>"
			+ "<button id=\"12\" x=\"0\" y=\"60\" w=\"48\" h=\"48\"><pagelink id=\"13\" x=\"0\" y=\"0\" w=\"10\" h=\"10\" itemid=\"2\" pagid=\"3\"/></button></buttongrp>"
			+ "<weblink id=\"14\" x=\"0\" y=\"0\" w=\"10\" h=\"10\" idart=\"5,9\" href=\"a.html\" local=\"1\"/>"
			+ "<artlink id=\"5\" href=\"art.html\"><region x=\"1\" y=\"2\" w=\"30\" h=\"40\"/></artlink>"
			+ "<slideshow id=\"15\" x=\"0\" y=\"0\" w=\"100\" h=\"100\" fullscreen=\"1\"><slide src=\"s1.png\"/><slide src=\"s2.png\"/></slideshow>"
			+ "<layer id=\"16\"><objectoverlay id=\"17\" x=\"0\" y=\"0\" w=\"5\" h=\"5\" src=\"o.png\"/></layer>"
			+ "<view360 x=\"0\" y=\"0\" w=\"50\" h=\"50\"><frame id=\"1\" src=\"v1.png\"/><frame id=\"2\" src=\"v2.png\"/></view360>"
			+ "</page><page id=\"2\" pdf=\"p2.pdf\"/></portrait>"
			+ "<landscape><page id=\"101\" pdf=\"p1.pdf\"/></landscape></item>"
			+ "<item id=\"2\" size=\"50\" horzPagNum=\"1\" vertPagNum=\"1\"><portrait><page id=\"3\" pdf=\"p3.pdf\"/></portrait></item>"
			+ "<rsrc id=\"r1\" size=\"20\"/></issue>";

	@Test
	public void parsesIssueWithPagesAndItems() throws Exception {
		IssueItems issue = (IssueItems) new IssueParserSax2(
				new ByteArrayInputStream(ISSUE.getBytes("UTF-8"))).parse().get(0);

		assertEquals(Integer.valueOf(0), issue.getNextpagv());
		// 150 is the two item sizes, 100 + 50, so the test expects the rsrc's size of 20 not to be
		// added.
		assertEquals(Integer.valueOf(150), issue.getTotalSize());
		assertEquals("r1", issue.getListRsrc().get(0).getId());
		Item first = issue.getItems().get(0);
		assertEquals(2, first.getPortrait().getPages().size());
		assertEquals(1, first.getLandscape().getPages().size());
		// The second item's own vertPagNum is 1, so the expected 2 is not read straight from that
		// attribute.
		assertEquals(2, issue.getItems().get(1).getVertIndexPage());

		Page page = first.getPortrait().getPages().get(0);
		// The page reports the id of the item that encloses it, not its own page id.
		assertEquals(Integer.valueOf(1), page.getItemId());
		// group and its 2 buttons, weblink, artlink, slideshow, layer and its overlay, view360
		assertEquals(9, page.getPageItems().size());

		ButtonGrp group = (ButtonGrp) page.getPageItemForType(ButtonGrp.class).get(0);
		assertEquals(2, group.getListButton().size());
		Button button = group.getListButton().get(1);
		// The button must point back to the very group instance that lists it, not just to an
		// equal one.
		assertSame(group, button.getButtonGrp());
		// Button 12's single child is its nested pagelink element.
		assertEquals(1, button.getTargetButton().getPageItemChild().size());
		// Button 11's idart "5" resolves to the art element with id 5.
		assertEquals(5, group.getListButton().get(0).getArticles()[0].getArtId());

		WebLink link = (WebLink) page.getPageItemForType(WebLink.class).get(0);
		// idart lists 5 and 9, but only art 5 is declared on the page, and the test expects just
		// one article.
		assertEquals(1, link.getArticles().length);
		assertEquals(1, ((ArtLink) page.getPageItemForType(ArtLink.class).get(0)).getRegionList().size());
		assertEquals(2, ((SlideShow) page.getPageItemForType(SlideShow.class).get(0)).getSlides().size());
		assertEquals(1, ((Layer) page.getPageItemForType(Layer.class).get(0)).getObjects().size());
		assertEquals(2, ((View360) page.getPageItemForType(View360.class).get(0)).getFrames().size());
	}
}
