package com.galdaro.visor.utils;

import android.os.Build;

/**
 * The Class VersionUtils is used to base the version control of Android
 */
public class VersionUtils {
	/** The Constant ANDROID_SDK_VERSION_PREVIEW. */
	private static final int ANDROID_SDK_VERSION_PREVIEW = Integer.MAX_VALUE;

	/** The Constant _ANDROID_SDK_VERSION. */
	private static final int _ANDROID_SDK_VERSION;
	static {
		int android_sdk = Integer.MAX_VALUE; // Default preview sdk

		try {
			// Build.VERSION.SDK is a string. If it can't be parsed the level stays at MAX_VALUE,
			// which makes every isXOrHigher true, every isBeforeX false, and isPreviewVersion
			// true.
			android_sdk = Integer.parseInt(Build.VERSION.SDK);

		} catch (Exception e) {
			// Use default set above...
		} finally {
			// The finally block assigns on every path, which the final static field requires.
			_ANDROID_SDK_VERSION = android_sdk;
		}
	}

	/**
	 * Checks if is preview version.
	 * 
	 * @return true, if is preview version
	 */
	public static boolean isPreviewVersion() {
		// Development platform builds report API level 10000, so any level at or above it counts
		// as a preview.
		return (_ANDROID_SDK_VERSION >= 10000); // assume we're > 10k until we
		// know otherwise
	}

	/**
	 * Gets the sdk version.
	 * 
	 * @return the sdk version
	 */
	public static int getSdkVersion() {
		// MAX_VALUE when the SDK string could not be parsed.
		return _ANDROID_SDK_VERSION;
	}

	/**
	 * Checks if is cupcake or higher.
	 * 
	 * @return true, if is cupcake or higher
	 */
	public static boolean isCupcakeOrHigher() {
		// The thresholds in these methods are API levels; the trailing comment gives the matching
		// platform release.
		return (_ANDROID_SDK_VERSION >= 3); // 1.5
	}

	/**
	 * Checks if is donut or higher.
	 * 
	 * @return true, if is donut or higher
	 */
	public static boolean isDonutOrHigher() {
		return (_ANDROID_SDK_VERSION >= 4); // 1.6
	}

	/**
	 * Checks if is eclair or higher.
	 * 
	 * @return true, if is eclair or higher
	 */
	public static boolean isEclairOrHigher() {
		return (_ANDROID_SDK_VERSION >= 5); // 2.0
	}

	/**
	 * Checks if is eclair mr1 or higher.
	 * 
	 * @return true, if is eclair mr1 or higher
	 */
	public static boolean isEclairMr1OrHigher() {
		return (_ANDROID_SDK_VERSION >= 7); // 2.1
	}

	/**
	 * Checks if is froyo or higher.
	 * 
	 * @return true, if is froyo or higher
	 */
	public static boolean isFroyoOrHigher() {
		return (_ANDROID_SDK_VERSION >= 8); // 2.2
	}

	/**
	 * Checks if is gingerbread or higher.
	 * 
	 * @return true, if is gingerbread or higher
	 */
	public static boolean isGingerbreadOrHigher() {
		return (_ANDROID_SDK_VERSION >= 9); // 2.3
	}

	/**
	 * Checks if is gingerbread mr1 or higher.
	 * 
	 * @return true, if is gingerbread mr1 or higher
	 */
	public static boolean isGingerbreadMr1OrHigher() {
		return (_ANDROID_SDK_VERSION >= 10); // 2.3.3
	}

	/**
	 * Checks if is honeycomb or higher.
	 * 
	 * @return true, if is honeycomb or higher
	 */
	public static boolean isHoneycombOrHigher() {
		return (_ANDROID_SDK_VERSION >= 11); // 3.0
	}

	/**
	 * Checks if is honeycomb mr1 or higher.
	 * 
	 * @return true, if is honeycomb mr1 or higher
	 */
	public static boolean isHoneycombMr1OrHigher() {
		return (_ANDROID_SDK_VERSION >= 12); // 3.1
	}

	/**
	 * Checks if is honeycomb mr2 or higher.
	 * 
	 * @return true, if is honeycomb mr2 or higher
	 */
	public static boolean isHoneycombMr2OrHigher() {
		return (_ANDROID_SDK_VERSION >= 13); // 3.2
	}

	/**
	 * Checks if is ice cream sandwich or higher.
	 * 
	 * @return true, if is ice cream sandwich or higher
	 */
	public static boolean isIceCreamSandwichOrHigher() {
		return (_ANDROID_SDK_VERSION >= 14); // 4.0
	}
	
	public static boolean isIceCreamSandwichMr1OrHigher() {
		return (_ANDROID_SDK_VERSION >= 15); // 4.0.3
	}

