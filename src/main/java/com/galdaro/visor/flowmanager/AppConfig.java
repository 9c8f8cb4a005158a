/*
 * AppConfig is a lazily created singleton that answers configuration questions by querying one
 * ConfigCompacter, which holds the settings of several levels: application resource, global
 * payload, publication type and issue. The constructor seeds only the application resource level,
 * and loadPayloadInLevel must be called to fill or refresh each of the other levels once its
 * payload is available. Most getters ask the compacter for a key at one fixed level and replace a
 * missing value with false, an empty string or a caller default. The static getters read _instance
 * directly, so getInstance must have run before them. The custom button entries are turned into
 * TileMenu objects, and the nested VideoRegex class matches video URLs against regex entries from
 * the issue config.
 */
package com.galdaro.visor.flowmanager;

import android.net.Uri;
import android.text.TextUtils;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.IPListSimpleObject;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.configcompacter.ConfigCompacter;
import com.galdaro.visor.configcompacter.ConfigCompacter.Type;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.resourcesmanager.ConfigResolver;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.SystemUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

public class AppConfig {
	public final static String AD_SERVER = "adserver";
	public final static String AD_SERVER_NAME = "adname";
	public final static String AD_SERVER_ID = "idserver";
	public static final String RELOGIN_TIME = "reloginTime";
	public static final String SHOW_LOGIN_DIALOG_TIME = "showLoginDialogTime";
	public static final String CUSTOM_LOGIN_MESSAGE = "loginMessage";
	public static final String CUSTOM_LOGIN_FRAGMENT = "customLogin";
	/**
	 * Name of the options dictionary; getKeyForDict returns it for OPTIONS, and the static readers
	 * below use it to address keys such as sandbox or loginMethodPost.
	 */
	public final static String OPTIONS_KEY = "options";
	public final static String MAX_EVENTS_IN_QUEUE = "maxEventsInQueue";
	public final static String RETRIES_BEFORE_DISCARD = "retriesBeforeDiscard";
	public final static String EVENTS_TTL = "eventTTL";

	public static final String ALL_EVENTS = "allevents";

    public final static String SHOW_TITLE_DIALOG_BILLING= "MostrarTituloVentanaCompras" ;
	
	// inapp AppConfig json keys
	public final static String MAS_URL_ID = "mas_service";
	public final static String ISAPI_SERVICE_ID = "registrar_iphone";
	public static final String GPLAY_BILLING_PUBLIC_KEY = "gpkey";
	public static final String VERIFY_TRANSACTION = "verify_transaction";
	
	
	public final static String ENTITLEMENTS_SERVICE_ID = "entitlementsService";
	public final static String QUIOSCO_URL_ID = "quiosco";
	public final static String HERRAMIENTS_ID = "herramientas";
	public final static String POST_OR_GET_ENTLITEMENTS = "loginMethodPost";
	public final static String SANDBOX = "sandbox";
	public static final String APP_USER_AGENT_ID = "appUserAgent";
	public static final String SIGN_UP_URL = "signUpUrl";
	public static final String BANNER_EN_SAFARI_ID = "bannerEnSafari";
	public static final String SIZE_FONT_ID = "size";
	public static final String NAME_FONT_ID = "fontName";
	public static final String COLOR_FONT_ID = "color";
	/**
	 * Font used when the requested font is not defined.
	 */
	private static final String DEFAULT_FONT_ID = "visorFontDefault";
	public static final String ASPECT_RATIO_FOUR_THIRDS = "aspectRatioFourThirds";
	public static final String COLOR_BACKGROUND_FOUR_THIRDS = "fourThirdsBackground";
	public static final String USE_PROMO_CODE = "promocode";
	public static final String LOGOUT_URL = "logoutURL";
	public static final String DEFAULT_EDITION = "edicionPorDefecto";
	public static final String SHOW_DATE_KIOSK = "lastDateMosaico";
	public static final String FREE_SASH_POSITION = "freeImageMosaico";
	public static final String EVENTS_KEY = "events";

	public static final String SEND_APP_CONTEXT = "sendAppCtx";
	public static final String SEND_DEVICE_CONTEXT = "sendDeviceCtx";
	public static final String SEND_EVENT_LIST_KEY = "sendEventList";
	public static final String SEND_DEVICE_INFO = "sendDeviceInfo";


	// Background types
	// ----------------

	public static final String BACKGROUNDS_KEY = "Backgrounds";
	public static final String WEEKLY_VIEW_ID = "weeklyView";

