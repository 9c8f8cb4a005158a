package com.galdaro.visor.metric;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.metric.xml.AppCtx;
import com.galdaro.visor.metric.xml.DeviceCtx;
import com.galdaro.visor.metric.xml.DeviceInfo;
import com.galdaro.visor.metric.xml.LoginCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.TimeCtx;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.Date;
import java.util.Hashtable;

/**
 * Es la clase que se encarga de asignar los valores por default en los {@link MetricEvent MetricEvents} que no setee cada uno de los objetos
 * que lo crean y la encargada de instanciar el {@link EventProcessManager} que distribuye los mensajes. Si hiciera falta un nuevo procesador,
 * la clase debe extender de {@link EventProcessAdapter} ,instanciarse dentro de la lista de {@link EventProcessManager}. Por default en cada
 * uno de los {@link MetricEvent} se agrega {@link AppCtx}, {@link DeviceCtx}, {@link DeviceInfo} y {@link LoginCtx}
 */
public class MetricManager {
  public static String LOG_TAG = "MetricManager";

  private static boolean DEBUG = false;

  public static String FIRST_LAUNCH_KEY = "dateFirstLaunch";

  /**
   * Máximo de eventos permitidos en la cola.
   */
  public int maxEventsInQueue = 50;

  private MetricEvent.EventType[] mEventsShouldPrinted = new MetricEvent.EventType[0];

  private EventProcessManager mProcessEventManager;

  private static MetricManager mInstance;

  private MetricEvent mDefaultEvent;

  private Hashtable<String, MetricEvent> mLazyEvent;

  /**
   * The default event is built before EventProcessManager starts its adapter threads. The current
   * value of 50 is passed as the fallback for the configured queue limit.
   */
  private MetricManager() {
    saveFirstLaunch();
    createDefaultEvent();
    mProcessEventManager = new EventProcessManager();

    mLazyEvent = new Hashtable<String, MetricEvent>();

    maxEventsInQueue = VisorApp.getInstance().config.getMaxEventsInQueue(maxEventsInQueue);
  }

  /**
   * The first call builds the manager, which starts the adapter threads. resetSingleton makes the
   * next call build a fresh one.
   */
  public static MetricManager getInstance() {
    if (mInstance == null) {
      LogUtils.debugLog(LOG_TAG, "instanciando MetricManager");
      mInstance = new MetricManager();
    }
    return mInstance;
  }

  private void saveFirstLaunch() {
    Context c = VisorApp.getInstance().getApplicationContext();
    if (c != null) {
      SharedPreferences prefs = c.getSharedPreferences("MetricManager", Context.MODE_PRIVATE);
      // An empty string means the date has never been stored. Only the first launch writes the
      // current ISO 8601 date, and a failed commit is only logged.
      String result = prefs.getString(FIRST_LAUNCH_KEY, "");
      if (TextUtils.isEmpty(result)) {
        result = LangUtils.Date.dateToStringInISO8601(new Date());
        boolean ok = prefs.edit().putString(FIRST_LAUNCH_KEY, result).commit();
        if (!ok) {
          LogUtils.wtf(LOG_TAG, "error al salvar FIRST_LAUNCH_KEY");
        }
      }
    } else {
      LogUtils.wtf(LOG_TAG, "No se puede recuperar el contexto");
    }
  }

  public static String getFirstLaunch() {
    Context c = VisorApp.getInstance().getApplicationContext();
    if (c != null) {
      SharedPreferences prefs = c.getSharedPreferences("MetricManager", Context.MODE_PRIVATE);
      String result = prefs.getString(FIRST_LAUNCH_KEY, "");
      if (!TextUtils.isEmpty(result)) {
        return result;
      }
    }

    // The method returns null when there is no context or no launch date has been stored.
    return null;
  }

