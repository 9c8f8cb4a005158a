package com.galdaro.visor.metric;

import android.net.NetworkInfo;
import android.util.SparseIntArray;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.NetworkStateObservable;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All instances share one static lock, and each instance's two conditions are created from it. Any
 * code that awaits notEmpty or notConnected must hold this lock.
 */
public class EventProcessManager implements IEventProcessCallback, Observer {
  private static final String LOG_TAG = "EventProcessManager";
  private static final boolean DEBUG = false;
  private static final ReentrantLock lock = new ReentrantLock(false);

  private int mCurrentProcessMask = 0;
  private SparseIntArray mCacheEventTypeToDeliveredValue = new SparseIntArray();
  private boolean isConnected = false;

  private final Condition notEmpty = lock.newCondition();
  private final Condition notConnected = lock.newCondition();

  /**
   * La lista de {@link EventProcessAdapter} que se utilizaran al inicializar
   */
  private EventProcessAdapter[] mProcessorEvent = new EventProcessAdapter[] {
    new EventProcessGoogle()
  };

  public EventProcessManager() {
    EventProcessAdapter item;
    for (int i = 0; i < mProcessorEvent.length; i++) {
      item = mProcessorEvent[i];
      // The manager mask is the OR of every adapter's own mask. eventProcessTerminated later
      // clears an adapter's bits from it.
      mCurrentProcessMask |= item.getMask();
      item.setup(this);
      // The priority is set before start() so each adapter thread runs at minimum priority from
      // the start.
      item.setPriority(Thread.MIN_PRIORITY);
      item.start();
    }
    /*
     * Esto es para registrar que solo me interesa suscribir al mensaje de cambio de conectividad no a todos los demnas eventos de la app
     */
    lock.lock();
    try {
      VisorApp.getInstance().registerNetworkStateObserver(this);
      isConnected = NetworkUtils.isConnected();
    } finally {
      lock.unlock();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    VisorApp.getInstance().deleteNetworkStateObserver(this);
    super.finalize();
  }

  /**
   * Borra de la BD los eventos que ya fueron distribuidos
   */
  private void deleteEventsProcessed() {
    int rta = DBWrapper.deleteDeliveredEvent(0);
    if (rta > 0) {
      LogUtils.debugLog(LOG_TAG, "Se han borrado " + rta + " eventos. ");
    }
  }

  /**
   * Obtiene la mascara de los {@link EventProcessAdapter} que se suscribieron a este tipo de eventos.
   */
  public int getDeliveredValue(MetricEvent.EventType type) {
    synchronized (mCacheEventTypeToDeliveredValue) {
      Integer tmp = 0;
      // The cache is keyed by the event type mask, and the value is the OR of the masks of the
      // adapters subscribed to that type. For example, an adapter with mask 0b1 that subscribes to
      // type mask 0b100 gives the entry 0b100 -> 0b1. A type with no subscriber caches 0, and
      // addEvent then drops it.
      int i = mCacheEventTypeToDeliveredValue.indexOfKey(type.getMask());
      if (i >= 0) {
        tmp = mCacheEventTypeToDeliveredValue.get(type.getMask());
      } else {
        EventProcessAdapter p;
        for (int j = 0; j < mProcessorEvent.length; j++) {
          p = mProcessorEvent[j];
          long mask = p.getEventSubscribeMask();
          if ((type.getMask() & mask) != 0) {
            tmp |= p.getMask();
          }
        }
        mCacheEventTypeToDeliveredValue.put(type.getMask(), tmp);
      }
      return tmp.intValue();
    }
  }

  /**
   * El {@link EventProcessManager} deja de escuchar los eventos y se marca como finalizado.
   */
  public void terminatedProcess() {
    if (mProcessorEvent != null) {
      lock.lock();
      try {
        for (EventProcessAdapter h : mProcessorEvent) {
          // The interrupt also wakes an adapter already waiting in await(), which then returns
          // null.
          h.interrupt();
          eventProcessTerminated(h.getMask());
          // This wakes one waiter so it re-checks isProcessTerminated and leaves with null instead
          // of waiting forever.
          notEmpty.signal();
        }
      } finally {
        lock.unlock();
      }
    }
  }

  /*
   * Interface publica con el MetricManager
   */

  /**
   * Es invocado por el {@link MetricManager} cuando se crea un nuevo MetricEvent. Inserta el evento en
   * la BD con el mask de todos los eventProcessor que se subscribieron a este tipo de evento para que sea procesado.
   */
  public void eventAdded(MetricEvent e, int mask) {
    lock.lock();
    try {
      DBWrapper.insertEvent(e, mask);
      LogUtils.info(LOG_TAG, "EventAdded: " + e.getType());
      notEmpty.signalAll();
    } finally {
      lock.unlock();
    }
  }

  /*
   * Interface publica con el EventProcessAdapter
   */

  /**
   * Llamado por cada {@link EventProcessAdapter} para obtener los eventos a enviar. Si no hay informacion en la DB el thread se bloquea.
   */
  @Override
  public List<EventFromDB> getEventForMask(int mask) {
    // The method returns null if interrupted before taking the lock or while waiting.
    List<EventFromDB> result = null;

    try {
      lock.lockInterruptibly();
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.errorLog(LOG_TAG, "Error al bloquear EventProcessAdapter with mask: " + mask);
      return result;
    }

    try {
      try {
        while (true) {
          // recupero el listado de los eventos
          result = DBWrapper.selectEvent(mask);
          // The adapter blocks only while there are no rows and some adapter bit in this mask is
          // still active. Once the bit is terminated, null is returned without waiting.
          if (result == null && !isProcessTerminated(mask)) {
            LogUtils.info(LOG_TAG, "EventProcessAdapter with state: " + mask + " blocked");
            notEmpty.await();
            LogUtils.info(LOG_TAG, "EventProcessAdapter with state: " + mask + " unblocked");
          } else
            break;
        }
      } catch (InterruptedException ie) {
        // The signal is passed on so that a signal this thread may have consumed still wakes
        // another waiting adapter.
        notEmpty.signal();
        LogUtils.errorLog(LOG_TAG, "Error al bloquear EventProcessAdapter with mask: " + mask);
        return null;
      }
      // elimino los eventos que ya fueron distribuidos a todos sus eventProcessAdapter
      deleteEventsProcessed();
      // marco los eventos a enviar
      if (result != null && result.size() > 0) {
        for (EventFromDB e : result) {
          DBWrapper.updateDelivered(e);
        }
      }
    } finally {
      lock.unlock();
    }
    return result;// return the events for send
  }

  /**
   * Luego de ser enviados exitosamente vuelvo a elimnar los eventos que han sido procesados por todos sus {@link EventProcessAdapter} .
   */
  @Override
  public void eventDelivered(EventFromDB e) {
    lock.lock();
    try {
      int deletedRows = DBWrapper.updateDelivered(e);
      if (deletedRows != 1) {
        LogUtils.errorLog(LOG_TAG, "Se esperaba actualizar 1 row y se han actualizado " + deletedRows);
      }
      deleteEventsProcessed();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Actualizo el MetricEventFromDB porque no fue procesado razón por la cual debo calcular su position en la distribucion.
   */

  @Override
  public void eventPositionUpdated(EventFromDB e) {
    int updatedRows = DBWrapper.updatePosition(e);
    if (updatedRows != 1) {
      LogUtils.errorLog(LOG_TAG, "Se esperaba actualizar 1 row y se han actualizado " + updatedRows);
    }
  }

  /**
   * Cuando es terminado un {@link EventProcessAdapter} marco en mCurrentProcessMask el mask correspondiente al tipo de evento para poder
   * bloquear los threads correspondientes. Se libera el caché <type,mask> para no provocar incongruencia
   */
  @Override
  public void eventProcessTerminated(int mask) {
    synchronized (mCacheEventTypeToDeliveredValue) {
      mCurrentProcessMask &= ~mask;
      // Every cached type-to-mask entry is dropped so the next lookups are recomputed.
      mCacheEventTypeToDeliveredValue.clear();
    }
  }

  /**
   * Indica si ya no queda ningún {@link EventProcessAdapter} activo para la máscara dada.
   */
  private boolean isProcessTerminated(int mask) {

    // Example: a mask of 0b011 with a current mask of 0b001 gives 1, so the process is still
    // active. After bit 0b001 is cleared, the result is 0 and it counts as terminated.
    int result = mask & mCurrentProcessMask;

    return (result == 0);
  }

  @Override
  public boolean checkNetworkAvailability() {
    try {
      lock.lockInterruptibly();

    } catch (InterruptedException e2) {
      LogUtils.errorLog(LOG_TAG, "Error al bloquear EventProcessAdapter: " + toString(), e2);
      return false;
    }

    try {
      // The method waits until update() reports a connection. It returns false if the thread is
      // interrupted.
      while (!isConnected) {
        notConnected.await();
      }
    } catch (InterruptedException ie) {
      notConnected.signal();
      LogUtils.errorLog(LOG_TAG, "Error al bloquear EventProcessAdapter: " + toString(), ie);
      return false;
    } finally {
      lock.unlock();
    }

    return true;
  }

  /*
   * Informo los mensajes de cambio de conectividad
   */
  @Override
  public void update(Observable obs, Object obj) {
    if (obs instanceof NetworkStateObservable) {
      NetworkInfo info = (NetworkInfo) obj;
      lock.lock();
      try {
        // A null NetworkInfo counts as disconnected. Only gaining a connection wakes waiters;
        // losing one just makes the next checkNetworkAvailability block.
        isConnected = (info != null && info.isConnected());
        if (isConnected) {
          LogUtils.info(LOG_TAG, "Connection ON");
          notConnected.signalAll();
        }
      } finally {
        lock.unlock();
      }
    }
  }

  @Override
  public String toString() {
    String ret = "";
    ret += "mCurrentProcessMask: [" + LangUtils.Integer.displayBinaryString(mCurrentProcessMask) + "]\n";
    ret += "mProcessorEvent: [" + (mProcessorEvent == null ? 0 : mProcessorEvent.length) + "]\n";
    EventProcessAdapter item;
    for (int i = 0; i < mProcessorEvent.length; i++) {
      item = mProcessorEvent[i];
      String maskStr = LangUtils.Integer.displayBinaryString(item.getEventSubscribeMask());
      ret += " # [" + item.getName() + "] mask: [" + maskStr + "]\n";
    }

    return ret;
  }
}