	public static final String FONTS_KEY = "font";
	public static final String CUSTOM_BOTTOMS_KEY = "customButtons";


	// URL service
	// -----------

	public static final String URLS_KEY = "URL";

	/**
	 * Dictionary to access globalPayload options
	 */
	public enum DICTIONARYS {
		OPTIONS, FONT, EVENTS, URL, BACKGROUNDS, CUSTOM_BUTTONS
	}
		// Push Notifications
		// ----------------

	public static final boolean PUSH_ENABLED = true;
	public static final String ANDROID_KEY = "Android";
	public static final String GCM_SENDER_ID = "gcmSenderID";
	public static final String GCM_SECRET = "gcmSecret";

	public static final String NONE = "none";
	
	public final static boolean DISABLE_PAGE_ITEM_DEBUG = true;
	
	private static final String LOG_TAG = "AppConfig";

	/**
	 * Volatile is required by the double-checked locking in getInstance, so that another thread
	 * cannot see a reference to a half-constructed AppConfig.
	 */
	private static volatile AppConfig _instance = null;
	
	/**
	 * Assigned once in the private constructor; every getter and setter goes through it.
	 */
	private ConfigCompacter mConfigCompacter;

	/**
	 * Private so that instances come only from getInstance; at that point only the application
	 * resource level is loaded, and the other levels stay empty until loadPayloadInLevel is called
	 * for them.
	 */
	private AppConfig() {
		mConfigCompacter = new ConfigCompacter();
		// set applicationResource to Config Compacter
		mConfigCompacter.setConfigInApp(ResourceResolver.getConfigFileByLevel(
				VisorApp.getInstance(), Level.APPLICATION_RESOURCE));
	}

	/**
	 * Rereads the config of one level through ConfigResolver and replaces that level in the
	 * compacter; any level not listed, including APPLICATION_RESOURCE, falls to the default branch
	 * and reloads the application resource config.
	 */
	public void loadPayloadInLevel(Level level) {
		switch (level) {
			case ISSUE:
				mConfigCompacter.setConfigInIssuepayload(ConfigResolver
						.getConfigInIssueByName(VisorApp.getInstance()));
				break;
			case PUBLICATION_TYPE:
				mConfigCompacter.setConfigInTpupayload(ConfigResolver
						.getConfigInPublicationTypeByName(VisorApp.getInstance()));
				break;
			case GLOBAL_PAYLOAD:
				mConfigCompacter.setConfigInGlobalpayload(ConfigResolver
						.getConfigInGlobalPayloadByName(VisorApp.getInstance()));
				break;
			default:
				// update applicationResource in config compacter
				mConfigCompacter.setConfigInApp(ConfigResolver
						.getConfigInApplicationResourceByName(VisorApp.getInstance()));
				break;
		}
	}
	
	/**
	 * Double-checked locking: the unsynchronized first test keeps later calls cheap, and the
	 * second test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static AppConfig getInstance() {
		if (_instance == null) {
			synchronized(AppConfig.class) {
				if (_instance == null)
					_instance = new AppConfig();
			}
		}
		return _instance;
	}
	
	/**
	 * Reads the quiosco entry of the URL dictionary at application resource level, the same key
	 * and level that setQuioscoURL writes.
	 */
	public String getQuioscoUrl() {
		return mConfigCompacter.getUrlByLevel(QUIOSCO_URL_ID, Level.APPLICATION_RESOURCE);
	}


	/**
	 * @return MAS service url.
	 */
	public static String getMASUrl() {
		// Dereferences _instance without calling getInstance, so it throws NullPointerException if
		// no instance exists yet; the null check covers only the compacter.
		ConfigCompacter cc = _instance.mConfigCompacter;
		if (cc == null)
			return null;
		return cc.getUrlByLevel(AppConfig.MAS_URL_ID, Level.APPLICATION_RESOURCE);
	}

	public String getGPlayBillingPublicKey() {
		return (String) mConfigCompacter.getOptionsByLevel(
				GPLAY_BILLING_PUBLIC_KEY, Level.APPLICATION_RESOURCE, Type.STRING);
	}
	
	public String getVerifyTransaction() {
		String urlStr = mConfigCompacter.getUrlByLevel(
				VERIFY_TRANSACTION, Level.APPLICATION_RESOURCE);
		// A missing entry is logged but still returned as null, so callers must handle null.
		if (urlStr == null) {
			LogUtils.errorLog(LOG_TAG,"No se ha definido la variable verify_transaction en IPVConfig");
		}
		return urlStr;
	}

