package com.galdaro.visor.configcompacter;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.IPListSimpleObject;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Une los IPVconfig.plist de los cuatro niveles (aplicación, payload global, TPU y número). Una
 * consulta en un nivel mira ese nivel y, si no tiene la clave, los anteriores: el nivel más
 * concreto manda.
 */
public class ConfigCompacter {

	/**
	 * Tipo con el que se devuelve una opción.
	 */
	public enum Type {
		STRING, BOOLEAN, INTEGER, HASHMAP_STRING, ARRAY_HASHMAP_STRING
	}

	private static final String OPTIONS_KEY = "options";
	private static final String URL_KEY = "URL";
	private static final String BACKGROUNDS_KEY = "Backgrounds";
	private static final String FONTS_KEY = "font";
	private static final String CUSTOM_BUTTONS_KEY = "customButtons";
	private static final String EVENTS_KEY = "events";
	private static final String SEND_EVENT_LIST_KEY = "sendEventList";

	/** Diccionario raíz de cada nivel, por ordinal de Level */
	private final Dict[] mLevels = new Dict[Level.values().length];

	public void setConfigInApp(PList plist) {
		setConfig(Level.APPLICATION_RESOURCE, plist);
	}

	public void setConfigInGlobalpayload(PList plist) {
		setConfig(Level.GLOBAL_PAYLOAD, plist);
	}

	public void setConfigInTpupayload(PList plist) {
		setConfig(Level.PUBLICATION_TYPE, plist);
	}

	public void setConfigInIssuepayload(PList plist) {
		setConfig(Level.ISSUE, plist);
	}

	/**
	 * Un plist ausente (null) deja el nivel vacío.
	 */
	private void setConfig(Level level, PList plist) {
		mLevels[level.ordinal()] = plist == null ? null : (Dict) plist.getRootElement();
	}

	/**
	 * Olvida los niveles descargados; queda el de la aplicación.
	 */
	public void clearAllConfigDownloaded() {
		for (int i = Level.GLOBAL_PAYLOAD.ordinal(); i < mLevels.length; i++) {
			mLevels[i] = null;
		}
	}

	/**
	 * Pone un texto en el diccionario dict del nivel.
	 */
	public void setConfigInArrayForLevel(String dict, String key, String value, Level level) {
		Dict root = mLevels[level.ordinal()];
		if (root == null) {
			root = mLevels[level.ordinal()] = new Dict();
		}
		Dict section = (Dict) root.getConfigurationObject(dict);
		if (section == null) {
			section = new Dict();
			root.putConfig(dict, section);
		}
		section.putConfig(key, new com.longevitysoft.android.xml.plist.domain.String(value));
	}

	/**
	 * @return el valor de key en el diccionario dict (null: la raíz) del nivel o, si no lo tiene,
	 * de los anteriores; null si ninguno
	 */
	private PListObject get(String dict, String key, Level level) {
		for (int i = level.ordinal(); i >= 0; i--) {
			Dict section = mLevels[i];
			if (section != null && dict != null) {
				section = (Dict) section.getConfigurationObject(dict);
			}
			if (section != null && section.getConfigMap().containsKey(key)) {
				return section.getConfigurationObject(key);
			}
		}
		return null;
	}

	private static Object valueOf(PListObject object) {
		return object == null ? null : ((IPListSimpleObject<?>) object).getValue();
	}

	public String getUrlByLevel(String key, Level level) {
		return (String) valueOf(get(URL_KEY, key, level));
	}

	public String getBackgroundByLevel(String id, Level level) {
		return (String) valueOf(get(BACKGROUNDS_KEY, id, level));
	}

	public Dict getFontByLevel(String id, Level level) {
		return (Dict) get(FONTS_KEY, id, level);
	}

	public Array getCustomButtonsByLevel(Level level) {
		return (Array) get(null, CUSTOM_BUTTONS_KEY, level);
	}

	/**
	 * @return la opción como String, Boolean, Integer, HashMap&lt;String,String&gt; o
	 * HashMap&lt;String,String&gt;[] según type; null si no está
	 */
	public Object getOptionsByLevel(String key, Level level, Type type) {
		PListObject object = get(OPTIONS_KEY, key, level);
		if (object == null) {
			return null;
		}
		switch (type) {
			case HASHMAP_STRING:
				return toMap((Dict) object);
			case ARRAY_HASHMAP_STRING:
				Array array = (Array) object;
				@SuppressWarnings("unchecked")
				HashMap<String, String>[] maps = new HashMap[array.size()];
				for (int i = 0; i < maps.length; i++) {
					maps[i] = toMap((Dict) array.get(i));
				}
				return maps;
			default:
				return valueOf(object);
		}
	}

	private static HashMap<String, String> toMap(Dict dict) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, PListObject> entry : dict.getConfigMap().entrySet()) {
			map.put(entry.getKey(), String.valueOf(valueOf(entry.getValue())));
		}
		return map;
	}

	public boolean getBooleanWithDefault(String dict, String key, Level level, boolean defaultValue) {
		Object value = valueOf(get(dict, key, level));
		return value == null ? defaultValue : (Boolean) value;
	}

	public int getIntegerWithDefault(String dict, String key, Level level, int defaultValue) {
		Object value = valueOf(get(dict, key, level));
		return value == null ? defaultValue : (Integer) value;
	}

	public String getString(String dict, String key, Level level) {
		return (String) valueOf(get(dict, key, level));
	}

	/**
	 * @return el diccionario events de todos los niveles unidos (nunca null)
	 */
	public Map<String, PListObject> getEvents() {
		Map<String, PListObject> events = new HashMap<String, PListObject>();
		for (Dict root : mLevels) {
			Dict section = root == null ? null : (Dict) root.getConfigurationObject(EVENTS_KEY);
			if (section != null) {
				events.putAll(section.getConfigMap());
			}
		}
		return events;
	}

	/**
	 * @return los nombres de sendEventList
	 */
	public Set<String> getSendEvents() {
		Set<String> names = new HashSet<String>();
		Array list = (Array) getEvents().get(SEND_EVENT_LIST_KEY);
		if (list != null) {
			for (PListObject name : list) {
				names.add((String) valueOf(name));
			}
		}
		return names;
	}
}
