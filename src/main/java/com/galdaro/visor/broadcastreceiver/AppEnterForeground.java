/*
 * Broadcasts an app-enters-foreground signal to observers registered on this java.util.Observable.
 */
package com.galdaro.visor.broadcastreceiver;

import java.util.Observable;

public class AppEnterForeground extends Observable {
    public void notifyAppEnterForeground()
    {
        // Without setChanged, notifyObservers would return without telling any observer.
        setChanged();
        notifyObservers();
    }
}
