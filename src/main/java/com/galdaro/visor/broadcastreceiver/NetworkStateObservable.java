/*
 * Pushes each NetworkInfo to observers; setChanged must come first, or notifyObservers sends
 * nothing.
 */
package com.galdaro.visor.broadcastreceiver;

import android.net.NetworkInfo;

import java.util.Observable;

public class NetworkStateObservable extends Observable {
    public void notifyNetworkChanged(NetworkInfo ni)
    {
        setChanged();
        notifyObservers(ni);
    }
}
