/*
 * Turns one page of a kiosk's publications into a list whose only element is a Publications. It
 * checks the version on the root, records the next link, and builds each publication from its
 * attributes. The storeproduct and addons children fill the current publication through the
 * inherited element field.
 */
package com.galdaro.visor.xml.parser.publication;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.Publications;
import com.galdaro.visor.xml.parser.IGenericParserSax2;
import com.galdaro.visor.xml.parser.InvalidateXMLException;
import com.galdaro.visor.xml.parser.publicationtype.PublicationTypesParserSax2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a page of a kiosk's publications into a list whose element 0 is a Publications:
 * <pre>
 * &lt;publications version next&gt;
 *   &lt;publication id name num date cover coverthmb dummies productid consumid storeproductid&gt;
 *     &lt;storeproducts&gt;&lt;storeproduct id/&gt;&lt;/storeproducts&gt;
 *     &lt;addonlist&gt;&lt;addons name dummies edc/&gt;&lt;/addonlist&gt;
 * </pre>
 * A version above XML_VERSION is a format newer than the app: InvalidateXMLException.
 */
public class PublicationParserSax2 extends IGenericParserSax2.GenericParserSax2<Object> {

	/** Latest format of the publications XML this app reads. */
	public static final int XML_VERSION = 1;

	public PublicationParserSax2(InputStream xml) {
		super(xml);
	}

	public List<Object> parse() throws IOException, SAXException, InvalidateXMLException {

		// A local, captured by every listener. It is filled in place while parsing runs.
		final Publications publications = new Publications();

		RootElement root = new RootElement("publications");
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// This runs before any publication is read, so a format that is too new stops the
				// parse before anything is filled.
				PublicationTypesParserSax2.checkVersion(attributes, XML_VERSION);
				publications.setNext(attributes.getValue("next"));
			}
		});

		Element publication = root.getChild("publication");
		publication.setElementListener(new ElementListener() {

			public void start(Attributes attributes) {
				// Each child listener below casts element to Publication, so it must hold the
				// current publication until the next one starts.
				element = fillPublication(attributes);
			}

			public void end() {
				// The publication is added at its end, after its storeproducts and addons children
				// have been read, so the list keeps document order.
				publications.getPublications().add((Publication) element);
			}
		});

		publication.getChild("storeproducts").getChild("storeproduct").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				((Publication) element).getStoreProductIdList().add(attributes.getValue("id"));
			}
		});

		// The same addons mapping as the kiosk list, shared through PublicationTypesParserSax2.
		publication.getChild("addonlist").getChild("addons").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				((Publication) element).getAddonlist().add(PublicationTypesParserSax2.fillAddons(attributes));
			}
		});

		// Added before parsing, so element 0 exists even when the XML has no publication element.
		listElement.add(publications);
		return super.parse(root);
	}

	/**
	 * Every attribute is copied as a string. A missing attribute gives null, as SAX getValue does
	 * for absent names.
	 */
	private Publication fillPublication(Attributes attributes) {
		Publication pub = new Publication();
		pub.setIdPub(attributes.getValue("id"));
		pub.setName(attributes.getValue("name"));
		pub.setNum(attributes.getValue("num"));
		pub.setDate(attributes.getValue("date"));
		pub.setCover(attributes.getValue("cover"));
		pub.setCoverthmb(attributes.getValue("coverthmb"));
		pub.setDummies(attributes.getValue("dummies"));
		pub.setProductid(attributes.getValue("productid"));
		pub.setConsumid(attributes.getValue("consumid"));
		pub.setStoreproductid(attributes.getValue("storeproductid"));
		return pub;
	}
}
