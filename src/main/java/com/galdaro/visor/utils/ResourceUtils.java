package com.galdaro.visor.utils;

import com.galdaro.visor.application.VisorApp;

/**
 * Class ResourceUtils is used to assist in the management of resources.
 */
public class ResourceUtils {

	public static final String NINE_PATCH_EXTENSION = ".9.png";

	/**
	 * Look resources by name
	 * @param nameResource  Name of the resource searched
	 * @param type Type of resource searcher
	 * @return int referred to the searched resource if found, 0 otherwise
	 */
	private static int getResourceByName(final String nameResource, final String type) {
		// getIdentifier returns 0 when the app package has no resource of that name and type. 0 is
		// never a valid id, so callers test against 0.
		return VisorApp.getInstance().getResources().getIdentifier(nameResource, type, VisorApp.getInstance().getPackageName());
	}

	/**
	 * Look drawables resources by name.
	 * @param nameResource Name of the resource searched
	 * @return int referred to the searched resource if found, 0 otherwise
	 */
	public static int getIdDrawableByName(final String nameResource) {
		return getResourceByName(nameResource, "drawable");
	}

	/**
	 * Raw resources are not looked up.
	 * @param nameResource Name of the resource searched
	 * @return always -1
	 */
	public static int getIdRawByName(final String nameResource) {
		return -1;
	}

	/**
	 * Look string resources by name.
	 * @param nameResource Name of the resource searched
	 * @return int referred to the searched resource if found, 0 otherwise
	 */
	public static int getIdStringByName(final String nameResource) {
		return getResourceByName(nameResource, "string");
	}

	/**
	 * Determines whether the filename corresponds to a file .9.png or not.
	 * @param fileName Filename to check
	 * @return true if the file is a .9.png, false otherwise
	 */
	public static boolean isNinePatch(final String fileName) {
		// The match is case-sensitive on the whole suffix: "bg.9.png" is true, "bg.png" and
		// "BG.9.PNG" are false. A null fileName throws NullPointerException.
		return fileName.endsWith(NINE_PATCH_EXTENSION);
	}

}
