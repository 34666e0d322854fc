/*
 * Tracks connectivity through the system connectivity broadcast and turns each broadcast into
 * listener callbacks. register and unregister are reference counted: the receiver is attached on
 * the first register and detached when the count falls back to zero, so calls must be paired.
 * Listeners can be added or removed at any time, even during a notification. The isConnected,
 * isWifiConnected and isMobileNetwork queries read the active network afresh on each call and work
 * without registering.
 */
package com.zennetra.picamera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennetra.picamera.callback.NetworkStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's network connection and tells the registered listeners when it changes:
 * the kind of network now in use (none, mobile or Wi-Fi) and whether it is usable.
 */
public class NetworkMonitor {

    private final Context context;
    /**
     * Copy-on-write, so a listener that removes itself inside a callback does not disturb the loop
     * that is notifying it.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Number of register calls not yet matched by unregister; only touched inside the synchronized
     * register and unregister.
     */
    private int registered = 0;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            notifyListeners();
        }
    };

    public NetworkMonitor(Context context) {
        // Keeps the application context when there is one, so holding the monitor does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void register() {
        // Post-increment means only the call that finds the count at 0 attaches the receiver. For
        // example, register, register, unregister leaves it attached with a count of 1.
        if (registered++ == 0) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister() {
        // The count check turns an extra unregister into a no-op, so the count never goes negative
        // and the receiver is never unregistered twice.
        if (registered > 0 && --registered == 0) {
            context.unregisterReceiver(receiver);
        }
    }

    public void addListener(NetworkStateListener listener) {
        // Null and duplicates are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    public void registerListener(NetworkStateListener listener) {
        addListener(listener);
    }

    public void unregisterListener(NetworkStateListener listener) {
        removeListener(listener);
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private void notifyListeners() {
        NetworkInfo info = activeNetwork();
        // With no active network, or one that is not connected, every listener gets
        // onNoConnectivity and then a NETWORK_NONE change marked unusable.
        if (info == null || !info.isConnected()) {
            for (NetworkStateListener listener : listeners) {
                listener.onNoConnectivity();
                listener.onNetworkStateChange(NetworkStateListener.NETWORK_NONE, false);
            }
            return;
        }
        // A connected network that is neither Wi-Fi nor mobile is reported as NETWORK_NONE, but
        // with its real availability, unlike the disconnected case above.
        int network = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStateListener.NETWORK_WIFI
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkStateListener.NETWORK_MOBILE
                : NetworkStateListener.NETWORK_NONE;
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkStateChange(network, info.isAvailable());
        }
    }
}
