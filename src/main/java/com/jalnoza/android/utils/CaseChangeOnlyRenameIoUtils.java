/*
 * Reads an input stream to its end into a byte array and closes the stream in every case.
 */
package com.jalnoza.android.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CaseChangeOnlyRenameIoUtils {
    private static final String TAG = CaseChangeOnlyRenameIoUtils.class.getSimpleName();

    private CaseChangeOnlyRenameIoUtils() {}

    /**
     * Reads in 1024-byte chunks until read returns -1. On an IOException it logs, then either
     * rethrows when throwOnError is true or returns null, so callers passing false must handle
     * null.
     */
    public static byte[] readAndClose(InputStream is, boolean throwOnError) throws IOException {

        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];

            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }

            return os.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "[readAndClose] problem reading from input stream.", e);
            if (throwOnError) {
                throw e;
            }

            return null;
        } finally {
            // A close failure on either stream is not thrown as an IOException; it is wrapped in a
            // RuntimeException and handed to LogUtils.throwDebugException.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                    LogUtils.throwDebugException(new RuntimeException(ignored));
                }
            }

            try {
                is.close();
            } catch (IOException ignored) {
                LogUtils.throwDebugException(new RuntimeException(ignored));
            }
        }
    }
}