	/**
	 * Checks if is jelly bean or higher.
	 * 
	 * @return true, if is jelly bean or higher
	 */
	public static boolean isJellyBeanOrHigher() {
		return (_ANDROID_SDK_VERSION >= 16); // 4.1
	}

	/**
	 * Is before jelly bean.
	 * 
	 * @return true, if is before jelly bean
	 */
	public static boolean isBeforeJellyBean() {
		// This is the exact complement of isJellyBeanOrHigher, as each isBeforeX is of its
		// isXOrHigher. ViewCompat relies on it to choose the background setter.
		return (_ANDROID_SDK_VERSION < 16); // 4.1
	}

	/**
	 * Checks if is jelly bean mr1 or higher.
	 * 
	 * @return true, if is jelly bean mr1 or higher
	 */
	public static boolean isJellyBeanMr1OrHigher() {
		return (_ANDROID_SDK_VERSION >= 17); // 4.2
	}

	/**
	 * Is before jelly bean mr1.
	 * 
	 * @return true, if is before jelly bean mr1
	 */
	public static boolean isBeforeJellyMr1Bean() {
		return (_ANDROID_SDK_VERSION < 17); // 4.2
	}

	/**
	 * Checks if is jelly bean mr2 or higher.
	 * 
	 * @return true, if is jelly bean mr2 or higher
	 */
	public static boolean isJellyBeanMr2OrHigher() {
		return (_ANDROID_SDK_VERSION >= 18); // 4.3
	}

	/**
	 * Is before jelly bean mr2.
	 * 
	 * @return true, if is before jelly bean mr2
	 */
	public static boolean isBeforeJellyMr2Bean() {
		return (_ANDROID_SDK_VERSION < 18); // 4.3
	}

	public static boolean isBeforeIceCreamSandwichMr1() {
		return (_ANDROID_SDK_VERSION < 15); // 4.0.3
	}
	
	/**
	 * Is before ice cream sandwich.
	 * 
	 * @return true, if is before ice cream sandwich
	 */
	public static boolean isBeforeIceCreamSandwich() {
		return (_ANDROID_SDK_VERSION < 14); // 4.0
	}

	/**
	 * Is before honeycomb mr2.
	 * 
	 * @return true, if is before honeycomb mr2
	 */
	public static boolean isBeforeHoneycombMr2() {
		return (_ANDROID_SDK_VERSION < 13); // 3.2
	}

	/**
	 * Is before honeycomb mr1.
	 * 
	 * @return true, if is before honeycomb mr1
	 */
	public static boolean isBeforeHoneycombMr1() {
		return (_ANDROID_SDK_VERSION < 12); // 3.1
	}

	/**
	 * Is before honeycomb.
	 * 
	 * @return true, if is before honeycomb
	 */
	public static boolean isBeforeHoneycomb() {
		return (_ANDROID_SDK_VERSION < 11); // 3.0
	}

	/**
	 * Is before gingerbread mr1.
	 * 
	 * @return true, if is before gingerbread mr1
	 */
	public static boolean isBeforeGingerbreadMr1() {
		return (_ANDROID_SDK_VERSION < 10); // 2.3.3
	}

	/**
	 * Is before gingerbread.
	 * 
	 * @return true, if is before gingerbread
	 */
	public static boolean isBeforeGingerbread() {
		return (_ANDROID_SDK_VERSION < 9); // 2.3
	}

	/**
	 * Is before froyo.
	 * 
	 * @return true, if is before froyo
	 */
	public static boolean isBeforeFroyo() {
		return (_ANDROID_SDK_VERSION < 8); // 2.2
	}

	/**
	 * Is before eclair mr1.
	 * 
	 * @return true, if is before eclair mr1
	 */
	public static boolean isBeforeEclairMr1() {
		return (_ANDROID_SDK_VERSION < 7); // 2.1
	}

	/**
	 * Is before eclair.
	 * 
	 * @return true, if is before eclair
	 */
	public static boolean isBeforeEclair() {
		return (_ANDROID_SDK_VERSION < 5); // 2.0
	}

	/**
	 * Is before donut.
	 * 
	 * @return true, if is before donut
	 */
	public static boolean isBeforeDonut() {
		return (_ANDROID_SDK_VERSION < 4); // 1.6
	}

	/**
	 * Is before cupcake.
	 * 
	 * @return true, if is before cupcake
	 */
	public static boolean isBeforeCupcake() {
		return (_ANDROID_SDK_VERSION < 3); // 1.5
	}

	/**
	 * Instantiates a new version utils.
	 */
	private VersionUtils() {

	}

	/**
	 * Checks if is froyo.
	 * 
	 * @return true, if is froyo
	 */
	public static boolean isFroyo() {
		// True only for level 8 itself, not for later levels.
		return (_ANDROID_SDK_VERSION == 8);
	}

}
