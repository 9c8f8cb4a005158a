/*
 * Parses and formats dates, and converts strings to characters, booleans and integers with fixed
 * fallbacks for null, empty or unparsable input. The nested Date, Character, Boolean and Integer
 * classes shadow the java.lang names inside this file, which is why java.lang types are written
 * out in full.
 */
package com.galdaro.visor.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Util para la operacion con primitivas y fecha
 */
public class LangUtils {
	
	private static final String LOG_TAG = "LangUtils";

	public static long parseDateWithDefault(String date, String format, String timeZone, long defaultValue) {
		long res = defaultValue;
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		try {
			// An unknown zone id makes TimeZone.getTimeZone return GMT. On ParseException the
			// stack trace is printed and defaultValue is returned.
			df.setTimeZone(TimeZone.getTimeZone(timeZone));
			res = df.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static class Date {
		public static String dateToStringInISO8601(java.util.Date d) {
			if (d == null) {
				return null;
			}
			
			// Output is always UTC with milliseconds and a literal Z. A new formatter is created
			// on each call because SimpleDateFormat instances are not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			TimeZone tz = new SimpleTimeZone(0, "UTC");
			sdf.setTimeZone(tz);
			return sdf.format(d);
		}
		
		public static java.util.Date stringToDateInISO8601(String s) {

			if (s == null) {
				return null;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			TimeZone tz = new SimpleTimeZone(0, "UTC");
			sdf.setTimeZone(tz);
			// Any text not matching that exact pattern gives null, including text with an offset
			// instead of a literal Z.
			try {
				java.util.Date sd = sdf.parse(s);
				return sd;
			} catch (ParseException e) {
				return null;
			}

		}

		public static java.util.Date parseString(String date,String format) throws ParseException {
				// Unlike the other parsers, this one throws ParseException to the caller and uses
				// the default time zone.
				SimpleDateFormat dateFormater = new SimpleDateFormat(format, Locale.US);
				java.util.Date parsed = dateFormater.parse(date);
				return parsed;
		}
	}
	
	public static class Character {
		public static java.lang.Character valueOf(String s) {
			java.lang.Character resutl = null;
			if (s != null){
				// Keeps only the first character; null input gives null.
				resutl = s.toCharArray()[0];
			}
			return resutl;
		}
	}

	public static class Boolean {
		public static java.lang.Boolean valueOf(String s) {
			java.lang.Boolean b = java.lang.Boolean.valueOf(false);
			// null and "0" give false, and "1" gives true. Anything else goes to Boolean.valueOf,
			// which is true only for "true" in any letter case, so "yes" gives false.
			if (s == null || s.compareTo("0") == 0) {
				b = java.lang.Boolean.valueOf(false);
			}
			else if (s.compareTo("1") == 0) {
				b = java.lang.Boolean.valueOf(true);
			}
			else {
				b = java.lang.Boolean.valueOf(s);
			}

			return b;
		}

		public static java.lang.Boolean valueOf(String s, boolean returnNull) {
			// Lets callers tell a missing value (null) apart from an explicit false.
			if (returnNull && s == null) {
				return null;
			}
			return valueOf(s);
		}
	}

	public static class Integer {
		public static java.lang.Integer valueOf(String s) {
			java.lang.Integer b = 0;

			// null or empty gives 0. Other text goes to Integer.valueOf, which throws
			// NumberFormatException for input such as "abc".
			if (s != null && s.length() > 0) {
				b = java.lang.Integer.valueOf(s);
			}
			return b;
		}

		public static java.lang.Integer valueOf(String s, java.lang.Boolean returnNull) {
			java.lang.Integer b = valueOf(s);
			// With returnNull true, null or empty gives null instead of 0.
			if (returnNull && (s == null || s.length() == 0)) {
				b = null;
			}
			return b;
		}

        /**
         * Gets the integer value for the given string, if can't parse, retrieves the default value
         * @param strValue
         * @param defaultValue
         * @return The integer value or defaultValue if can't parse
         */
        public static java.lang.Integer valueOfWithDefaultValue(String strValue, java.lang.Integer defaultValue) {
            java.lang.Integer value = defaultValue;
            try {
                // Only unparsable text yields defaultValue; null or empty still yields 0 from
                // valueOf.
                value = valueOf(strValue);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, e.getMessage());
            }
            return value;
        }

		public static String displayBinaryString(long u) {
			int bitSize = 64;
			String result = "";
			for (int i=0; i<bitSize; i++) {
				// Builds 64 characters starting from the least significant bit, prepending each
				// one. For example, 5 gives 61 zeros followed by "101", and -1 gives 64 ones.
				result = (((u >> i) & 1) == 1 ? "1" : "0") + result;
			}
			return result;
		}
	}
	
}
