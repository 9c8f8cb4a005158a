/*
 * Describes the device as event id 1 with a required position. Its extra parameters hold the
 * model, manufacturer, OS version, app version, package, push token, sandbox and change flags, and
 * the default time zone. ORDER fixes the sequence in which getOrderedValues emits them, and the
 * package and push token are registered as ofuscated parameters. The setters overwrite single
 * entries, while equals and copy let callers compare a stored device with a fresh one.
 */
package com.galdaro.mas.android.library.v3.model;

import android.content.Context;
import android.os.Build;

import com.galdaro.visor.utils.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class MASDeviceEvent extends MASEvent {

  private static final String DEVICE_KEY_APP_VERSION = "APP_Version";
  private static final String DEVICE_KEY_CHANGE = "change";
  private static final String DEVICE_KEY_LOCALE = "locale";
  private static final String DEVICE_KEY_MANUFACTURER = "Manufacturer";
  private static final String DEVICE_KEY_MODEL = "Model";
  private static final String DEVICE_KEY_OS = "OS";
  private static final String DEVICE_KEY_OS_ADVID = "ADVID";
  private static final String DEVICE_KEY_OS_IDFV = "IDFV";
  private static final String DEVICE_KEY_OS_VERSION = "OS_Version";
  private static final String DEVICE_KEY_PACKAGE = "package";
  private static final String DEVICE_KEY_PUSH = "PUSH identifier";
  private static final String DEVICE_KEY_SANDBOX = "Sandbox";

  /**
   * Keys are emitted in exactly this order; a key set in the constructor but missing from this
   * list would never be output.
   */
  private static final String[] ORDER = new String[]{DEVICE_KEY_PUSH, DEVICE_KEY_MODEL, DEVICE_KEY_MANUFACTURER, DEVICE_KEY_OS, DEVICE_KEY_OS_VERSION, DEVICE_KEY_OS_IDFV, DEVICE_KEY_OS_ADVID, DEVICE_KEY_SANDBOX, DEVICE_KEY_APP_VERSION, DEVICE_KEY_CHANGE, DEVICE_KEY_PACKAGE, DEVICE_KEY_LOCALE};
  
  private Context mContext;
  
  public MASDeviceEvent(Context context) {
    super(1, true, ORDER, null);
    
    mContext = context;
    
    // IDFV and ADVID stay null, so getOrderedValues emits them as empty strings.
    addExtraParameter(DEVICE_KEY_OS_IDFV, null);
    addExtraParameter(DEVICE_KEY_OS_ADVID, null);
    addExtraParameter(DEVICE_KEY_APP_VERSION, AppUtils.getAppVersion(context));
    addOfuscatedExtraParameter(DEVICE_KEY_PACKAGE, context.getPackageName());
    
    addExtraParameter(DEVICE_KEY_MODEL, Build.MODEL);
    addExtraParameter(DEVICE_KEY_MANUFACTURER, Build.MANUFACTURER);
    addExtraParameter(DEVICE_KEY_OS, "Android");
    addExtraParameter(DEVICE_KEY_OS_VERSION, Build.VERSION.RELEASE);
    // Registered as ofuscated with no value until setPushToken supplies the token.
    addOfuscatedExtraParameter(DEVICE_KEY_PUSH, null);
    
    addExtraParameter(DEVICE_KEY_SANDBOX, "0"); //Default is NO sandbox
    addExtraParameter(DEVICE_KEY_CHANGE, "1"); // Every time it's on. it will be 1
    
    // The "locale" key holds the time zone ID, such as "Europe/Madrid", not a locale.
    addExtraParameter(DEVICE_KEY_LOCALE, TimeZone.getDefault().getID());
  }
  
  public void setPushToken(String pushToken) {
    addOfuscatedExtraParameter(DEVICE_KEY_PUSH, pushToken);
  }
  
  public void setSandbox(boolean sandbox) {
    addExtraParameter(DEVICE_KEY_SANDBOX, sandbox ? "1" : "0");
  }
  
  public void setChange(boolean change) {
    addExtraParameter(DEVICE_KEY_CHANGE, change ? "1" : "0");
  }
  
  public void updateTimeZone() {
    addExtraParameter(DEVICE_KEY_LOCALE, TimeZone.getDefault().getID());
  }
  
  /**
   * Only the push token, sandbox flag and time zone are compared; model, app version and the other
   * keys are ignored. Matching ignores case, so tokens "AB" and "ab" compare equal.
   */
  public boolean equals(Object obj) {
    boolean result = obj instanceof MASDeviceEvent;

    if(result) {
      MASDeviceEvent device = (MASDeviceEvent) obj;
      result = result && isNullOrEqual(getExtraParameter(DEVICE_KEY_PUSH), device.getExtraParameter(DEVICE_KEY_PUSH));
      result = result && isNullOrEqual(getExtraParameter(DEVICE_KEY_SANDBOX), device.getExtraParameter(DEVICE_KEY_SANDBOX));
      result = result && isNullOrEqual(getExtraParameter(DEVICE_KEY_LOCALE), device.getExtraParameter(DEVICE_KEY_LOCALE));
    }
    
    return result;
  }
  
  /**
   * Null matches only null; two non-null strings match when they are equal ignoring case.
   */
  private boolean isNullOrEqual(String str1, String str2) {
    if(str1 == null) {
      return str2 == null;
    }
    
    if(str2 != null) {
      return str1.equalsIgnoreCase(str2);
    }
    
    return false;
  }
  
  /**
   * The new instance first rebuilds its own defaults from the context, then every key of this
   * instance overwrites them, so a changed time zone or token carries over. Values are put by
   * reference, not cloned.
   */
  public MASDeviceEvent copy() {
    MASDeviceEvent newDevice = new MASDeviceEvent(mContext);
    
    HashMap<String, Object> newExtraParameters = new HashMap<String, Object>();
    Iterator<Map.Entry<String, Object>> it = extraParameters.entrySet().iterator();
    while(it.hasNext()){
      Map.Entry<String, Object> pair = (Map.Entry<String, Object>)it.next();
      newExtraParameters.put(pair.getKey(), pair.getValue());
    }
    newDevice.addExtraParameters(newExtraParameters);    
    
    return newDevice;
  }
  
}
