package com.galdaro.visor.utils;

import java.util.Arrays;

/**
 * Utility methods for arrays.
 */
public class ArrayUtils {

    /**
     * Returns an array with those elements that are not empty.
     * 
     * @param v the input array
     * @return An array with those elements that are not empty, or an empty array if the input is null.
     */
    public static String[] clean(String[] v) {
        // Works in place, so the input array is reordered. Every element must be non-null.
        if (v == null) {
            return new String[0];
        }
        int r;
        int w;
        int n = v.length;
        // Scans from the end and packs non-empty strings toward the tail, so order is kept.
        // Example: [a, "", b] becomes the tail [a, b].
        for(r = w = n; r > 0;) {
            String s = v[--r];
            if(!s.isEmpty()) {
                v[--w] = s;
            }
        }
        return Arrays.copyOfRange(v, w, n);
    }
    
}
