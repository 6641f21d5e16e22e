package com.netease.nrtc.util.network;

/**
 * Told when the device's network type changes.
 */
public interface NetworkObserver {

    void onConnectionTypeChanged(int type);
}
