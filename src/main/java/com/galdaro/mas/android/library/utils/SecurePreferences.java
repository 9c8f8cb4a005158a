/*
 * Wraps one private SharedPreferences file so callers put and read plain strings while the file
 * holds only ciphertext. put encrypts each value with a fresh IV and getString reverses it. toKey
 * maps a caller's key to the stored name the same way on both paths, so writes and reads find the
 * same entry. Every write commits synchronously before returning.
 */
package com.galdaro.mas.android.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences file whose values are stored encrypted (AES-CBC, key = SHA-256 of the secure
 * key, random IV stored before the data, Base64) and, with encryptKeys, whose keys are stored
 * hashed with the secure key.
 */
public class SecurePreferences {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SharedPreferences mPreferences;
	private final SecretKeySpec mKey;
	private final String mSecureKey;
	private final boolean mEncryptKeys;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		mSecureKey = secureKey;
		mEncryptKeys = encryptKeys;
		// The AES key is derived once here. Values written under a different secure key fail to
		// decrypt and read back as null.
		mKey = new SecretKeySpec(sha256(secureKey), "AES");
	}

	public void put(String key, String value) {
		if (value == null) {
			// A null value removes the entry instead of storing it, so getString returns null in
			// both cases.
			mPreferences.edit().remove(toKey(key)).commit();
		} else {
			mPreferences.edit().putString(toKey(key), encrypt(value)).commit();
		}
	}

	/**
	 * @return the stored value, or null if there is none (or it cannot be decrypted)
	 */
	public String getString(String key) {
		String stored = mPreferences.getString(toKey(key), null);
		return stored == null ? null : decrypt(stored);
	}

	public void clear() {
		mPreferences.edit().clear().commit();
	}

	private String toKey(String key) {
		// The hash is deterministic, so the same key always maps to the same stored name. The
		// original key names cannot be read back from the file.
		return mEncryptKeys ? Base64.encodeToString(sha256(mSecureKey + key), Base64.NO_WRAP) : key;
	}

	private String encrypt(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new random IV on every write means the same value stored twice gives different
			// stored text.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
			// Layout is 16 IV bytes followed by the ciphertext. For example, a 5-byte value pads
			// to 16 cipher bytes, giving 32 bytes, or 44 Base64 characters.
			byte[] out = new byte[IV_LENGTH + data.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(data, 0, out, IV_LENGTH, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored) {
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Takes the IV from the first 16 bytes, matching the layout that encrypt writes.
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			// Bad Base64, data that is too short, or a wrong key or padding all come back as null,
			// the same result as a missing entry.
			return null;
		}
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
