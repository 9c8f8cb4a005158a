package com.galdaro.visor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class SystemUtils {

    private static final String LOG_TAG = "SystemUtils";

    /**
     * Gets the number of cores available in this device, across all processors. Requires:
     * Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            /**
             * Only "cpu" plus exactly one digit matches: cpu0 to cpu9 count, but "cpufreq" and
             * "cpu10" do not.
             */
            @Override public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }
        // listFiles returns null if the directory can't be read. The resulting
        // NullPointerException is caught here and 1 is returned.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            Log.d(LOG_TAG, "CPU Count: " + files.length);
            return files.length;
        } catch(Exception e) {
            Log.d(LOG_TAG, "CPU Count: Failed.");
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Returns true when no class with this fully qualified name can be loaded.
     */
    public static boolean isOfuscated(final String className) {
        try {
            Class.forName(className);
        } catch(ClassNotFoundException exception) {
            return true;
        }
        return false;
    }

    public static void sendHandledException(final String msg) {
        new RuntimeException(msg);
    }

    public static void sendHandledException(final Exception execption) {}

}
