/*
 * Payload for a 360-degree view, holding an id and an autoplay flag, rendered as <id> and
 * <autoplay> tags in XML and under flat "id" and "autoplay" keys in JSON. fromJSON returns the
 * concrete type, and the class can also be stored through Java serialization.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa un <eventdata> de una vista 360 en el xml de metricas.\n
 */
public class EventDataView360 extends EventData implements Serializable {

    private static final long serialVersionUID = 3887636763603257410L;

    /**
     * Resolves to the simple class name, EventDataView360.
     */
    public static String LOG_TAG = EventDataView360.class.getSimpleName();

    private String mID;
    private boolean mAutoplay;

    public EventDataView360(String id, boolean autoplay) {
        mID = id;
        mAutoplay = autoplay;
    }

    /**
     * A null id becomes the text null through String.valueOf, so the <id> tag is never left out.
     */
    private String getIDValue() {
        return String.valueOf(mID);
    }

    private String getAutoplayValue() {
        return mAutoplay ? "1" : "0";
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataView360 view360 = new EventDataView360(mID, mAutoplay);
        return view360;
    }

    /**
     * Example: id v9 and autoplay true give <eventdata><id>v9</id> <autoplay>1</autoplay>
     * </eventdata>.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append("<id>").append(getIDValue()).append("</id> ")
                .append("<autoplay>").append(getAutoplayValue()).append("</autoplay> ");

        return super.toString();
    }

    /*-- FROM JSON --*/
    public static EventDataView360 fromJSON(String jsondata) {

        EventDataView360 ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);

                String id = getJsonString(tmpMsgObj, "id");
                Boolean autoplay = getJsonBoolean(tmpMsgObj, "autoplay");

                ret = new EventDataView360(id, autoplay);

            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }
        return ret;
    }

    public Object toJSON() {

        JSONObject ret = new JSONObject();

        try {
            // putOpt drops a null id, so the JSON may hold only the autoplay key.
            ret.putOpt("id", mID);
            ret.putOpt("autoplay", mAutoplay);
        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }
        return ret;

    }

}