	/**
	 * This getter and the two below read boolean options from the global payload and treat a
	 * missing value as false.
	 */
	public Boolean isBannerEnSafari() {
		Boolean res =(Boolean) mConfigCompacter.getOptionsByLevel(
				AppConfig.BANNER_EN_SAFARI_ID, Level.GLOBAL_PAYLOAD, Type.BOOLEAN);
		return res == null ? false : res;
	}

	public Boolean showLastDateKiosk() {
		Boolean res =(Boolean) mConfigCompacter.getOptionsByLevel(
				AppConfig.SHOW_DATE_KIOSK, Level.GLOBAL_PAYLOAD, Type.BOOLEAN);
		return res == null ? false : res;
	}

	public Boolean isWeeklyView() {
		Boolean res =(Boolean) mConfigCompacter.getOptionsByLevel(
				AppConfig.WEEKLY_VIEW_ID, Level.GLOBAL_PAYLOAD, Type.BOOLEAN);
		return res == null ? false : res;
	}


	/**
	 * Accepted values of the aspectRatioFourThirds option, together with NONE.
	 */
	public static final String MOBILE = "mobile";
	public static final String TABLET = "tablet";
	public static final String BOTH = "both";

	/**
	 * Decides 4:3 mode from the issue-level string and the device class: "mobile" gives true on a
	 * handset and false on a tablet of seven inches or more, "tablet" gives the reverse, "both" is
	 * always true, and null, "none" or any other value give false.
	 */
	public Boolean isFixedRatio43() {
		boolean isTablet = DeviceUtils.isTabletHigherSevenInch();
		boolean isHandset = !isTablet;
		String type = (String) mConfigCompacter.getOptionsByLevel(
				AppConfig.ASPECT_RATIO_FOUR_THIRDS, Level.ISSUE, Type.STRING);
		Boolean res;
		if (type == null) {
			res = false;
		} else {
			switch (type) {
				case MOBILE:
					res = isTablet ? false : isHandset;
					break;
				case TABLET:
					res = isTablet;
					break;
				case BOTH:
					res = true;
					break;
				case NONE:
				default:
					res = false;
					break;
			}
		}
		return res;
	}
	
	/**
	 * Maps a DICTIONARYS constant to the dictionary name the compacter expects; only the static
	 * readers below use it, always with OPTIONS.
	 */
	private static String getKeyForDict(DICTIONARYS dict) {
		String s;
		switch (dict) {
		case OPTIONS:
			s = OPTIONS_KEY;
			break;
		case BACKGROUNDS:
			s = AppConfig.BACKGROUNDS_KEY;
			break;
		case CUSTOM_BUTTONS:
			s = AppConfig.CUSTOM_BOTTOMS_KEY;
			break;
		case EVENTS:
			s = EVENTS_KEY;
			break;
		case FONT:
			s = AppConfig.FONTS_KEY;
			break;
		case URL:
			s = URLS_KEY;
			break;
		default:
			s = null;
		}
		return s;
	}

	/**
	 * @param urlVideo
	 * @return VideoRegex if matches with any regex of criteria in issue config, else null
	 */
	public VideoRegex videoRegex(String urlVideo) {
		// The issue config must hold videoRegex as an array of string maps, each with a regex and
		// optionally a javascript entry; with no such option the answer is null.
		Object result = mConfigCompacter.getOptionsByLevel("videoRegex",
				Level.ISSUE, Type.ARRAY_HASHMAP_STRING);
		if (result != null) {
			return VideoRegex.matches(urlVideo, result);
		}
		return null;
	}


	@SuppressWarnings("unchecked")
	public HashMap<String, String> getAdServer() {
		// Unchecked cast of the issue-level adserver map; null when the option is missing.
		HashMap<String, String> result = (HashMap<String, String>) mConfigCompacter.getOptionsByLevel(
				AppConfig.AD_SERVER, Level.ISSUE, Type.HASHMAP_STRING);
		return result;
	}

	/**
	 * Never returns null, because a missing option becomes false.
	 */
	public Boolean getOptionValueBolean(String key, Level level) {
		Boolean res =(Boolean) mConfigCompacter.getOptionsByLevel(key, level, Type.BOOLEAN);
		return res == null ? false : res;
	}

