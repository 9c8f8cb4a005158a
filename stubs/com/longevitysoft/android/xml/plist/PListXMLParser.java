package com.longevitysoft.android.xml.plist;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Stand-in for the android-plist-parser library (not served): parses an XML property list, from
 * a String or an InputStream, with the JDK's SAX parser into the handler set. A document that is
 * not a well-formed plist throws IllegalStateException.
 */
public class PListXMLParser {

	private DefaultHandler mHandler;

	public void setHandler(DefaultHandler handler) {
		mHandler = handler;
	}

	public DefaultHandler getHandler() {
		return mHandler;
	}

	public void parse(java.lang.String xml) throws IllegalStateException, IOException {
		parse(new InputSource(new StringReader(xml)));
	}

	public void parse(InputStream is) throws IllegalStateException, IOException {
		parse(new InputSource(is));
	}

	private void parse(InputSource source) throws IOException {
		if (mHandler == null) {
			throw new IllegalStateException("No handler set");
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, mHandler);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IllegalStateException("Not a valid plist: " + e.getMessage(), e);
		}
	}
}
