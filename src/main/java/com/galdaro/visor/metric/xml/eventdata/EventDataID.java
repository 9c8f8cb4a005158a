/*
 * Carries a single identifier, which EventData uses for page links, article links, hotspots and
 * strips, written as an <id> tag in XML and under the "id" key in JSON.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa un <eventdata> con un identificador en el xml de metricas.\n
 */
public class EventDataID extends EventData {

    public static String LOG_TAG = "EventDataID";

    private String mValue;

    public EventDataID(String value) {
        mValue = value;
    }

    /**
     * Turns a null id into an empty string so toString prints <id></id> rather than the text null.
     */
    private String getValue() {

        return mValue != null ? mValue : "";
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataID evtDataID = new EventDataID(mValue);
        return evtDataID;
    }

    /**
     * Example: an id of p3 renders as <eventdata><id>p3</id></eventdata>.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append("<id>").append(getValue()).append("</id>");

        return super.toString();
    }

    public static EventData fromJSON(String jsondata) {

        EventDataID ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);

                String value = getJsonString(tmpMsgObj, "id");

                // Unless parsing throws, an instance is built and returned here, even when the
                // "id" key is missing.
                ret = new EventDataID(value);

            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }
        return ret;
    }

    public Object toJSON() {
        JSONObject ret = new JSONObject();

        try {
            // With a null id, putOpt adds nothing and the result is an empty JSON object.
            ret.putOpt("id", mValue);
        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }
        return ret;
    }

}
