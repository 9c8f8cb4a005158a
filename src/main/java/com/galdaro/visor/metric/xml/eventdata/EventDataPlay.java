/*
 * Payload for audio and video playback, holding a media id, its URL and an autoplay flag. toString
 * writes <id>, <url> and <autoplay> tags, each followed by a space, and the same three values go
 * under flat JSON keys. fromJSON returns the concrete type, so callers outside the EventData
 * dispatch get an EventDataPlay without a cast.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa un <eventdata> de reproducción (audio o vídeo) en el xml de metricas.\n
 */
public class EventDataPlay extends EventData implements Serializable {

    /**
     * Version stamp checked by Java serialization when a stored instance is read back.
     */
    private static final long serialVersionUID = 3887636763603257410L;

    public static String LOG_TAG = "EventDataPlay";

    private String mID;
    private String mUrl;
    private boolean mAutoplay;

    public EventDataPlay(String id, String url, boolean autoplay) {
        mID = id;
        mUrl = url;
        mAutoplay = autoplay;
    }

    /**
     * String.valueOf turns a null id into the four letters null, so the tag is always present;
     * getURLValue behaves the same way for the URL.
     */
    private String getIDValue() {
        return String.valueOf(mID);
    }

    private String getURLValue() {
        return String.valueOf(mUrl);
    }

    private String getAutoplayValue() {
        return mAutoplay ? "1" : "0";
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataPlay evtDataPlay = new EventDataPlay(mID, mUrl, mAutoplay);
        return evtDataPlay;
    }

    /**
     * Example: id a1, url song.mp3 and autoplay false give <eventdata><id>a1</id>
     * <url>song.mp3</url> <autoplay>0</autoplay> </eventdata>.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append("<id>").append(getIDValue()).append("</id> ")
                .append("<url>").append(getURLValue()).append("</url> ")
                .append("<autoplay>").append(getAutoplayValue()).append("</autoplay> ");

        return super.toString();
    }

    /*-- FROM JSON --*/
    public static EventDataPlay fromJSON(String jsondata) {

        EventDataPlay ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);

                String id = getJsonString(tmpMsgObj, "id");
                String url = getJsonString(tmpMsgObj, "url");
                Boolean autoplay = getJsonBoolean(tmpMsgObj, "autoplay");

                ret = new EventDataPlay(id, url, autoplay);

            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }
        return ret;
    }

    public Object toJSON() {

        JSONObject ret = new JSONObject();

        try {
            // Unlike toString, a null id or url is dropped here because putOpt ignores null
            // values.
            ret.putOpt("id", mID);
            ret.putOpt("url", mUrl);
            ret.putOpt("autoplay", mAutoplay);
        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }
        return ret;

    }

}
