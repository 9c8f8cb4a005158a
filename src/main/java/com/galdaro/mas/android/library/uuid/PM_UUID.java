package com.galdaro.mas.android.library.uuid;

import android.content.Context;

import com.galdaro.mas.android.library.utils.SecurePreferences;

import java.util.UUID;

/**
 * Provides a unique device identifier.
 * <p/>
 * The identifier is obtained as follows:
 * <ol type="1">
 * <li>Use the ID locally stored in the encrypted preferences if it exists;</li>
 * <li>Generate a random UUID and store it locally in the encrypted preferences,
 * returning its value.</li>
 * </ol>
 */
public class PM_UUID {

    /**
     * Key to device id in the encrypted {@link android.content.SharedPreferences} storage.
     */
    protected static final String PREFS_DEVICE_ID = "device_id";

    /**
     * File where persistent preferences can be found.
     */
    protected static final String PREFS_FILE = "pmid";
    protected static final String PREFS_ENCRYPT_KEY = "PREFS_ENCRYPT_KEY_PLACEHOLDER";

    // Locally cached ID
    private static String uniqueId;
    private static volatile boolean mInitialized = false;
    /**
     * Initializes this class by recovering the stored device ID or creating a new one.
     */
    synchronized public static void init(Context ctx) {
        if (!mInitialized) {
            uniqueId = recoverId(ctx);
            mInitialized = true;
        }
   }

    /**
     * Returns a RFC 4122 compliant UUID.
     *
     * @return a UUID
     */
    public static String getID() {
        // Throws until init has run at least once.
        if (!mInitialized)
            throw new RuntimeException("PM_UUID: no initialized");

        return uniqueId;
    }

    /**
     * Recovers an existing ID from device, or creates a new one from scratch if not available.
     *
     * @return the device's unique ID
     */
    private static String recoverId(Context ctx) {

        SecurePreferences prefs = new SecurePreferences(ctx, PREFS_FILE, PREFS_ENCRYPT_KEY, true);
        String id = prefs.getString(PREFS_DEVICE_ID);
        String resultId;

        // A stored ID is reused as is. Otherwise a random version 4 UUID is stored, so later runs
        // return the same value.
        if (id != null) {
            resultId = id;
        } else {
            resultId = UUID.randomUUID().toString();
            prefs.put(PREFS_DEVICE_ID, resultId);
        }

        return resultId;
    }
}
