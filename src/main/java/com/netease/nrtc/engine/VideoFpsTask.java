/*
 * Reports a remote stream's measured frame rate for one user to the app handler, and drops the
 * report when no handler is set.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A remote stream's frame rate. Posted to the main thread.
 */
final class VideoFpsTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;
    private final int fps;

    VideoFpsTask(RtcEngineImpl engine, long uid, int fps) {
        this.engine = engine;
        this.uid = uid;
        this.fps = fps;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            // The uid and fps values were fixed when the task was built, so the report carries the
            // rate measured at that moment.
            handler.onVideoFpsReported(uid, fps);
        }
    }
}