	public Integer getOptionValueInteger(String key, Level level) {
		// Unlike the boolean variant, this passes a missing option on as null.
		Integer res =(Integer) mConfigCompacter.getOptionsByLevel(key, level, Type.INTEGER);
		return res;
	}

	public boolean displayTools() {
		Boolean displayTools = (Boolean) mConfigCompacter.getOptionsByLevel(
				HERRAMIENTS_ID, Level.APPLICATION_RESOURCE, Type.BOOLEAN);
		return displayTools == null ? false : displayTools;
	}

	public String getJalnozaAppID() {
		return (String) mConfigCompacter.getOptionsByLevel(
				"jalnozaAppID", Level.GLOBAL_PAYLOAD, Type.STRING);
	}

	/**
	 * Overrides the kiosk URL in the URL dictionary at application resource level, which is the
	 * key and level getQuioscoUrl reads.
	 */
	public void setQuioscoURL(String url) {
		mConfigCompacter.setConfigInArrayForLevel(URLS_KEY, QUIOSCO_URL_ID, url, Level.APPLICATION_RESOURCE);
	}

	/**
	 * @return the base url of the kiosk service.
	 */
	public String getQuioscoBaseURL() {
		// The kiosk URL must be configured, since a null value is dereferenced here.
		String quioscoFull = getQuioscoUrl();
		// position where the last path segment starts
		int index = quioscoFull.lastIndexOf("/" + Uri.parse(getQuioscoUrl()).getLastPathSegment());
		if (index != -1)
			quioscoFull = quioscoFull.substring(0, index);
		return quioscoFull;
	}

