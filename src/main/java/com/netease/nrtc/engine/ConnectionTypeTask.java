/*
 * A Runnable that passes a new network type to the engine's event handler, read when the task
 * runs; when no handler is set, the change is dropped.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * The device's network type changed. Posted to the main thread.
 */
final class ConnectionTypeTask implements Runnable {
    private final RtcEngineImpl engine;
    private final int type;

    ConnectionTypeTask(RtcEngineImpl engine, int type) {
        this.engine = engine;
        this.type = type;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onConnectionTypeChanged(type);
        }
    }
}
