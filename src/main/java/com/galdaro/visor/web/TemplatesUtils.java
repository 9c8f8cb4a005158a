/*
 * Builds paths to web assets stored under the app's private files directory, one as a plain file
 * path and one as a file URL.
 */
package com.galdaro.visor.web;

import android.content.Context;

/**
 * Templates utils
 */
public class TemplatesUtils {
    public static final String FOLDER_IMAGES = "webapp/img";
    public static final String FOLDER_JS = "webapp/js";
    public static final String FOLDER_CSS = "webapp/css";
    public static final String FOLDER_TEMPLATES = "webapp/templates";
    
    public static String getInternalTemplates (Context context, String template) {
        return context.getFilesDir().getPath() + "/" + FOLDER_TEMPLATES + "/" + template;
    }
    
    /**
     * Ends with a slash so that relative resource names resolve inside webapp.
     */
    public static String getBaseUrlTemplates (Context context) {
        return "file://" + context.getFilesDir().getPath() + "/webapp/";
    }
}
