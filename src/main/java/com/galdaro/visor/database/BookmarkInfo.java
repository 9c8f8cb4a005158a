package com.galdaro.visor.database;

/**
 * Last position read in an edition: item and vertical page (see SharedPreferencesWrapper).
 */
public class BookmarkInfo {
	public int item_id;
	public int vertical_page;
}
