/*
 * Describes an embedded HTML widget by id, URL, autoplay flag and local flag. toString emits a
 * single self-closing <htmwidget> element whose attributes come from the four helper methods, each
 * of which appends its own trailing space. In JSON the values are nested under an "htmwidget" key,
 * and fromJSON reads that same shape, so the two formats round-trip.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa un <eventdata> de un htmwidget en el xml de metricas.\n
 */
public class EventDataHtmwidget extends EventData {

    public static String LOG_TAG = "EventDataHtmwidget";

    private String mId;
    private String mURL;
    private boolean mAutoplay;
    private boolean mLocal;

    public EventDataHtmwidget(String id, String url, boolean autoplay, boolean local) {
        mId = id;
        mURL = url;
        mAutoplay = autoplay;
        mLocal = local;
    }

    /**
     * Returns an empty string when the id is null, so the attribute is dropped instead of being
     * printed empty.
     */
    private String getIdValue() {
        String ret = "";
        if (mId != null) {
            StringBuffer value = new StringBuffer();
            value.append("id").append("=\"").append(mId).append("\" ");
            ret = value.toString();
        }
        return ret;
    }

    private String getUrlValue() {
        String ret = "";
        if (mURL != null) {
            StringBuffer value = new StringBuffer();
            // Ampersands in the URL become &amp; so the value stays well-formed inside the XML
            // attribute; e.g. a?x=1&y=2 is written as a?x=1&amp;y=2.
            value.append("url").append("=\"").append(mURL.replaceAll("&", "&amp;")).append("\" ");
            ret = value.toString();
        }
        return ret;
    }

    /**
     * Always emitted, as 1 or 0, since a boolean has no missing state; the local attribute below
     * works the same way.
     */
    private String getAutoplayValue() {
        StringBuffer value = new StringBuffer();
        value.append("autoplay").append("=\"").append((mAutoplay ? "1" : "0")).append("\" ");
        return value.toString();
    }

    private String getLocalValue() {
        StringBuffer value = new StringBuffer();
        value.append("local").append("=\"").append((mLocal ? "1" : "0")).append("\" ");
        return value.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataHtmwidget newClone = new EventDataHtmwidget(mId, mURL, mAutoplay, mLocal);

        return newClone;
    }

    /**
     * Example: id w1, url a?x=1&y=2, autoplay true and local false give <htmwidget id="w1"
     * url="a?x=1&amp;y=2" autoplay="1" local="0"  /> inside <eventdata>, with two spaces before
     * the closing mark because the last attribute already ends in one.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append("<htmwidget ")
                .append(getIdValue())
                .append(getUrlValue())
                .append(getAutoplayValue())
                .append(getLocalValue())
                .append(" />");

        return super.toString();
    }

    /*-- FROM JSON --*/
    public static EventData fromJSON(String jsondata) {
        EventDataHtmwidget ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);
                // getJSONObject throws when the "htmwidget" key is absent or does not hold an
                // object; the exception is caught and logged below, so such JSON yields null.
                JSONObject whtmwidget = tmpMsgObj.getJSONObject("htmwidget");

                String id = getJsonString(whtmwidget, "id");
                String url = getJsonString(whtmwidget, "url");
                Boolean autoplay = getJsonBoolean(whtmwidget, "autoplay");
                Boolean local = getJsonBoolean(whtmwidget, "local");

                ret = new EventDataHtmwidget(id, url, autoplay, local);

            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }
        return ret;
    }

    public Object toJSON() {

        JSONObject ret = new JSONObject();

        try {
            JSONObject whtmwidget = new JSONObject();
            // putOpt skips null values, so a missing id or url leaves its key out of the nested
            // object.
            whtmwidget.putOpt("id", mId);
            whtmwidget.putOpt("url", mURL);
            // Written as JSON booleans, not as the 1 and 0 strings used in the XML.
            whtmwidget.putOpt("autoplay", mAutoplay);
            whtmwidget.putOpt("local", mLocal);

            ret.putOpt("htmwidget", whtmwidget);

        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }
        return ret;

    }

}
