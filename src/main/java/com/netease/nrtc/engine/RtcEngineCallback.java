package com.netease.nrtc.engine;

/**
 * The device events that the voice and video engines report to the call engine.
 */
public interface RtcEngineCallback {

    void onAudioDeviceEvent(int event, String desc);

    void onVideoDeviceEvent(long uid, int event, String desc);
}
