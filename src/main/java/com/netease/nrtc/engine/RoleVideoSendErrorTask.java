package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * Video sending could not start on a role change (video code 5). Posted to the main thread.
 */
final class RoleVideoSendErrorTask implements Runnable {
    private final RtcEngineImpl engine;

    RoleVideoSendErrorTask(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onError(RtcEngineImpl.toVideoErrorCode(5));
        }
    }
}
