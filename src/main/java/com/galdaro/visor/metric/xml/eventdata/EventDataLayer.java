/*
 * Records an action on a layer: its id, whether it was shown, hidden or moved, and an autoplay
 * flag. toString writes <id>, <what> and <autoplay> child tags in that order, each followed by a
 * space, while toJSON and fromJSON use flat "id", "what" and "autoplay" keys. The action travels
 * through JSON as the lowercase enum name, which fromJSON maps back to the enum.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataLayer extends EventData {
    private EventDataLayerWhat mWhat;
    private String mID;
    private boolean mAutoplay;
    public static String LOG_TAG = "EventDataLayer";

    public EventDataLayer(String id, EventDataLayerWhat what, boolean autoplay) {
        mWhat = what;
        mID = id;
        mAutoplay = autoplay;
    }

    private String getIdValue() {
        String ret = "";
        if(mID != null) {
            StringBuffer value = new StringBuffer();
            value.append("<id>").append(mID).append("</id> ");
            ret = value.toString();
        }
        return ret;
    }

    private String getWhatValue() {
        String ret = "";
        if(mWhat != null) {
            StringBuffer value = new StringBuffer();
            value.append("<what>").append(mWhat.getName()).append("</what> ");
            ret = value.toString();
        }
        return ret;
    }

    /**
     * Whether the autoplay tag is written depends on the id, not on the flag: with a null id it is
     * left out even though autoplay itself always has a value.
     */
    private String getAutoplay() {
        String ret = "";
        if(mID != null) {
            StringBuffer value = new StringBuffer();
            value.append("<autoplay>").append(mAutoplay ? "1" : "0").append("</autoplay> ");
            ret = value.toString();
        }

        return ret;
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataLayer evtDataLayer = new EventDataLayer(mID, mWhat, mAutoplay);
        return evtDataLayer;
    }

    /**
     * Example: id L1, SHOW and autoplay true give <eventdata><id>L1</id> <what>show</what>
     * <autoplay>1</autoplay> </eventdata>; with a null id only the <what> tag remains.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append(getIdValue())
                .append(getWhatValue())
                .append(getAutoplay());

        return super.toString();
    }

    public Object toJSON() {
        JSONObject ret = new JSONObject();

        try {
            // The lowercase name is written so fromJSON can compare it directly; a null action is
            // skipped by putOpt.
            ret.putOpt("what", mWhat != null ? mWhat.getName() : null);
            ret.putOpt("id", mID);
            ret.putOpt("autoplay", mAutoplay);
        } catch(JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }

        return ret;
    }

    public static EventData fromJSON(String jsondata) {
        EventDataLayer ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);

                String id = getJsonString(tmpMsgObj, "id");
                String what = getJsonString(tmpMsgObj, "what");
                EventDataLayerWhat whatAux;
                // Only "hide" and "show" are matched exactly. Any other value becomes MOVE, and a
                // missing one stays null.
                if (what == null) {
                    whatAux = null;
                } else if (what.compareTo(EventDataLayerWhat.HIDE.getName()) == 0) {
                    whatAux = EventDataLayerWhat.HIDE;
                } else if (what.compareTo(EventDataLayerWhat.SHOW.getName()) == 0) {
                    whatAux = EventDataLayerWhat.SHOW;
                } else {
                    whatAux = EventDataLayerWhat.MOVE;
                }
                boolean autoplay = getJsonBoolean(tmpMsgObj, "autoplay");

                ret = new EventDataLayer(id, whatAux, autoplay);
            } catch(JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
            }

        }

        return ret;
    }

    public enum EventDataLayerWhat {
        SHOW,
        HIDE,
        MOVE;

        public String getName() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }
}
