package com.galdaro.mas.android.library.utils;

import java.io.UnsupportedEncodingException;

/**
 * Obfuscation of the values sent to MAS: each UTF-8 byte xor the given number, as two hex digits.
 */
public class PMLibSecurity {

	public static String encriptMetadataToHex(String value, int number) {
		if (value == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : value.getBytes("UTF-8")) {
				sb.append(String.format("%02x", (b ^ number) & 0xff));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
