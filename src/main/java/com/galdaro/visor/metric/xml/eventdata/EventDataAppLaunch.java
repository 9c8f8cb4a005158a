/*
 * Holds whether the app crashed on its previous run and writes it as 1 or 0, both in the
 * <crashed-last-time> XML tag and under the same key in JSON, so the output of toJSON can be read
 * back by fromJSON.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa un <eventdata> de un AppLaunchEvent en el xml de métricas.\n
 */

public class EventDataAppLaunch extends EventData {

    public static String LOG_TAG = "EventDataAppLaunch";

    private boolean mIsCrashed;

    public EventDataAppLaunch(boolean isCrashed) {
        mIsCrashed = isCrashed;
    }

    private String getIsCrashedValue() {
        return mIsCrashed ? "1" : "0";
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataAppLaunch evtDataAppLaunch = new EventDataAppLaunch(mIsCrashed);
        return evtDataAppLaunch;
    }

    /**
     * Example: a crashed launch renders as
     * <eventdata><crashed-last-time>1</crashed-last-time></eventdata>.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append("<crashed-last-time>").append(getIsCrashedValue()).append("</crashed-last-time>");

        return super.toString();
    }

    /*-- FROM JSON --*/
    public static EventData fromJSON(String jsondata) {

        EventDataAppLaunch ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);

                String crashed = getJsonString(tmpMsgObj, "crashed-last-time");
                // Only the exact string "1" means crashed; any other non-null value such as "0" or
                // "true" gives false, and when the lookup yields null no object is built and null
                // is returned.
                if (crashed != null && crashed.equals("1")) {
                    ret = new EventDataAppLaunch(true);
                }else if (crashed != null) {
                    ret = new EventDataAppLaunch(false);
                }

            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }
        return ret;
    }

    public Object toJSON() {

        JSONObject ret = new JSONObject();

        try {
            // Stored as the string "1" or "0", not as a JSON boolean, which matches the string
            // comparison in fromJSON.
            ret.putOpt("crashed-last-time", getIsCrashedValue());
        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }
        return ret;

    }

}
