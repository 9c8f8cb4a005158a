/*
 * Holds the current profile's metric data as a JSON object and renders each entry as a
 * <key>/<string> pair inside <loginctx>. The constructor loads the data from the current login,
 * and a null anywhere in that chain or unparsable text leaves the field null. clone reads the
 * current login again instead of copying, so a clone reflects whichever login is current when it
 * is made. fromJSON first does the same read and then replaces the data with the parsed object.
 */
package com.galdaro.visor.metric.xml;

import android.text.TextUtils;

import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que define la información pública del perfil que el evento registra.
 */
public class LoginCtx extends AbstractEvent implements Cloneable {
    private static final String LOG_TAG = "LoginCtx";

    JSONObject metricDataJSON;

    public LoginCtx() {
    	try {
            if (LoginManager.getInstance().getCurrentLogin().getProfileData().getMetricData()!=null) {
                metricDataJSON = new JSONObject(LoginManager.getInstance().getCurrentLogin().getProfileData().getMetricData());
            }
        } catch (NullPointerException |JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LoginCtx newClone = new LoginCtx();
        return newClone;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // With no data the method returns an empty string rather than an empty <loginctx> element.
        if (metricDataJSON != null) {
            sb.append("<loginctx>");
            Iterator<String> nameItr = metricDataJSON.keys();
            while (nameItr.hasNext()) {
                String key = nameItr.next();
                try {
                    // Key and value are both escaped. getString renders non-string values as text,
                    // and if it throws, that pair is skipped while the rest are still written.
                    sb.append("<key>" + TextUtils.htmlEncode(key) + "</key><string>" + TextUtils.htmlEncode(metricDataJSON.getString(key)) + "</string>");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sb.append("</loginctx>");
        }
        return sb.toString();
    }

    public static LoginCtx fromJSON(String json) {
        LoginCtx result;
        if (json == null) {
            result = null;
        } else {
            result = new LoginCtx();
            try {
                JSONObject obj = new JSONObject(json);
                // On a parse error the data read from the current login by the constructor
                // remains.
                result.metricDataJSON = obj;
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
            }
        }
        return result;
    }

    public JSONObject toJSON() {
        // The held object itself is returned, so changes made by the caller also change what
        // toString writes.
        return metricDataJSON;
    }
}
