/*
 * Helpers for the notification preference code: reading a stream or a file fully into a UTF-8
 * string, joining a set through CollectionUtils, and checking whether a network is connected.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdaro.visor.utils.CollectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Set;

public class Utils {

	/**
	 * Reads the stream whole as UTF-8 and closes it.
	 */
	public static String getResponseBody(InputStream is) throws IOException, ParseException {
		return read(is);
	}

	public static String toString(Set<String> values, String separator) {
		return CollectionUtils.toString(values, separator);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Having no active network gives null, which counts as not connected.
		return netInfo != null && netInfo.isConnected();
	}

	public static String getStringFromFile(String path) throws IOException {
		// read closes this stream in its finally block, even when reading fails.
		return read(new FileInputStream(path));
	}

	private static String read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding only once all bytes are collected keeps a multi-byte UTF-8 character that
			// was split across two chunks intact.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
