package com.galdaro.mas.android.library.v3.model.utils;

/**
 * Joins the fields of an uploaded event line. A null field is sent empty.
 */
public class MASStringJoiner {

	public static final String SEPARATOR = "|";

	public static String joinStrings(String... values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(SEPARATOR);
			}
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}
}
