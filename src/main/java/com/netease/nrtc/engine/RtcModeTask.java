package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A peer switched between audio and video mode. Posted to the main thread.
 */
final class RtcModeTask implements Runnable {
    private final RtcEngineImpl engine;
    private final int mode;
    private final long uid;

    RtcModeTask(RtcEngineImpl engine, int mode, long uid) {
        this.engine = engine;
        this.mode = mode;
        this.uid = uid;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onCallModeChanged(uid, mode);
        }
    }
}
