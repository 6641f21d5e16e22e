package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A remote user's first video frame arrived. Posted to the main thread.
 */
final class FirstVideoFrameTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;

    FirstVideoFrameTask(RtcEngineImpl engine, long uid) {
        this.engine = engine;
        this.uid = uid;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onFirstVideoFrameAvailable(uid);
        }
    }
}
