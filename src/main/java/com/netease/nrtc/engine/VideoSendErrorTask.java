package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * Video sending could not start (video code 4). Posted to the main thread.
 */
final class VideoSendErrorTask implements Runnable {
    private final RtcEngineImpl engine;

    VideoSendErrorTask(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onError(RtcEngineImpl.toVideoErrorCode(4));
        }
    }
}
