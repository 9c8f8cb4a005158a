/*
 * Parses a dummies document into a list of DummyType objects using android.sax listeners. Each
 * dummy element builds a DummyType from its attributes when it opens and adds it to the result
 * when it closes. An addonlist inside it gives that dummy an empty list, and each addons child
 * appends an Addons to that list. The listeners share the inherited element field, which holds the
 * dummy currently open. parse registers this tree and then runs the base parse, which closes the
 * stream.
 */
package com.galdaro.visor.xml.parser.dummies;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;

import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.parser.IGenericParserSax2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PublicationDummiesParserSax2 extends IGenericParserSax2.GenericParserSax2<DummyType> {

	public PublicationDummiesParserSax2(String uriXML) {
		super(uriXML);
	}

	public PublicationDummiesParserSax2(InputStream xml) {
		super(xml);
	}


	/**
	 * Método para parsear sax un fichero XML con el patrón de dummies y dummy con la información encapsulada en el constructor
	 * 
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 */
	public List<DummyType> parse() throws IOException, SAXException {

		RootElement root = new RootElement("dummies");
		// Only dummy elements directly under the dummies root are matched; other elements are
		// skipped.
		Element firstDummy = root.getChild("dummy");

		firstDummy.setElementListener(new ElementListener() {

			public void start(Attributes attributes) {
				element = fillDummyType(attributes);

			}

			public void end() {
				// Added on close, so its addons are already attached.
				listElement.add((DummyType) element);
			}
		});

		Element addonlist = firstDummy.getChild("addonlist");

		addonlist.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				((DummyType) element).setAddonlist(new ArrayList<Addons>());
			}

			@Override
			public void end() {
			}
		});

		Element addons = addonlist.getChild("addons");

		addons.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Appends to the list created when addonlist opened; an addons element outside an
				// addonlist is not matched.
				Addons add = fillAddons(attributes);
				((DummyType) element).getAddonlist().add(add);

			}

			@Override
			public void end() {
			}
		});

		// The base parse fills listElement through the listeners above and closes the stream even
		// if parsing throws.
		super.parse(root);

		return listElement;
	}

	private DummyType fillDummyType(Attributes attributes) {

		DummyType dummy = new DummyType();

		// Absent attributes yield null from getValue, which is passed to the setters as is.
		dummy.setCover(attributes.getValue("cover"));
		dummy.setCoverthmb(attributes.getValue("coverthmb"));
		dummy.setDownload(attributes.getValue("download"));
		dummy.setId(attributes.getValue("id"));
		dummy.setName(attributes.getValue("name"));
		dummy.setPreview(attributes.getValue("preview"));
		return dummy;

	}

	private Addons fillAddons(Attributes attributes) {
		Addons addons = new Addons();

		addons.setDummies(attributes.getValue("dummies"));
		addons.setName(attributes.getValue("name"));

		return addons;

	}

}