  /**
   * El evento contiene informacion comun a todos los eventos de la aplicacion, entre los datos sension: {@link AppCtx}, {@link DeviceCtx},
   * {@link DeviceInfo},{@link LoginCtx} , entre otros.
   */
  private void createDefaultEvent() {
    mDefaultEvent = new MetricEvent();
    if (VisorApp.getInstance().config.getSendAppCtx()) {
      mDefaultEvent.setAppCtx(new AppCtx());
    }
    if (VisorApp.getInstance().config.getSendDevCtx()) {
      mDefaultEvent.setDeviceCtx(new DeviceCtx());
    }
    if (VisorApp.getInstance().config.getSendDeviceInfo()) {
      mDefaultEvent.setDeviceInfo(new DeviceInfo());
    }
    // LoginCtx goes into the default event only if the user was logged in when it was built.
    // newEvent adds a fresh LoginCtx per event while logged in.
    if (LoginManager.getInstance().isLogged()) {
      mDefaultEvent.setLoginCtx(new LoginCtx());
    }
  }

  private void addSendImplementation(final MetricEvent event) {
    // Calling Send() on the event routes it into addEvent.
    event.setSendImplementation(new MetricEvent.ISend() {

      @Override
      public void Send() {
        addEvent(event);
      }
    });
  }

  /**
   * Crea el {@link MetricEvent} con el {@link MetricEvent.EventType} dado.
   */
  public MetricEvent newEvent(MetricEvent.EventType type) {
    MetricEvent result = null;
    try {
      result = (MetricEvent) mDefaultEvent.clone();
      addSendImplementation(result);
      result.setTimeCtx(new TimeCtx());
      result.setType(type);
      if (result.getDeviceCtx() != null) {
        result.getDeviceCtx().refreshOrientation();
      }
      if (LoginManager.getInstance().isLogged()) {
        result.setLoginCtx(new LoginCtx());
      }
    } catch (CloneNotSupportedException e) {
      // If cloning fails, the caller receives null.
      LogUtils.wtf(LOG_TAG, e);
    }
    return result;
  }

  /**
   * Inserta el evento para los {@link EventProcessAdapter} suscriptos a su tipo, si la cola no esta llena.
   */
  public void addEvent(MetricEvent e) {
    if (DEBUG) {
      if (shouldPrintEvent(e.getType())) {
        LogUtils.debugLog(LOG_TAG, "Inserto evento: " + e);
      }
    }
    // Obtengo que processadores de eventos estan subscripptos a este tipo de evento
    int mask = mProcessEventManager.getDeliveredValue(e.getType());
    // The event is silently dropped if no adapter subscribes to its type (mask 0) or if the queue
    // already holds maxEventsInQueue rows. For example, with a limit of 50 and 50 rows stored, the
    // event is dropped.
    if (mask != 0 && DBWrapper.getEventsCount() < maxEventsInQueue) {
      mProcessEventManager.eventAdded(e, mask);
    }
  }

  private boolean shouldPrintEvent(MetricEvent.EventType eventType) {
    boolean result = false;
    // An empty filter prints every event type.
    if (mEventsShouldPrinted.length > 0) {
      for (int i = 0; i < mEventsShouldPrinted.length; i++) {
        if (mEventsShouldPrinted[i] == eventType) {
          result = true;
          // This ends the loop at the first match.
          i = mEventsShouldPrinted.length;
        }
      }
    } else {
      result = true;
    }
    return result;
  }

  public void addLazyEvent(String key, MetricEvent evt) {
    mLazyEvent.put(key, evt);
  }

  public MetricEvent getLazyEvent(String key) {
    // A lazy event can be taken only once. It is removed and gets its send hook attached, and an
    // unknown key returns null.
    MetricEvent rta = mLazyEvent.get(key);
    if (rta != null) {
      addSendImplementation(rta);
      mLazyEvent.remove(key);
    }
    return rta;
  }

  public boolean containtLazyEvent(String key) {
    return mLazyEvent.containsKey(key);
  }

  public void terminatedProcess() {
    if (mProcessEventManager != null) {
      LogUtils.info(LOG_TAG, "terminatedProcess");
      mProcessEventManager.terminatedProcess();
    }
  }

  public void resetSingleton() {
    // Adapter threads are stopped before the reference is cleared, so the next getInstance starts
    // new ones.
    terminatedProcess();
    mInstance = null;
  }
}
