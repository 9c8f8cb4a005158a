/*
 * Builds the application block of a metric event (version, package id, label and first-launch
 * date) and renders it as an <appctx> XML fragment or as a JSON object. The no-argument
 * constructor reads these values from the running app, while the four-argument constructor takes
 * stored values and is what clone uses. fromJSON restores what toJSON wrote. Each XML getter emits
 * its element only for a non-null field, so absent values are simply left out.
 */
package com.galdaro.visor.metric.xml;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que define la información de la aplicración que el evento registra.
 */
public class AppCtx extends AbstractEvent implements Cloneable {
    private static final String LOG_TAG = "AppCtx";

    private String mVersion;

    private String mName;

    private String mBid;

    private String mDateInstalled;

    public AppCtx() {
        // The package name is set before the try block because it is also the lookup key for both
        // package manager queries below.
        mBid = VisorApp.getInstance().getPackageName();
        mDateInstalled = MetricManager.getFirstLaunch();
        // If the lookup fails, only version and name stay null; bid and install date are already
        // set, so their elements still appear in the XML.
        try {
            PackageManager pm = VisorApp.getInstance().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(mBid, 0);
            mVersion = pInfo.versionName;
            ApplicationInfo ai = pm.getApplicationInfo(mBid, 0);
            mName = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.wtf(LOG_TAG, e);
        }
    }

    public AppCtx(String version, String bid, String name, String dateInstalled) {
        mVersion = version;
        mBid = bid;
        mName = name;
        mDateInstalled = dateInstalled;
    }

    public String getVersionValue() {
        return (this.mVersion != null) ? "<version>" + this.mVersion + "</version>" : "";
    }

    public String getBidValue() {
        return (this.mBid != null) ? "<bid>" + this.mBid + "</bid>" : "";
    }

    public String getNameValue() {
        // Only the label goes through htmlEncode, so characters such as & or < in it become
        // entities; version, bid and date are inserted as they are.
        return (this.mName != null) ? "<name>" + TextUtils.htmlEncode(this.mName) + "</name>" : "";
    }

    public String getDateInstalledValue() {
        return (this.mDateInstalled != null) ? "<dateInstalled>" + this.mDateInstalled + "</dateInstalled>" : "";
    }

    public Object clone() throws CloneNotSupportedException {
        // Building the copy through the field constructor copies the four values without querying
        // the package manager again.
        AppCtx newClone = new AppCtx(this.mVersion, this.mBid, this.mName, this.mDateInstalled);
        return newClone;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Elements always come in this order; for example, with only version "1.2" set the result
        // is "<appctx><version>1.2</version></appctx>".
        sb.append("<appctx>").append(this.getVersionValue()).append(this.getBidValue()).append(this.getNameValue()).append(this.getDateInstalledValue()).append("</appctx>");
        return sb.toString();
    }

    public static AppCtx fromJSON(String json) {
        AppCtx result;
        if (json == null) {
            result = null;
        } else {
            // The instance starts with live values from the running app. If parsing fails, it
            // keeps them. Otherwise each key missing from the JSON sets its field to null, because
            // getJsonString returns null.
            result = new AppCtx();
            try {
                JSONObject obj = new JSONObject(json);
                result.mVersion = getJsonString(obj, "version");
                result.mBid = getJsonString(obj, "bid");
                result.mName = getJsonString(obj, "name");
                result.mDateInstalled = getJsonString(obj, "dateInstalled");
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
            }
        }
        return result;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key, so null fields are left
            // out of the JSON, and fromJSON turns them back into null.
            result.put("version", this.mVersion);
            result.put("bid", this.mBid);
            result.put("name", this.mName);
            result.put("dateInstalled", this.mDateInstalled);
        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return result;
    }
}
