/*
 * Base for the login profiles: it keeps metric data and logout data as raw JSON strings and turns
 * them into request parameters and stored JSON. Subclasses override getParamsForPost,
 * getParamsForGetUrl and toJSON, each calling or copying the base step and then adding its own
 * fields. getParamsForUrl joins whatever getParamsForGetUrl returns into a query string.
 * loadFromJSON reads the objType key written by the subclass toJSON methods and picks the matching
 * subclass constructor.
 */
package com.galdaro.visor.loginmanager.profiledata;

import com.galdaro.visor.utils.JSONUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileData {

    public static String JK_OBJECT_TYPE = "objType";
    public static String JK_METRIC_DATA = "metricdata";
    public static String JK_LOGOUT_DATA = "logout";
    private static final String LOG_TAG = ProfileData.class.getSimpleName();
    protected String metricDataJSON;
    protected String logoutDataJSON;

    /**
     * Copies only the keys present in the object, so a profile built from an empty object keeps
     * both strings null.
     */
    public ProfileData(JSONObject datos) {
        if (datos.has(JK_METRIC_DATA))
            setMetricData(JSONUtils.getJsonString(datos, JK_METRIC_DATA));
        if (datos.has(JK_LOGOUT_DATA))
            setlogoutData(JSONUtils.getJsonString(datos, JK_LOGOUT_DATA));
    }


    /**
     * Joins each entry as key=value with & between entries, in the map's iteration order, which
     * HashMap does not fix; for example token=abc and platform=1 give token=abc&platform=1 or the
     * reverse. A null value is appended as the text null.
     */
    public final String getParamsForUrl() {
        StringBuilder params = new StringBuilder();
        HashMap<String, String> paramMap = getParamsForGetUrl();

        for (String key : paramMap.keySet()) {
            if (params.length() != 0) {
                params.append("&");
            }

            params.append(key);
            params.append("=");
            params.append(paramMap.get(key));
        }

        return params.toString();
    }

    /**
     * Flattens the logout JSON into the map, one entry per top-level key with its value read as a
     * string. Null or empty logout data, or text that does not parse as a JSON object, gives an
     * empty map; a key whose value cannot be read as a string is skipped.
     */
    public HashMap<String, String> getParamsForPost() {
        HashMap<String, String> map = new HashMap<String, String>();

        if (getLogoutData() != null && !getLogoutData().isEmpty()) {
            JSONObject mylogOutObj = null;
            try {
                mylogOutObj = new JSONObject(getLogoutData());

                Iterator<String> nameItr = mylogOutObj.keys();
                while (nameItr.hasNext()) {
                    String key = nameItr.next();
                    try {
                        map.put(key, mylogOutObj.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        return map;
    }

    /**
     * Builds the same flattened logout map as getParamsForPost; subclasses extend each of the two
     * request forms separately.
     */
    public HashMap<String, String> getParamsForGetUrl() {
        HashMap<String, String> params = new HashMap<String, String>();

        if (getLogoutData() != null && !getLogoutData().isEmpty()) {
            JSONObject mylogOutObj = null;
            try {
                mylogOutObj = new JSONObject(getLogoutData());

                Iterator<String> nameItr = mylogOutObj.keys();
                while (nameItr.hasNext()) {
                    String key = nameItr.next();
                    try {
                        params.put(key, mylogOutObj.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        return params;

    }

    /**
     * Returns null for null input, for text that does not parse as JSON, and for an objType that
     * matches none of the three subclass names. The match is exact equality on simple class names,
     * so the order of the checks does not matter even though PromoCodeProfile extends
     * UserPasswordProfile.
     */
    static public ProfileData loadFromJSON(String json) {
        if (json == null)
            return null;

        ProfileData dataRes = null;
        try {
            JSONObject jsonResObj = new JSONObject(json);
            String type = JSONUtils.getJsonString(jsonResObj, JK_OBJECT_TYPE);

            if (type.compareTo(UserPasswordProfile.class.getSimpleName()) == 0) {
                dataRes = new UserPasswordProfile(jsonResObj);
            } else if (type.compareTo(PromoCodeProfile.class.getSimpleName()) == 0) {
                dataRes = new PromoCodeProfile(jsonResObj);
            } else if (type.compareTo(JalnozaProfile.class.getSimpleName()) == 0) {
                dataRes = new JalnozaProfile(jsonResObj);
            }

            if (dataRes != null) {

                if (jsonResObj.has(JK_METRIC_DATA))
                    dataRes.setMetricData(JSONUtils.getJsonString(jsonResObj, JK_METRIC_DATA));

                if (jsonResObj.has(JK_LOGOUT_DATA))
                    dataRes.setlogoutData(JSONUtils.getJsonString(jsonResObj, JK_LOGOUT_DATA));
            }

        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
        }

        return dataRes;
    }

    /**
     * Writes only metricdata and logout, with no objType, and leaves out null values;
     * UserPasswordProfile builds on this result and adds the type key.
     */
    public String toJSON() {
        JSONObject userLogin = new JSONObject();
        try {

            userLogin.put(JK_METRIC_DATA, getMetricData());
            userLogin.put(JK_LOGOUT_DATA, getLogoutData());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userLogin.toString();
    }

    public abstract boolean isParamsNull();

    public String getMetricData() {
        return metricDataJSON;
    }

    public String getLogoutData() {
        return logoutDataJSON;
    }

    public void setMetricData(String metricDataJSON) {
        this.metricDataJSON = metricDataJSON;
    }

    public void setlogoutData(String logoutDataJSON) {
        this.logoutDataJSON = logoutDataJSON;
    }

}
