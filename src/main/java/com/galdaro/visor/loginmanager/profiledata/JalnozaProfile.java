/*
 * Holds a login profile made of a token, a provider name and a display name, on top of the metric
 * and logout data kept by ProfileData. It is built either from values, which leaves metric and
 * logout data null, or from a stored JSON object. toJSON writes the same three keys back so that
 * ProfileData.loadFromJSON can rebuild it. Request parameters start from the base map of flattened
 * logout entries and then add the token and the raw metric and logout strings.
 */
package com.galdaro.visor.loginmanager.profiledata;

import android.graphics.drawable.Drawable;

import com.jalnoza.android.engage.session.JRSession;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.JSONUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JalnozaProfile extends ProfileData {

    private static final String LOG_TAG = JalnozaProfile.class.getSimpleName();

    private String mToken;
    private String mDisplayName;
    private String mProviderName;

    public JalnozaProfile(String token, String providerName, String displayname) {
        super(new JSONObject());
        setToken(token);
        setProviderName(providerName);
        setDisplayName(displayname);
    }

    public JalnozaProfile(JSONObject jsonObject) {
        super(jsonObject);
        setToken(JSONUtils.getJsonString(jsonObject, "token"));
        setProviderName(JSONUtils.getJsonString(jsonObject, "providerName"));
        setDisplayName(JSONUtils.getJsonString(jsonObject, "displayname"));
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public void setProviderName(String providerName) {
        this.mProviderName = providerName;
    }

    public Drawable getIcon() {
        // Looks the provider up by the stored name in the JRSession singleton and asks it for its
        // icon, using the application instance as context.
        return JRSession.getInstance().getProviderByName(getProviderName()).getProviderIcon(VisorApp.getInstance());
    }

    @Override
    public boolean isParamsNull() {
        // Only the token decides; the provider and display name may be null and the profile still
        // counts as complete.
        return (getToken() == null);
    }

    @Override
    public HashMap<String, String> getParamsForPost() {
        HashMap<String, String> result = super.getParamsForPost();

        // These puts come after the base map is filled, so a logout entry named token, metricdata
        // or logout is replaced here.
        result.put("token", getToken());
        result.put(JK_METRIC_DATA, getMetricData());
        result.put(JK_LOGOUT_DATA, getLogoutData());

        return result;
    }

    @Override
    public HashMap<String, String> getParamsForGetUrl() {
        HashMap<String, String> result = super.getParamsForGetUrl();

        result.put("token", getToken());

        result.put(JK_METRIC_DATA, getMetricData());
        result.put(JK_LOGOUT_DATA, getLogoutData());

        return result;
    }

    @Override
    public String toJSON() {
        JSONObject jsonObjRes = new JSONObject();
        try {
            // loadFromJSON matches the simple class name stored under objType, so renaming the
            // class stops saved profiles from loading; null values are left out of the object.
            jsonObjRes.putOpt(JK_OBJECT_TYPE, this.getClass().getSimpleName());
            jsonObjRes.put(JK_METRIC_DATA, getMetricData());
            jsonObjRes.put(JK_LOGOUT_DATA, getLogoutData());
            jsonObjRes.putOpt("token", getToken());
            jsonObjRes.putOpt("providerName", getProviderName());
            jsonObjRes.putOpt("displayname", getDisplayName());

        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return jsonObjRes.toString();
    }
}
