/*
 * Collects hardware facts (platform, hardware and model, the first memory line of the kernel's
 * meminfo, and whether a Bluetooth adapter exists) and renders them inside <deviceinfo> as
 * alternating <key> and typed value elements. Private helpers build each key/value pair, and the
 * public getters call them only for non-null fields. Bluetooth is a primitive and is always
 * written. clone and the JSON pair copy these fields, with fromJSON first reading live values and
 * then overwriting them.
 */
package com.galdaro.visor.metric.xml;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LogUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que define la información del dispositivo que el evento registra.
 */
public class DeviceInfo extends AbstractEvent implements Cloneable {
    private static final String LOG_TAG = "DeviceInfo";

    /**
     * The buffer is returned rather than a String so each caller can append its value element
     * directly after the key.
     */
    private StringBuffer createKeyTag(String keyTagValue) {
        StringBuffer sb = new StringBuffer();
        sb.append("<key>").append(keyTagValue).append("</key>");
        return sb;
    }

    /**
     * For example, createStringTag("platform", "Android", "string") gives
     * "<key>platform</key><string>Android</string>"; the value is inserted without escaping.
     */
    private String createStringTag(String keyTagValue, String valueTagValue, String subTagValue) {
        StringBuffer sb = this.createKeyTag(keyTagValue);
        sb.append("<" + subTagValue + ">").append(valueTagValue).append("</" + subTagValue + ">");
        return sb.toString();
    }

    /**
     * A boolean is written as an empty element, for example "<key>bluetooth</key><true/>".
     */
    private String createBooleanTag(String keyTagValue, boolean valueTagValue) {
        StringBuffer sb = this.createKeyTag(keyTagValue);
        if (valueTagValue) {
            sb.append("<true/>");
        } else {
            sb.append("<false/>");
        }
        return sb.toString();
    }

    public String mPlatform;

    /**
     * Neither this field nor mCPUFrequency is set by the no-argument constructor, so they stay
     * null and their elements are omitted unless a constructor argument or JSON supplies them.
     */
    public String mPlatformString;

    public String mHwmodel;

    public String mCPUFrequency;

    public String mTotalMemory;

    public boolean mBluetooth;

    public DeviceInfo() {
        mPlatform = "Android";
        // Hardware name and model are joined with a single space into one value.
        mHwmodel = Build.HARDWARE + " " + Build.MODEL;
		mTotalMemory = getTotalRAM();
		// This records only whether the device has a Bluetooth adapter, not whether it is switched
		// on.
		mBluetooth=BluetoothAdapter.getDefaultAdapter()!=null;
    }

    public DeviceInfo(String platform, String hwmodel, String platformString, String cpuFrequency, String totalMemory) {
        mPlatform = platform;
        mHwmodel = hwmodel;
        mPlatformString = platformString;
        mCPUFrequency = cpuFrequency;
        mTotalMemory = totalMemory;
    }

	/**
	 * Devuelve la primera línea de /proc/meminfo (memoria total).
	 */
	private String getTotalRAM() {

		RandomAccessFile reader = null;
		String load = null;

		// Only the first line is read and kept as raw text, label and unit included, with no
		// parsing. On an IOException the result is null and the totalMemory element is omitted.
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			IOUtils.silentClose(reader);
		}

		return load;
	}

    public String getPlatformValue() {
        return (this.mPlatform != null) ? this.createStringTag("platform", this.mPlatform, "string") : "";
    }

    public String getHwmodelValue() {
        return (this.mHwmodel != null) ? this.createStringTag("hwmodel", this.mHwmodel, "string") : "";
    }

    public String getPlatformStringValue() {
        return (this.mPlatformString != null) ? this.createStringTag("platformString", this.mPlatformString, "string") : "";
    }

    public String getCpuFrequencyValue() {
        return (this.mCPUFrequency != null) ? this.createStringTag("cpuFrequency", this.mCPUFrequency, "string") : "";
    }

    public String getTotalMemoryValue() {
        return (this.mTotalMemory != null) ? this.createStringTag("totalMemory", this.mTotalMemory, "string") : "";
    }

    /**
     * There is no null check here because the field is a primitive, so the bluetooth pair appears
     * in every output.
     */
    public String getBluetoothValue() {
        return createBooleanTag("bluetooth", this.mBluetooth);
    }

    public Object clone() throws CloneNotSupportedException {
        // The five-argument constructor does not take the Bluetooth flag, so it is copied
        // separately.
        DeviceInfo newClone = new DeviceInfo(this.mPlatform, this.mHwmodel, this.mPlatformString, this.mCPUFrequency, this.mTotalMemory);
        newClone.mBluetooth = this.mBluetooth;
        return newClone;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<deviceinfo>").append(this.getPlatformValue()).append(this.getHwmodelValue()).append(this.getPlatformStringValue()).append(this.getCpuFrequencyValue()).append(this.getTotalMemoryValue()).append(this.getBluetoothValue()).append("</deviceinfo>");
        return sb.toString();
    }

    public static DeviceInfo fromJSON(String json) {
        DeviceInfo result;
        if (json == null) {
            result = null;
        } else {
            // The constructor reads live hardware values first. Each string key missing from the
            // JSON then sets its field to null, but Bluetooth is overwritten only when a boolean
            // is present, so otherwise the live adapter check remains.
            result = new DeviceInfo();
            try {
                JSONObject obj = new JSONObject(json);
                result.mPlatform = getJsonString(obj, "platform");
                result.mHwmodel = getJsonString(obj, "hwmodel");
                result.mPlatformString = getJsonString(obj, "platformString");
                result.mCPUFrequency = getJsonString(obj, "cpuFrequency");
                result.mTotalMemory = getJsonString(obj, "totalMemory");
                Boolean bluetooth = getJsonBoolean(obj, "bluetooth");
                if (bluetooth != null) {
                    result.mBluetooth = bluetooth;
                }
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
            }
        }
        return result;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("platform", this.mPlatform);
            result.putOpt("hwmodel", this.mHwmodel);
            result.putOpt("platformString", this.mPlatformString);
            result.putOpt("cpuFrequency", this.mCPUFrequency);
            result.putOpt("totalMemory", this.mTotalMemory);
            // The boolean is boxed and never null, so putOpt always writes it.
            result.putOpt("bluetooth", this.mBluetooth);
        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return result;
    }
}
