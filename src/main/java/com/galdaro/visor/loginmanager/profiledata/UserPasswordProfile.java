/*
 * Builds a login profile from a user name and password, and adds a fixed set of device details to
 * every request: the Android ID, the device model, a constant platform value, the OS release and
 * the app version. The device values are static and read once when the class is initialised, so
 * all instances share them, PromoCodeProfile included. Stored JSON uses the keys user and
 * password, while requests send them as usr and pwd.
 */
package com.galdaro.visor.loginmanager.profiledata;

import android.os.Build;
import android.provider.Settings;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.JSONUtils;
import com.galdaro.visor.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordProfile extends ProfileData {

    protected static final String USER_PARAM_NAME = "usr";
    protected static final String PASSWORD_PARAM_NAME = "pwd";
    protected static final String DEVICE_PARAM_NAME = "device";
    protected static final String DEVICETYPE_PARAM_NAME = "devicetype";
    protected static final String PLATFORM_PARAM_NAME = "platform";
    protected static final String SO_VERSION_PARAM_NAME = "osversion";
    protected static final String APPVERSION_PARAM_NAME = "appversion";

    private static final String platform = "1";
    /**
     * Read through the application instance at class initialisation, so that instance must already
     * exist when this class is first used.
     */
    private static final String deviceID = Settings.Secure.getString(VisorApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

    /**
     * URL-encodes the model as UTF-8 and turns the form-encoding plus into %20, so Model 7 becomes
     * Model%207; on an encoding error it returns the empty starting value.
     */
    private String getDeviceName(String model) {
        String deviceEncode = "";
        try {
            deviceEncode = URLEncoder.encode(model, "UTF-8");
            deviceEncode = deviceEncode.replace("+", "%20");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return deviceEncode;
    }

    private static final String devicetype = Build.MODEL;

    private static final String so = Build.VERSION.RELEASE;

    private static final String appversion = AppUtils.getAppVersion(VisorApp.getInstance());

    private static final String LOG_TAG = UserPasswordProfile.class.getSimpleName();

    protected String mUser;
    protected String mPassword;

    public UserPasswordProfile(String user, String password) {
        super(new JSONObject());
        setUser(user);
        setPassword(password);
    }

    public UserPasswordProfile(JSONObject jsonObject) {
        super(jsonObject);
        setUser(JSONUtils.getJsonString(jsonObject, "user"));
        setPassword(JSONUtils.getJsonString(jsonObject, "password"));
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    @Override
    public boolean isParamsNull() {
        // Either missing credential marks the profile incomplete, whereas PromoCodeProfile also
        // needs the promo code to be missing.
        return ((getUser() == null) || (getPassword() == null));
    }

    private String getParamString(String parameter, String value) {
        // Formats one pair with a trailing ampersand, so (usr, ana) gives usr=ana&.
        return String.format("%s=%s&", parameter, (value));
    }

    @Override
    public HashMap<String, String> getParamsForPost() {
        // The parent map holds the flattened logout entries, and the puts that follow replace any
        // of them with the same names.
        HashMap<String, String> result = super.getParamsForPost();
        result.put(USER_PARAM_NAME, getUser());
        result.put(PASSWORD_PARAM_NAME, getPassword());
        result.put(DEVICE_PARAM_NAME, deviceID);
        result.put(DEVICETYPE_PARAM_NAME, devicetype);
        result.put(PLATFORM_PARAM_NAME, platform);
        result.put(SO_VERSION_PARAM_NAME, so);
        result.put(APPVERSION_PARAM_NAME, appversion);
        return result;
    }

    @Override
    public HashMap<String, String> getParamsForGetUrl() {
        HashMap<String, String> result = super.getParamsForGetUrl();
        result.put(USER_PARAM_NAME, getUser());
        result.put(PASSWORD_PARAM_NAME, getPassword());
        result.put(DEVICE_PARAM_NAME, deviceID);
        result.put(DEVICETYPE_PARAM_NAME, devicetype);
        result.put(PLATFORM_PARAM_NAME, platform);
        result.put(SO_VERSION_PARAM_NAME, so);
        result.put(APPVERSION_PARAM_NAME, appversion);
        return result;
    }

    @Override
    public String toJSON() {
        JSONObject jsonObjRes = new JSONObject();
        try {
            // Starts from the parent's JSON so that metricdata and logout are kept; if that text
            // fails to parse, the empty object from the line above is used instead.
            jsonObjRes = new JSONObject(super.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObjRes.putOpt(JK_OBJECT_TYPE, this.getClass().getSimpleName());
            jsonObjRes.putOpt("user", getUser());
            jsonObjRes.putOpt("password", getPassword());

        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return jsonObjRes.toString();
    }
}
