package com.netease.nrtc.video2.core;

/**
 * What the video engine tells the call engine.
 */
public interface VideoEngineCallback {

    void sendVideo(byte[] data, int length, int frameType);

    /** A remote stream needs a key frame from its sender. */
    void requestKeyFrame(long uid);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);

    void onSnapshot(long uid, boolean success, String file);
}
