package com.netease.nrtc.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nrtc.engine.EngineUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device's connectivity while monitoring is on, and tells its observers each new
 * network type (EngineUtils.NET_*).
 */
public class NetworkMonitor {

    /** Shared by the engines: the first one creates it. */
    public static NetworkMonitor instance;

    private static final List<NetworkObserver> OBSERVERS = new CopyOnWriteArrayList<>();

    private final Context context;
    /** The engines that monitor now: the receiver is registered while there is one. */
    private int monitoring;
    private int type;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int now = EngineUtils.networkType(context);
            if (now != type) {
                type = now;
                for (NetworkObserver observer : OBSERVERS) {
                    observer.onConnectionTypeChanged(now);
                }
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void addObserver(NetworkObserver observer) {
        OBSERVERS.add(observer);
    }

    public static void removeObserver(NetworkObserver observer) {
        OBSERVERS.remove(observer);
    }

    public synchronized void setMonitoring(boolean on) {
        if (on && monitoring++ == 0) {
            type = EngineUtils.networkType(context);
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!on && monitoring > 0 && --monitoring == 0) {
            context.unregisterReceiver(receiver);
        }
    }
}
