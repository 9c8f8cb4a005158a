/*
 * Describes the device for a metric event, using the SDK level, a device id, the orientation and
 * the screen size, and writes it as a <devicectx> XML fragment or as JSON. The no-argument
 * constructor reads live values, and refreshOrientation re-reads orientation and size so an
 * existing instance can follow a rotation. Only version, udid and orientation go through clone and
 * JSON. A clone therefore has null width and height and omits those elements, while fromJSON
 * starts from a live instance and so carries the current screen size rather than a stored one.
 */
package com.galdaro.visor.metric.xml;

import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que define la información del dispositivo que el evento registra.
 */
public class DeviceCtx extends AbstractEvent implements Cloneable {
    private static final String LOG_TAG = "DeviceCtx";

    private String mVersion;

    private String mOrientation;

    private String mUDID;

    private String mScrwidth;

    private String mScrheight;

    public DeviceCtx() {
        mUDID = PM_UUID.getID();
        // Concatenating with the empty string turns the int into its decimal text; for example,
        // SDK level 28 becomes "28".
        mVersion = "" + VersionUtils.getSdkVersion();
        this.updateOrientationAndBounds();
    }

    /**
     * Width and height stay null here, so toString omits scrwidth and scrheight for instances
     * built this way.
     */
    public DeviceCtx(String version, String udid, String orientation) {
        mUDID = udid;
        mVersion = version;
        mOrientation = orientation;
    }

    /**
     * In landscape the two getters are swapped. If getScreenWidth returns 1080 and getScreenHeight
     * returns 1920, landscape records scrwidth 1920 and scrheight 1080, and portrait or any other
     * orientation records 1080 and 1920.
     */
    private void updateOrientationAndBounds() {
        switch (DeviceUtils.getDeviceOrientation()) {
            case LANDSCAPE:
                mOrientation = "UIDeviceOrientationLandscapeRight";
                mScrwidth = "" + DeviceUtils.getScreenHeight();
                mScrheight = "" + DeviceUtils.getScreenWidth();
                break;
            case PORTRAIT:
                mOrientation = "UIDeviceOrientationPortrait";
                mScrwidth = "" + DeviceUtils.getScreenWidth();
                mScrheight = "" + DeviceUtils.getScreenHeight();
                break;
            default:
                mOrientation = "UIDeviceOrientationUnknown";
                mScrwidth = "" + DeviceUtils.getScreenWidth();
                mScrheight = "" + DeviceUtils.getScreenHeight();
                break;
        }
    }

    /**
     * Call this before toString on a long-lived instance; otherwise the orientation and size from
     * construction time are written.
     */
    public void refreshOrientation() {
        updateOrientationAndBounds();
    }

    public String getVersionValue() {
        return (this.mVersion != null) ? "<version>" + this.mVersion + "</version>" : "";
    }

    public String getUdidValue() {
        return (this.mUDID != null) ? "<udid>" + this.mUDID + "</udid>" : "";
    }

    public String getOrientationValue() {
        return (this.mOrientation != null) ? "<orientation>" + this.mOrientation + "</orientation>" : "";
    }

    public String getScreenWidth() {
        return (this.mScrwidth != null) ? "<scrwidth>" + this.mScrwidth + "</scrwidth>" : "";
    }

    public String getScreenHeight() {
        return (this.mScrheight != null) ? "<scrheight>" + this.mScrheight + "</scrheight>" : "";
    }

    public Object clone() throws CloneNotSupportedException {
        DeviceCtx newClone = new DeviceCtx(this.mVersion, this.mUDID, this.mOrientation);
        return newClone;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Elements come in a fixed order: version, udid, orientation, scrwidth, scrheight. Each
        // one is skipped when its field is null.
        sb.append("<devicectx>").append(this.getVersionValue()).append(this.getUdidValue()).append(this.getOrientationValue()).append(this.getScreenWidth()).append(this.getScreenHeight()).append("</devicectx>");
        return sb.toString();
    }

    public static DeviceCtx fromJSON(String json) {
        DeviceCtx result;
        if (json == null) {
            result = null;
        } else {
            // Live values are read first. Parsed keys then overwrite version, udid and
            // orientation, with a missing key giving null, and on a parse error the live values
            // remain.
            result = new DeviceCtx();
            try {
                JSONObject obj = new JSONObject(json);
                result.mVersion = getJsonString(obj, "version");
                result.mUDID = getJsonString(obj, "udid");
                result.mOrientation = getJsonString(obj, "orientation");
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
            }
        }
        return result;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            // putOpt skips a pair whose value is null, so null fields are simply absent from the
            // JSON.
            result.putOpt("version", this.mVersion);
            result.putOpt("udid", this.mUDID);
            result.putOpt("orientation", this.mOrientation);
        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return result;
    }
}
