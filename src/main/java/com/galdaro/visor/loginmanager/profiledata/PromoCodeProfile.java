/*
 * Extends the user and password profile with a promotion code, reusing its device parameters and
 * adding the code to both request maps and to the stored JSON. toJSON writes user, password and
 * promocode under the same keys the JSON constructor reads back.
 */
package com.galdaro.visor.loginmanager.profiledata;

import com.galdaro.visor.utils.JSONUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeProfile extends UserPasswordProfile {

    private static final String LOG_TAG = PromoCodeProfile.class.getSimpleName();

    protected static final String PROMOCODE_PARAM_NAME = "promocode";

    private String mPromoCode;

    public PromoCodeProfile(String user, String password, String promoCode) {
        super(user, password);
        setPromoCode(promoCode);
    }

    public PromoCodeProfile(JSONObject jsonObject) {
        super(jsonObject);
        setPromoCode(JSONUtils.getJsonString(jsonObject, PROMOCODE_PARAM_NAME));
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    public void setPromoCode(String promoCode) {
        this.mPromoCode = promoCode;
    }

    @Override
    public boolean isParamsNull() {
        // Counts as missing only when the user or password is missing and there is also no promo
        // code; for example user ana, password null and code X gives false.
        return (super.isParamsNull() && (getPromoCode() == null));
    }

    @Override
    public HashMap<String, String> getParamsForPost() {
        HashMap<String, String> mapRes = super.getParamsForPost();
        // These three keys are added after the parent map is built, so they replace any flattened
        // logout entry or parent value with the same name.
        mapRes.put(PROMOCODE_PARAM_NAME, getPromoCode());
        mapRes.put(JK_METRIC_DATA, getMetricData());
        mapRes.put(JK_LOGOUT_DATA, getLogoutData());

        return mapRes;
    }

    @Override
    public HashMap<String, String> getParamsForGetUrl() {
        HashMap<String, String> mapRes = super.getParamsForGetUrl();
        mapRes.put(PROMOCODE_PARAM_NAME, getPromoCode());
        mapRes.put(JK_METRIC_DATA, getMetricData());
        mapRes.put(JK_LOGOUT_DATA, getLogoutData());

        return mapRes;
    }

    @Override
    public String toJSON() {
        // Starts from an empty object rather than the parent's JSON, so every stored key is
        // written here, including objType with this class's own name.
        JSONObject jsonObjRes = new JSONObject();
        try {
            jsonObjRes.putOpt(JK_OBJECT_TYPE, this.getClass().getSimpleName());
            jsonObjRes.put(JK_METRIC_DATA, getMetricData());
            jsonObjRes.put(JK_LOGOUT_DATA, getLogoutData());
            jsonObjRes.putOpt("user", getUser());
            jsonObjRes.putOpt("password", getPassword());
            jsonObjRes.putOpt(PROMOCODE_PARAM_NAME, getPromoCode());
        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return jsonObjRes.toString();
    }
}