   /**
	 * It gets the background for the given level.
	 * @param id id of the background
	 *            @param level level to get the value
	 * @param defaultValue value returned when the background is not defined
	 * @return url String
	 */
	public String getBackgroundValueById(String id, Level level, String defaultValue) {
		// Falls back to the caller's default only when the compacter has no background for this id
		// at the given level.
		String value = mConfigCompacter.getBackgroundByLevel(id, level);
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	public String getBackgroundValueById(String id, Level level) {
		return mConfigCompacter.getBackgroundByLevel(id, level);
	}

	/**
	 * Returns an attribute of the font defined with the given key
	 * @param id key of the property
	 * @param attribute which attribute from font to search
	 * @param level the payload level distinction
	 * @return string value of the attribute, or null if not defined
	 */
	public String getFontValueById(String id, String attribute, Level level) {
		// Uses the default font whenever the requested font is not defined.
		return getFontValueById(id, attribute, level, true);
	}

	/**
	 * Returns an attribute of the font defined with the given key
	 *
	 * @param id key of the property
	 * @param attribute which attribute from font to search
	 * @param level the payload level distinction
	 * @param bUseDefault indicates if default font should be taken
	 * @return string value of the attribute, or null if not defined
	 */
	public String getFontValueById(String id, String attribute, Level level, boolean bUseDefault) {
		String value = null;
		// A null id skips the lookup and yields null.
		if (id != null) {
			Dict font = mConfigCompacter.getFontByLevel(id, level);
			// When the named font is missing at this level, the default font of the same level is
			// tried only if bUseDefault is set; otherwise the method returns at once.
			if (font == null) {
				if (bUseDefault) {
					font = mConfigCompacter.getFontByLevel(DEFAULT_FONT_ID, level);
				} else {
					return null;
				}
			}
			// Null is also returned when no font was found, the attribute is null, or the font
			// dictionary lacks that attribute.
			if (font != null && attribute != null && font.getConfigMap().containsKey(attribute)) {
				value = font.getConfiguration(attribute).getValue();
			}
		}
		return value;
	}

	/**
	 * Returns custom buttons list created from the configuration, or null if none is defined
	 */
	public List<TileMenu> getCustomButtons() {
		// Null means the global payload defines no customButtons array, while an empty list means
		// the array exists but createTileMenu rejected every entry; each entry must be a Dict or
		// the cast fails.
		List<TileMenu> customButtons = new LinkedList<TileMenu>();
		Array cButtons = mConfigCompacter.getCustomButtonsByLevel(Level.GLOBAL_PAYLOAD);
		if (cButtons != null) {
			for (int i = 0; i < cButtons.size(); ++i) {
				Dict d = (Dict) cButtons.get(i);
				TileMenu tileMenu = createTileMenu(d);
				if (tileMenu != null) {
					customButtons.add(tileMenu);
				}
			}
		}else {
			customButtons = null;
		}
		return customButtons;
	}

	/**
	 * Returns the first custom button marked as autoplay that is not opened in the browser, or null
	 */
	public TileMenu getCustomButtonAuto() {
		TileMenu tileMenuReturn = null;
		Array cButtons = mConfigCompacter.getCustomButtonsByLevel(Level.GLOBAL_PAYLOAD);
		if (cButtons != null) {
			for (int i = 0; i < cButtons.size(); ++i) {
				Dict d = (Dict) cButtons.get(i);

				IPListSimpleObject<Integer> autoplay =  d.getConfigurationInteger("autoplay");
				IPListSimpleObject<Boolean> openInBrowser =  (IPListSimpleObject<Boolean>) d.getConfigurationObject("openOnBrowser");
				// Only an entry with autoplay equal to 1 and an openOnBrowser value that is
				// present and false qualifies; a missing openOnBrowser excludes the entry, and the
				// first match stops the loop.
				if (autoplay != null && autoplay.getValue() == 1
						&& openInBrowser != null && !openInBrowser.getValue()) {
					tileMenuReturn = createTileMenu(d);
					break;
				}
			}
		}
		return tileMenuReturn;
	}

	/**
	 * It creates a Tile Menu depending of its type
	 *
	 * @param d the values of  the Tile Menu are stored in Dict
	 * @return TileMenu created
	 */
	private TileMenu createTileMenu(Dict d) {
		TileMenu tileMenu = null;
		TileMenu.TileType type;
		boolean visible;
		// A missing type means WEB_LINK; otherwise the integer is used as an index into
		// TileType.values(), so the declaration order of TileType defines the config values, and
		// an out-of-range number throws.
		if (d.getConfigurationInteger("type") == null) {
			type = TileMenu.TileType.WEB_LINK;
		} else {
			type = TileMenu.TileType.values()[d.getConfigurationInteger("type").getValue()];
		}
		// Buttons are visible unless the entry holds a visible flag.
		if (d.getConfigurationObject("visible") == null) {
			visible = true;
		} else {
			visible = ((IPListSimpleObject<Boolean>) d.getConfigurationObject("visible")).getValue();
		}
		switch (type) {
			case BOOKSTORE:
				tileMenu = new TileMenu(TileMenu.TileType.BOOKSTORE, null,
						ResourceResolver.getTextByLevel("text_myfolder_title"),
						"menu_micarpeta_icon_off.png", "menu_micarpeta_icon_on.png", visible);
				break;
			case SETTINGS:
				tileMenu = new TileMenu(TileMenu.TileType.SETTINGS, null,
						ResourceResolver.getTextByLevel("text_settings"),
						"menu_configura_icon_off.png", "menu_configura_icon_on.png", visible);
				break;
			case LOGIN:
				// In case an entitlements url is configured it shows the login button
				String urlLogin = AppConfig.getInstance().getURLService(AppConfig.ENTITLEMENTS_SERVICE_ID);
				if (urlLogin != null && !TextUtils.isEmpty(urlLogin.trim())) {
					tileMenu = new TileMenu(TileMenu.TileType.LOGIN, null, ResourceResolver.getTextByLevel("text_login_title"), "menu_login_icon_off.png", "menu_login_icon_on.png", visible);
				}
				break;
			case REFRESH:
				tileMenu = new TileMenu(TileMenu.TileType.REFRESH, null,
						ResourceResolver.getTextByLevel("text_refresh_title"),
						"menu_refresh_icon_off.png", "menu_refresh_icon_on.png", visible);
				break;
			case ABOUT:
				// About and tools tiles depend on the herramientas option read through the
				// application's config object; without it they yield null.
				if (VisorApp.getInstance().config.displayTools()) {
					tileMenu = new TileMenu(TileMenu.TileType.ABOUT, null,
							ResourceResolver.getTextByLevel("text_about_title"),
							"menu_acerca_icon_off.png", "menu_acerca_icon_on.png", visible);
				}
				break;
			case TOOLS:
				if (VisorApp.getInstance().config.displayTools()) {
					tileMenu = new TileMenu(TileMenu.TileType.TOOLS, null,
							ResourceResolver.getTextByLevel("text_tools_title"),
							"menu_herramientas_icon_off.png", "menu_herramientas_icon_on.png", visible);
				}
				break;
			case WEB_LINK:
				tileMenu = new TileMenu();
				tileMenu.setType(type);
				tileMenu.setVisible(visible);
				// The title is optional and defaults to an empty string, but url and icon are
				// dereferenced without a null check, so a web link entry must define both.
				if (d.getConfiguration("title") != null) {
					tileMenu.setDisplayText(d.getConfiguration("title").getValue());
				} else {
					tileMenu.setDisplayText("");
				}
				tileMenu.setUrl(d.getConfiguration("url").getValue());
				tileMenu.setIconNormal(d.getConfiguration("icon").getValue());

				com.longevitysoft.android.xml.plist.domain.String naMessage = d.getConfiguration("NAMessage");
				if (naMessage != null) {
					tileMenu.setmNoAccessMessage(naMessage.getValue());
				}

				// A missing openOnBrowser means the link opens inside the app.
				if (d.getConfigurationObject("openOnBrowser") == null) {
					tileMenu.setOpenOnBrowser(false);
				} else {
					IPListSimpleObject<Boolean> value = (IPListSimpleObject<Boolean>) d.getConfigurationObject("openOnBrowser");
					tileMenu.setOpenOnBrowser(value.getValue());
				}

				// Every element of suscriptioncodes and arscodes is cast to a plist string and
				// added in order.
				Array susCodes = d.getConfigurationArray("suscriptioncodes");
				if (susCodes != null) {
					for (int j = 0; j < susCodes.size(); ++j) {
						com.longevitysoft.android.xml.plist.domain.String code = (com.longevitysoft.android.xml.plist.domain.String) susCodes.get(j);
						tileMenu.addSuscriptionCode(code.getValue());
					}
				}

				Array arsCodes = d.getConfigurationArray("arscodes");
				if (arsCodes != null) {
					for (int j = 0; j < arsCodes.size(); ++j) {
						com.longevitysoft.android.xml.plist.domain.String code = (com.longevitysoft.android.xml.plist.domain.String) arsCodes.get(j);
						tileMenu.addArsCodes(code.getValue());
					}
				}

				// When prodscodes is present, it must contain both hoursAvailable and a products
				// array, since both are dereferenced directly.
				Dict prodscode = (Dict) d.getConfigurationObject("prodscodes");
				if (prodscode != null) {
					String hours = prodscode.getConfiguration("hoursAvailable").getValue();
					List<String> codes = new LinkedList<String>();
					Array products = prodscode.getConfigurationArray("products");
					for (int j = 0; j < products.size(); ++j) {
						com.longevitysoft.android.xml.plist.domain.String code = (com.longevitysoft.android.xml.plist.domain.String) products.get(j);
						codes.add(code.getValue());
					}
					tileMenu.setGooglePlayShopsCodes(codes, hours);
				}
				break;
			// Any other tile type produces null.
			default:
				break;
		}
		return tileMenu;
	}


	/**
	 * Gets if the name of the addons should be shown.
	 */
	public boolean showAddonsName() {
		Boolean res = getOptionValueBolean("labelSuplementoDummy", Level.GLOBAL_PAYLOAD);
		// Res is never null here, because getOptionValueBolean already replaces a missing value
		// with false.
		return res != null ? res : false;
	}

	public boolean usePromoCode() {
		Boolean res = getOptionValueBolean(USE_PROMO_CODE, Level.GLOBAL_PAYLOAD);
		return res != null ? res : false;
	}

	public String getURLService(String key) {
		return mConfigCompacter.getUrlByLevel(key, Level.APPLICATION_RESOURCE);
	}

	/**
	 *  @return  the format <app_packageName>/<app_version>/<TABLET|HANDSET>
	 */
	public String getUserAgentFormatted() {
		// packageName
		String userAgent = (String) mConfigCompacter.getOptionsByLevel(
				APP_USER_AGENT_ID, Level.GLOBAL_PAYLOAD, Type.STRING);
		// Example: with no appUserAgent option, package "pkg" and version "1.0" on a phone, the
		// result is "pkg/1.0/HANDSET"; if the package name is also missing, that is only logged,
		// and the prefix stays empty or becomes "null".
		if (TextUtils.isEmpty(userAgent)) { // if it is empty we use the package name.
			userAgent = AppUtils.getAppPackageName(VisorApp.getInstance());
			if (TextUtils.isEmpty(userAgent)) {
				LogUtils.wtf(LOG_TAG, "No se encontro el packageName");
			}
		}
		// app version
		String appVersion = AppUtils.getAppVersion(VisorApp.getInstance());
		if (TextUtils.isEmpty(appVersion)) {
			LogUtils.wtf(LOG_TAG, "No se encontro el versionName");
			appVersion = "";
		}
		// device type
		String userPrivilege = DeviceUtils.isTabletHigherSevenInch() ?
				"TABLET" :
				"HANDSET";

		return userAgent + "/" + appVersion + "/" + userPrivilege;
	}


	/**
	 *  @return The user agent defined in the configuration file or empty
	 */
	public String getUserAgent() {
		String userAgent = (String) mConfigCompacter.getOptionsByLevel(
				APP_USER_AGENT_ID, Level.GLOBAL_PAYLOAD, Type.STRING);
		// Never returns null; ignoreAllShops and ignoreMarketShops depend on that for their suffix
		// checks.
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "";
		}
		return userAgent;
	}


