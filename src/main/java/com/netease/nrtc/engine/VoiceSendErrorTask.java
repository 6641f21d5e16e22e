package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * Audio sending could not start when the call was set up (voice code 20). Posted to the main thread.
 */
final class VoiceSendErrorTask implements Runnable {
    private final RtcEngineImpl engine;

    VoiceSendErrorTask(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onError(RtcEngineImpl.toVoiceErrorCode(20));
        }
    }
}
