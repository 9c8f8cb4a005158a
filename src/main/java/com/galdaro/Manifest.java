/*
 * Holds the application's own permission name as one string constant.
 */
package com.galdaro;

public final class Manifest{

    public static final class permission{
        public static final String C2D_MESSAGE = "example.newsreader.android.stdviewer.permission.C2D_MESSAGE";
        
    }
}
