/*
 * Reversibly alters the start of a byte array in place, keyed by the device's ANDROID_ID: encrypt
 * adds the key bytes and decode subtracts them.
 */
package com.galdaro.visor.security;

import android.provider.Settings;

import com.galdaro.visor.application.VisorApp;

public class ProtecSecurity {

	private final String deviceID = getDeviceId();

	/**
	 * Firma los bytes usando el ID del telefono
	 */
	public void encrypt(byte[] bytes) {

		byte[] keyWithEncrypt = deviceID.getBytes();

		// Touches only the first key-length bytes, which must exist in the array; sums wrap, so
		// 100 + 100 is stored as -56 and decode turns it back into 100.
		for (int i = 0; i < keyWithEncrypt.length; i++) {
			bytes[i] = (byte) (bytes[i] + keyWithEncrypt[i]);
		}

	}

	public void decode(byte[] bytes) {

		byte[] keyWithEncrypt = deviceID.getBytes();

		for (int i = 0; i < keyWithEncrypt.length; i++) {
			bytes[i] = (byte) (bytes[i] - keyWithEncrypt[i]);
		}

	}

	
	private String getDeviceId(){
		return Settings.Secure.getString(VisorApp.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID); 

	}
	
}
