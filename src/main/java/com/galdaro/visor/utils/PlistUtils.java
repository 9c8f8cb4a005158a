package com.galdaro.visor.utils;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.galdaro.visor.resourcesmanager.ConfigResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class PlistUtils to managed the plist files.
 */
public class PlistUtils {
	/**
	 * Method to managed plist from InputStream and save it to PList.
	 * @param is The InputStream that stores the plist.
	 * @return Plist returns a Plist that stores the contents of the file plist.
	 */
	
	public static PList parsePlist(InputStream is) {
		PListXMLParser pListParser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		pListParser.setHandler(handler);
		PList list = null;
		// Returns null if parsing throws IllegalStateException or IOException, so callers must
		// check for null. Other runtime exceptions propagate.
		try {
			pListParser.parse(is);
			PListXMLHandler temp = (PListXMLHandler) pListParser.getHandler();
			list = temp.getPlist();
		} catch (IllegalStateException e) {
			// Errors are logged with ConfigResolver's name as the tag, not this class's.
			LogUtils.wtf(ConfigResolver.class.getCanonicalName(), e);
		} catch (IOException e) {
			LogUtils.wtf(ConfigResolver.class.getCanonicalName(), e);
		}
		return list;
	}
	
	/**
	 * Method to make the junction between two dictionarios.
	 * @param aDict First dictionary to junction.
	 * @param bDict Second dictionary.
	 * @return Dict Result of the junction between aDict and bDict.
	 */
	
	public static Dict junction(Dict aDict, Dict bDict) {
		Dict dictJnction;
		// No copy is made: bDict itself receives every key of aDict and is the object returned.
		dictJnction = bDict;
		String key;
		
		for (Iterator<String> iterator = aDict.getConfigMap().keySet().iterator(); iterator.hasNext(); ) {
			key = iterator.next().toString();
			dictJnction.putConfig(key, (PListObject) aDict.getConfigMap().get(key));
		}
		
		return dictJnction;
	}

	/**
	 * Only plist String values are kept; dictionaries, arrays, numbers and other types are
	 * dropped. Example: {title: String "A", count: Integer 3} gives {"title":"A"}.
	 */
	public static JSONObject plistToJSON(final Map<String, PListObject> sourceMap) {
		Iterator<Map.Entry<String,PListObject>> iterator;
		Map.Entry<String,PListObject> pair;
		HashMap<String, String> resultMap = new HashMap<String, String>();
		for(iterator = sourceMap.entrySet().iterator(); iterator.hasNext();) {
			pair = iterator.next();
			if (pair.getValue() instanceof  com.longevitysoft.android.xml.plist.domain.String) {
				resultMap.put(pair.getKey(), ((com.longevitysoft.android.xml.plist.domain.String) pair.getValue()).getValue());
			}
		}
		return new JSONObject(resultMap);
	}
}
