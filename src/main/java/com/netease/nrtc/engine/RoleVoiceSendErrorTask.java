package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * Audio sending could not start on a role change (voice code 21). Posted to the main thread.
 */
final class RoleVoiceSendErrorTask implements Runnable {
    private final RtcEngineImpl engine;

    RoleVoiceSendErrorTask(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onError(RtcEngineImpl.toVoiceErrorCode(21));
        }
    }
}
