package com.galdaro.visor.views.observers;

import com.galdaro.visor.utils.LogUtils;

public class PDFPageObservable extends ObservableMap<PDFPageObserver> {

    /**
     * Notifies an observer about the autoplay start.
     * @param key Observer id
     */
    public void notifyStartAutoplay(int key) {
        // The callback runs while holding the lock, so other threads that register or unregister
        // wait until it returns.
        synchronized (mObservers) {
            PDFPageObserver owner = mObservers.get(key);
            if (owner == null) {
                LogUtils.wtf("PDFPageObservable", "Page for key "+key+" does not exist.");
            } else {
                // An unknown key is logged and nothing else happens.
                owner.onAutoplay();
            }
        }
    }

    /**
     * Notifies an observer about an event which requires to
     * restart the pdf view.
     * @param key Observer id
     */
    public void notifyRestart(int key) {
        synchronized (mObservers) {
            PDFPageObserver owner = mObservers.get(key);
            if (owner == null) {
                LogUtils.wtf("PDFPageObservable", "Page for key "+key+" does not exist.");
            } else {
                owner.onRestart();
            }
        }
    }

}
