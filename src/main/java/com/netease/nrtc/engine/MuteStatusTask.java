package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A peer muted or unmuted its audio. Posted to the main thread.
 */
final class MuteStatusTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;
    private final boolean muted;

    MuteStatusTask(RtcEngineImpl engine, long uid, boolean muted) {
        this.engine = engine;
        this.uid = uid;
        this.muted = muted;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onUserMuteAudio(uid, muted);
        }
    }
}
