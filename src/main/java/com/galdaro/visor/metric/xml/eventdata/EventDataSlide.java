/*
 * Reports a slideshow state: its id, the current slide, the total slide count and an autoplay
 * flag. toString emits each present value as a child tag followed by a space, with autoplay always
 * written as 1 or 0, and toJSON and fromJSON use flat JSON keys. The slide numbers are kept as the
 * strings received, with no numeric parsing or range check.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa un <eventdata> de un slideShowEvent en el xml de metricas.\n
 */
public class EventDataSlide extends EventData {

    public static String LOG_TAG = "EventDataSlide";

    private String mId;
    private String mCurrSlide;
    /**
     * Written to XML as totalSlides but read from and written to JSON under the key totalSlide.
     */
    private String mTotalSlides;
    private boolean mAutoplay;

    public EventDataSlide(String id, String currSlide, String totalSlides, boolean autoplay) {
        mId = id;
        mCurrSlide = currSlide;
        mTotalSlides = totalSlides;
        mAutoplay = autoplay;
    }

    /**
     * A null id, current slide or total yields an empty string from its helper, so that tag is
     * omitted.
     */
    private String getIdValue() {
        String ret = "";
        if (mId != null) {
            StringBuffer value = new StringBuffer();
            value.append("<id>").append(mId).append("</id> ");
            ret = value.toString();
        }
        return ret;
    }

    private String getCurrSlideValue() {
        String ret = "";
        if (mCurrSlide != null) {
            StringBuffer value = new StringBuffer();
            value.append("<currSlide>").append(mCurrSlide).append("</currSlide> ");
            ret = value.toString();
        }

        return ret;
    }

    private String getTotalSlidesValue() {
        String ret = "";
        if (mTotalSlides != null) {
            StringBuffer value = new StringBuffer();
            value.append("<totalSlides>").append(mTotalSlides).append("</totalSlides> ");
            ret = value.toString();
        }

        return ret;
    }

    private String getAutoplayValue() {
        StringBuffer value = new StringBuffer();
        value.append("<autoplay>").append((mAutoplay ? "1" : "0")).append("</autoplay> ");
        return value.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        EventDataSlide newClone = new EventDataSlide(mId, mCurrSlide, mTotalSlides, mAutoplay);
        return newClone;
    }

    /**
     * Example: id s1, current 2, total 5 and autoplay true give <eventdata><id>s1</id>
     * <currSlide>2</currSlide> <totalSlides>5</totalSlides> <autoplay>1</autoplay> </eventdata>.
     */
    public String toString() {
        content = new StringBuffer("");
        content.append(getIdValue())
                .append(getCurrSlideValue())
                .append(getTotalSlidesValue())
                .append(getAutoplayValue());

        return super.toString();
    }

    public static EventData fromJSON(String jsondata) {
        EventDataSlide ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);
                String id = getJsonString(tmpMsgObj, "id");
                String currSlide = getJsonString(tmpMsgObj, "currSlide");
                // The key is singular, matching what toJSON writes, so a JSON round trip keeps the
                // total.
                String totalSlide = getJsonString(tmpMsgObj, "totalSlide");
                boolean autoplay = getJsonBoolean(tmpMsgObj, "autoplay");

                ret = new EventDataSlide(id, currSlide, totalSlide, autoplay);

            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }

        return ret;
    }

    @Override
    public Object toJSON() {
        JSONObject ret = new JSONObject();

        try {
            ret.putOpt("id", mId);
            ret.putOpt("currSlide", mCurrSlide);
            ret.putOpt("totalSlide", mTotalSlides);
            // autoplay is always written, as a JSON boolean, while the null strings above are
            // skipped by putOpt.
            ret.putOpt("autoplay", mAutoplay);
        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }

        return ret;
    }
}