	/**
	 *  @return The Custom Message to display in the login dialog defined in the configuration file or empty
	 */
	public String getCustomLoginMessage(){
		// The local variable holds the login message, not a user agent; a missing message becomes
		// an empty string.
		String userAgent = (String) mConfigCompacter.getOptionsByLevel(
				CUSTOM_LOGIN_MESSAGE, Level.GLOBAL_PAYLOAD, Type.STRING);
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "";
		}
		return userAgent;
	}



	/**
	 *
	 * @return true if SHOP are ignored
	 */
	public static boolean ignoreAllShops() {
		// Shops are ignored when the configured user agent ends with "_TotalFree", for example
		// "myagent_TotalFree"; an empty user agent never matches.
		return AppConfig.getInstance().getUserAgent().endsWith("_TotalFree");
	}

	/**
	 * IT only uses In app shops.
	 */
	public static boolean ignoreMarketShops() {
		return AppConfig.getInstance().getUserAgent().endsWith("_InternalSubsOnly");
	}


	/**
	 *  @return  SenderId for the Push Notifications
	 */
	public String getGCMSenderId() {
		return (String) mConfigCompacter.getOptionsByLevel(
				GCM_SENDER_ID, Level.APPLICATION_RESOURCE, Type.STRING);
	}

	/**
	 * Like the other static readers, this requires getInstance to have been called; a missing
	 * loginMethodPost option reads as false.
	 */
	public static boolean getEntitlementsPost() {
		ConfigCompacter cc = _instance.mConfigCompacter;
		return cc.getBooleanWithDefault(
				getKeyForDict(DICTIONARYS.OPTIONS), POST_OR_GET_ENTLITEMENTS,
				Level.GLOBAL_PAYLOAD, false);
	}

	public static boolean isSandbox() {
		ConfigCompacter cc = _instance.mConfigCompacter;
		return cc.getBooleanWithDefault(
				getKeyForDict(DICTIONARYS.OPTIONS),
				AppConfig.SANDBOX,
				Level.GLOBAL_PAYLOAD, false);
	}

	public static String getDefaultEdition() {
		ConfigCompacter cc = _instance.mConfigCompacter;
		return cc.getString(
				getKeyForDict(DICTIONARYS.OPTIONS),
				AppConfig.DEFAULT_EDITION,
				Level.GLOBAL_PAYLOAD);
	}

	public static int getFreeSashPosition() {
		final int defaultValue = 0;
		ConfigCompacter cc = _instance.mConfigCompacter;
		// A missing freeImageMosaico option yields 0.
		int res = cc.getIntegerWithDefault(
				getKeyForDict(DICTIONARYS.OPTIONS),
				AppConfig.FREE_SASH_POSITION,
				Level.GLOBAL_PAYLOAD,
				defaultValue);
		// Only 0 to 4 inclusive are accepted; for example, 7 is reported as a handled exception
		// and replaced by 0.
		if (res < 0 || res > 4) {
			res = defaultValue;
			SystemUtils.sendHandledException(
					new IllegalArgumentException("El valor de freeImageMosaico está fuera de rango."));
		}
		return res;
	}

	/**
	 *  @return  Secret for the Push Notifications
	 */
	public String getGCMSecret() {
		return (String) mConfigCompacter.getOptionsByLevel(
				GCM_SECRET, Level.APPLICATION_RESOURCE, Type.STRING);
	}

	/**
	 *
	 * @return set with strings indicating which events to send
	 */
	public Set<String> getSendEvents() {
		// Both getters simply pass on the compacter's event configuration.
		return mConfigCompacter.getSendEvents();
	}

	/**
	 *
	 * @return map object with key, values for all events specified in events of IPVconfig
	 */
	public Map<String, PListObject> getEvents() {
		return mConfigCompacter.getEvents();
	}

	public boolean getSendAppCtx() {
		// Reads the events map through the application's config object and assumes that map is not
		// null; a missing sendAppCtx key means true, and a present value must be a plist boolean.
		Map<String, PListObject> eventsMap = VisorApp.getInstance().config.getEvents();
		return eventsMap.get(SEND_APP_CONTEXT) == null ? true : ((IPListSimpleObject<Boolean>)eventsMap.get(SEND_APP_CONTEXT)).getValue();
	}

	public boolean getSendDevCtx() {
		Map<String, PListObject> eventsMap = VisorApp.getInstance().config.getEvents();
		return eventsMap.get(SEND_DEVICE_CONTEXT) == null ? true : ((IPListSimpleObject<Boolean>)eventsMap.get(SEND_DEVICE_CONTEXT)).getValue();

	}

	public boolean getSendDeviceInfo() {
		Map<String, PListObject> eventsMap = VisorApp.getInstance().config.getEvents();
		return eventsMap.get(SEND_DEVICE_INFO) == null ? true : ((IPListSimpleObject<Boolean>)eventsMap.get(SEND_DEVICE_INFO)).getValue();
	}

	public int getMaxEventsInQueue(int defaultValue) {
		Map<String, PListObject> eventsMap = VisorApp.getInstance().config.getEvents();
		// The value must be a plist integer; a missing key returns the caller's default, as in the
		// two getters below.
		return eventsMap.get(MAX_EVENTS_IN_QUEUE) != null ? ((com.longevitysoft.android.xml.plist.domain.Integer)eventsMap.get(MAX_EVENTS_IN_QUEUE)).getValue() : defaultValue;
	}

	public int getRetriesBeforeDiscard(int defaultValue) {
		Map<String, PListObject> eventsMap = VisorApp.getInstance().config.getEvents();
		return eventsMap.get(RETRIES_BEFORE_DISCARD) != null ? ((com.longevitysoft.android.xml.plist.domain.Integer)eventsMap.get(RETRIES_BEFORE_DISCARD)).getValue() : defaultValue;
	}

	public long getEventsTTL(long defaultValue) {
		Map<String, PListObject> eventsMap = VisorApp.getInstance().config.getEvents();
		// The plist integer is widened to long; only a missing key falls back to the default.
		return eventsMap.get(EVENTS_TTL) != null ? ((com.longevitysoft.android.xml.plist.domain.Integer)eventsMap.get(EVENTS_TTL)).getValue() : defaultValue;
	}
	/**
	 * Clears all downloaded config.
	 */
	public void clearConfigDownloaded() {
		mConfigCompacter.clearAllConfigDownloaded();
	}

	/**
	 * Stores the regex object for a video url
	 */
	public static class VideoRegex {
		public final static String REGEX_KEY = "regex";
		public final static String JAVASCRIPT_KEY = "javascript";

		private HashMap<String, String> mMapValue;
		private boolean mIsVideo = false;

		public VideoRegex(HashMap<String, String> values, boolean isVideo) {
			mMapValue = values;
			mIsVideo = isVideo;
		}

		/**
		 * Loads the script named by the javascript entry, looking first in the global payload
		 * assets and then in the app assets; null when there is no map, no entry or no file.
		 */
		public String getJavascript() {
			if (mMapValue == null) {
				return null;
			} else {
				String fileStr = mMapValue.get(JAVASCRIPT_KEY);
				InputStream is = null;
				if (fileStr != null) {
					// first global payload
					is = ResourcesManager.getInstance().getFileInAssetsFromGlobalpaylod(fileStr);
					if (is == null) {
						// then app assets
						is = ResourcesManager.getInstance().getFileInAssets(fileStr);
					}
				}
				if (is != null) {
					return IOUtils.streamToString(is);
				} else {
					return null;
				}
			}
		}

		public static VideoRegex matches(String urlVideo, Object result) {
			@SuppressWarnings("unchecked")
			HashMap<String, String>[] values = (HashMap<String, String>[]) result;
			for (HashMap<String, String> regex : values) {
				String url = regex.get(REGEX_KEY);
				try {
					if (urlVideo.matches(url)) {
						return new VideoRegex(regex, true);
					}
				} catch (PatternSyntaxException p) {
					// do nothing and continue with the next one.
				}
			}
			return null;
		}

		public boolean isVideo() {
			return mIsVideo;
		}
	}

}
