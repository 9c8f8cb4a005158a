package com.galdaro.visor.views.observers;

import android.util.SparseArray;

import com.galdaro.visor.utils.LogUtils;

public abstract class ObservableMap<T> {

    /**
     * All access goes through this object's lock, and subclasses must synchronize on it too.
     */
    protected final SparseArray<T> mObservers = new SparseArray<>();

    /**
     * Registers an observer to the map
     * @param observer Observer instance
     * @param key Observer key
     */
    public void registerObserver(T observer, int key) {

        // A null observer is logged and ignored, never stored.
        if (observer == null) {
            LogUtils.wtf("OservableMap", "The observer is null");
            return;
        }

        synchronized (mObservers) {
            if (mObservers.get(key) != null) {
                // A duplicate key is only logged. The put below still replaces the earlier
                // observer.
                LogUtils.wtf("OservableMap", "Observer "+observer+" for key "+key+" is already registered.");
            }

            mObservers.put(key, observer);
        }

    }

    /**
     * Unregisters an observer.
     * @param key Wanted observer id
     */
    public void unregisterObserver(int key) {
        synchronized (mObservers) {
            if (mObservers.get(key) == null) {
                LogUtils.wtf("OservableMap", "Observer for key "+key+" does not exist.");
            }
            // Removing a missing key is harmless, so the log is the only effect.
            mObservers.remove(key);
        }
    }

    /**
     * Unregisters all the observers.
     */
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

}
