/*
 * Holds app-wide constants: cache sizes, names of config and payload files and folders,
 * SharedPreferences keys, activity request codes and name suffixes.
 */
package com.galdaro.visor.application;

public final class Constants {

	/**
	 * A whole-number percentage, unlike DISC_CACHE_SIZE, which is given in bytes.
	 */
	public static final int MEMORY_CACHE_SIZE_PERC = 15;		// cache memory percentage
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, which fits in an int.
	 */
	public static final int DISC_CACHE_SIZE = 50 * 1024 * 1024;	// 50MB cache

	public static final String CONFIG_NAME = "IPVconfig.plist";
	public static final String ISSUE_XML = "Issue.xml";
	public static final String TEXTS_GLOBALPAYLOAD = "MCM_U_VISUAL_ANDROID.plist";
	public static final String GLOBALPAYLOAD = "globalpayload_appandroid";
	public static final String ISSUEPAYLOAD = "issuepayload_appandroid";
	public static final String TPUPAYLOAD = "tpupayload_appandroid";
	
	public static final String RESOURCES_FOLDER = "res";
	/**
	 * Unlike RESOURCES_FOLDER, this value begins with a slash.
	 */
	public static final String CACHE_FOLDER = "/images";
	
	/**
	 * The extension includes its leading dot.
	 */
	public static final String PAYLOAD_EXTENSION = ".zip";

	public static final String SP_LAST_LOGIN_SHOWN = "sp_last_login_shown";
	public static final String SP_BOOKMARK_ITEM_ID = "item_id";
	public static final String SP_BOOKMAR_VERT_PAGE = "vertical_page";
	public static final String SP_EDITION_DEFAULT = "sp_edition_default";
	public static final String SP_LAST_VERSION_CODE = "sp_last_version_code";
	public static final String SP_UE_LAST_SENT = "sp_ue_last_sent";
	public static final String SP_CUSTOM_BUTTONS = "sp_custom_button";

	public static final String JANRAINAPPID = "jalnozaAppID";
	
	/**
	 * The request codes must stay distinct so that the billing result and the custom-buttons
	 * result can be told apart.
	 */
	public static final int REQUEST_CODE_BILLING = 1;
	public static final int REQUEST_CODE_AUTO_CUSOM_BUTTONS = 2;
	
	public static final String IGNORE_MARKET_SHOPS = "_InternalSubsOnly";
	public static final String IGNORE_ALL_SHOPS = "_TotalFree";
}
