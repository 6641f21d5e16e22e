/*
 * A Runnable that reports a peer's video turning on or off to the engine's event handler. The
 * handler is read when the task runs, and the event is dropped when no handler is set.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A peer's camera went on or off. Posted to the main thread.
 */
final class CameraStatusTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;
    private final boolean enabled;

    CameraStatusTask(RtcEngineImpl engine, long uid, boolean enabled) {
        this.engine = engine;
        this.uid = uid;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onUserEnableVideo(uid, enabled);
        }
    }
}
