/*
 * Turns the kiosk list into a list of PublicationType, one for each quiosco element in document
 * order. The root listener checks the format version first. Each quiosco is built from its
 * attributes and held in the inherited element field, while its editions, storeproducts and addons
 * children fill its lists. The version check and fillAddons are also used by
 * PublicationParserSax2, so a change there affects both formats.
 */
package com.galdaro.visor.xml.parser.publicationtype;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.IGenericParserSax2;
import com.galdaro.visor.xml.parser.InvalidateXMLException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the kiosk list (quioscos.xml) into a list of PublicationType:
 * <pre>
 * &lt;quioscos version&gt;
 *   &lt;quiosco id idsys name logo lastcover lastcoverthmb lastpubdate order pubs urltpu free&gt;
 *     &lt;editions&gt;&lt;edition name/&gt;&lt;/editions&gt;
 *     &lt;storeproducts&gt;&lt;storeproduct id/&gt;&lt;/storeproducts&gt;
 *     &lt;addonlist&gt;&lt;addons name dummies edc/&gt;&lt;/addonlist&gt;
 * </pre>
 * A version above XML_VERSION is a format newer than the app: InvalidateXMLException.
 */
public class PublicationTypesParserSax2 extends IGenericParserSax2.GenericParserSax2<PublicationType> {

	/** Latest format of the kiosk list this app reads. */
	public static final int XML_VERSION = 1;

	/**
	 * Reads the XML from a URI string; the other constructor reads from a stream.
	 */
	public PublicationTypesParserSax2(String uriXML) {
		super(uriXML);
	}

	public PublicationTypesParserSax2(InputStream xml) {
		super(xml);
	}

	public List<PublicationType> parse() throws IOException, SAXException, InvalidateXMLException {

		RootElement root = new RootElement("quioscos");
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// This runs on the root start, before any quiosco, so a format that is too new
				// stops the parse before any kiosk is added.
				checkVersion(attributes, XML_VERSION);
			}
		});

		Element quiosco = root.getChild("quiosco");
		quiosco.setElementListener(new ElementListener() {

			public void start(Attributes attributes) {
				// The edition, storeproduct and addons listeners cast element to PublicationType,
				// so it holds the current kiosk until the next quiosco starts.
				element = fillPublicationType(attributes);
			}

			public void end() {
				// A kiosk is added only at its end, after all its child lists are filled.
				listElement.add((PublicationType) element);
			}
		});

		// Only the name attribute of each edition is kept, appended in document order.
		quiosco.getChild("editions").getChild("edition").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				((PublicationType) element).getEditions().add(attributes.getValue("name"));
			}
		});

		quiosco.getChild("storeproducts").getChild("storeproduct").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				((PublicationType) element).getStoreProductIdList().add(attributes.getValue("id"));
			}
		});

		// Uses the same fillAddons as the publications XML.
		quiosco.getChild("addonlist").getChild("addons").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				((PublicationType) element).getAddonslist().add(fillAddons(attributes));
			}
		});

		return super.parse(root);
	}

	/**
	 * A missing version is read as the current one.
	 */
	public static void checkVersion(Attributes attributes, int supported) {
		// Thrown from a SAX start listener that declares no checked exceptions, so
		// InvalidateXMLException must be unchecked. For example, with XML_VERSION 1, version "2"
		// throws, while "1" passes.
		Integer version = LangUtils.Integer.valueOf(attributes.getValue("version"));
		if (version > supported) {
			throw new InvalidateXMLException("XML version " + version + " is newer than " + supported);
		}
	}

	private PublicationType fillPublicationType(Attributes attributes) {
		PublicationType tpu = new PublicationType();
		tpu.setId(attributes.getValue("id"));
		tpu.setIdsys(attributes.getValue("idsys"));
		tpu.setName(attributes.getValue("name"));
		tpu.setLogo(attributes.getValue("logo"));
		tpu.setLastcover(attributes.getValue("lastcover"));
		tpu.setLastcoverthmb(attributes.getValue("lastcoverthmb"));
		tpu.setLastPubDate(attributes.getValue("lastpubdate"));
		// order is the only attribute converted to a number; all the others are kept as strings,
		// and a missing one is null.
		tpu.setOrder(LangUtils.Integer.valueOf(attributes.getValue("order")));
		tpu.setPubs(attributes.getValue("pubs"));
		tpu.setUrltpu(attributes.getValue("urltpu"));
		tpu.setFree(attributes.getValue("free"));
		return tpu;
	}

	/**
	 * Public and static so that PublicationParserSax2 can map addons elements the same way. Each
	 * attribute is copied as a string, and a missing one gives null.
	 */
	public static Addons fillAddons(Attributes attributes) {
		Addons addons = new Addons();
		addons.setDummies(attributes.getValue("dummies"));
		addons.setName(attributes.getValue("name"));
		addons.setEdc(attributes.getValue("edc"));
		return addons;
	}
}
