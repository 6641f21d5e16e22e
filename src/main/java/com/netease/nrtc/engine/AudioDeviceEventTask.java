package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * An audio device event, as a voice error code. Posted to the main thread.
 */
final class AudioDeviceEventTask implements Runnable {
    private final RtcEngineImpl engine;
    private final int event;
    private final String desc;

    AudioDeviceEventTask(RtcEngineImpl engine, int event, String desc) {
        this.engine = engine;
        this.event = event;
        this.desc = desc;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onDeviceEvent(0, RtcEngineImpl.toVoiceErrorCode(event), desc);
        }
    }
}
