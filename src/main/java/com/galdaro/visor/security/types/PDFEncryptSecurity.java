/*
 * Opens PDFs whose first bytes were altered with the device ANDROID_ID by reading them through
 * SecurityFileIntputStream, so PDFDoc receives the restored bytes; lock does nothing for this
 * type.
 */
package com.galdaro.visor.security.types;

import android.provider.Settings;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.SecurityFileIntputStream;

import java.io.IOException;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;

public class PDFEncryptSecurity implements PDFSecurity {

	/**
	 * Read once when the class loads, so VisorApp must already have an instance by then.
	 */
	private static final String deviceID = Settings.Secure.getString(VisorApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	
	@Override
	public PDFDoc unlock(String path) throws PDFNetException, IOException {

		SecurityFileIntputStream is = new SecurityFileIntputStream(path);

		return new PDFDoc(is);

	}

	@Override
	public void lock(String path) throws IOException {}

	/**
	 * Applies the same subtraction as ProtecSecurity.decode, using the key cached at class load.
	 */
	public static void decode(byte[] bytes) {

		byte[] keyWithEncrypt = deviceID.getBytes();

		for (int i = 0; i < keyWithEncrypt.length; i++) {
			bytes[i] = (byte) (bytes[i] - keyWithEncrypt[i]);
		}

	}
	
}
