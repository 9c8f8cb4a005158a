package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Date;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.Integer;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.String;
import com.longevitysoft.android.xml.plist.domain.True;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the android-plist-parser library (not served): a SAX handler that builds the
 * PList of an XML property list (dict, array, key, string, integer, real, date, true, false).
 * The DOCTYPE's DTD is never fetched. A malformed plist or an unknown element ends the parse
 * with a SAXException.
 */
public class PListXMLHandler extends DefaultHandler {

	private final Deque<PListObject> mContainers = new ArrayDeque<PListObject>();
	private final StringBuilder mText = new StringBuilder();
	private java.lang.String mKey;
	private PListObject mRoot;
	private PList mPlist;

	public PList getPlist() {
		return mPlist;
	}

	@Override
	public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		mContainers.clear();
		mKey = null;
		mRoot = null;
		mPlist = null;
	}

	@Override
	public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes attributes) throws SAXException {
		mText.setLength(0);
		if ("dict".equals(qName) || "array".equals(qName)) {
			PListObject container = "dict".equals(qName) ? new Dict() : new Array();
			add(container);
			mContainers.push(container);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) throws SAXException {
		java.lang.String text = mText.toString();
		mText.setLength(0);
		try {
			switch (qName) {
			case "plist":
				mPlist = new PList(mRoot);
				return;
			case "dict":
			case "array":
				mContainers.pop();
				mKey = null;
				return;
			case "key":
				mKey = text;
				return;
			case "string":
				add(new String(text));
				return;
			case "integer":
				add(new Integer(java.lang.Integer.valueOf(text.trim())));
				return;
			case "real":
				add(new Real(Double.valueOf(text.trim())));
				return;
			case "date":
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				add(new Date(format.parse(text.trim())));
				return;
			case "true":
				add(new True());
				return;
			case "false":
				add(new False());
				return;
			default:
				throw new SAXException("Unknown plist element <" + qName + ">");
			}
		} catch (NumberFormatException | ParseException e) {
			throw new SAXException("Bad <" + qName + "> value: " + text, e);
		}
	}

	/**
	 * Puts a value under the pending key of the open dict, at the end of the open array, or as
	 * the root.
	 */
	private void add(PListObject value) throws SAXException {
		PListObject container = mContainers.peek();
		if (container == null) {
			mRoot = value;
		} else if (container instanceof Array) {
			((Array) container).add(value);
		} else if (mKey != null) {
			((Dict) container).putConfig(mKey, value);
			mKey = null;
		} else {
			throw new SAXException("A dict value without a key");
		}
	}
}
