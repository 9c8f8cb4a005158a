package com.galdaro.visor.metric.xml;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the event context classes. Its helpers read optional fields and return null instead of
 * throwing when a key is missing or has the wrong type.
 */
public abstract class AbstractEvent {

    protected static String getJsonString(JSONObject json, String tag) {
        String result = null;
        try {
            result = json.getString(tag);
        } catch (JSONException e) {
            //No es obligatorio informar este campo por lo que no logueamos la excepcion
        }
        return result;
    }

    protected static Boolean getJsonBoolean(JSONObject json, String tag) {
        Boolean result = null;
        try {
            result = json.getBoolean(tag);
        } catch (JSONException e) {
            //No es obligatorio informar este campo por lo que no logueamos la excepcion
        }
        return result;
    }

    protected static JSONObject getJsonObject(JSONObject json, String tag) {
        JSONObject result = null;
        try {
            result = json.getJSONObject(tag);
        } catch (JSONException e) {
            //No es obligatorio informar este campo por lo que no logueamos la excepcion
        }
        return result;
    }
}
