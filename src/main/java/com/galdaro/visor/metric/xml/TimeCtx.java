/*
 * Records a start and an end instant and renders them, plus their difference in milliseconds,
 * either as an XML fragment through toString or as a JSON object through toJSON, with fromJSON
 * rebuilding an instance from such JSON. The no-argument constructor stamps the start with the
 * current time and leaves the end unset, so a caller can create it when an event begins and call
 * setEnd when it finishes. Each getter ending in Value returns an empty string for a missing part,
 * which lets toString skip absent tags.
 */
package com.galdaro.visor.metric.xml;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripción: Representa el contexto de tiempo (inicio, fin y duración) de un evento.\n
 */
public class TimeCtx extends AbstractEvent implements Cloneable {

    public static String LOG_TAG = "TimeCtx";
    private Date mStart;
    private Date mEnd;

    public TimeCtx() {
        mStart = new Date();
    }

    public TimeCtx(Date start, Date end) {
        mStart = start;
        mEnd = end;
    }

    /**
     * Returns end minus start in milliseconds, or null when either date is unset; e.g. a start at
     * 1000 ms and an end at 3500 ms give 2500, and an end before the start gives a negative span.
     */
    private Long calculateTimeSpan() {

        Long timeSpan = null;

        if (mEnd != null && mStart != null) {
            timeSpan = (mEnd.getTime() - mStart.getTime());
        }

        return timeSpan;
    }

    public void setStart(Date start) {
        mStart = start;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }

    public String getStartValue() {

        return mStart != null ? "<start>" + (LangUtils.Date.dateToStringInISO8601(mStart)) + "</start>" : "";
    }

    public String getEndValue() {
        return mEnd != null ? "<end>" + (LangUtils.Date.dateToStringInISO8601(mEnd)) + "</end>" : "";
    }

    public String getTimeSpanValue() {
        Long timeSpan = calculateTimeSpan();
        return timeSpan != null ? "<timespan>" + timeSpan + "</timespan>" : "";
    }

    public Date getStart() {
        return mStart;
    }

    /**
     * The copy is built from the same Date instances this object holds rather than from new ones.
     */
    public Object clone() throws CloneNotSupportedException {
        TimeCtx newClone = new TimeCtx(mStart, mEnd);
        return newClone;
    }

    /**
     * With both dates set the result is
     * <timectx><start>..</start><end>..</end><timespan>2500</timespan></timectx>; with no end,
     * only the start tag appears inside timectx.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<timectx>").append(getStartValue()).append(getEndValue()).append(getTimeSpanValue()).append("</timectx>");

        return sb.toString();
    }

    public static TimeCtx fromJSON(String jsondata) {

        TimeCtx ret = null;

        if (jsondata == null) {
            ret = null;
        } else {
            // Created before parsing, so the start is the current time until the JSON value
            // overwrites it; if parsing throws, the exception is logged and this partly filled
            // object is still returned rather than null.
            ret = new TimeCtx();

            try {
                JSONObject tmpMsgObj = new JSONObject(jsondata);

                String aux = getJsonString(tmpMsgObj, "start");
                ret.mStart = LangUtils.Date.stringToDateInISO8601(aux);

                aux = getJsonString(tmpMsgObj, "end");
                ret.mEnd = LangUtils.Date.stringToDateInISO8601(aux);
            } catch (JSONException je) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", je);
            }
        }
        return ret;
    }

    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();

        try {
            ret.putOpt("start", LangUtils.Date.dateToStringInISO8601(mStart));
            ret.putOpt("end", LangUtils.Date.dateToStringInISO8601(mEnd));
            // putOpt ignores a null value, so the timespan key is left out whenever either date is
            // missing.
            ret.putOpt("timespan", calculateTimeSpan());
        } catch (JSONException je) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", je);
        }

        return ret;
    }
}
