package com.netease.nrtc.engine.rawapi;

/**
 * What the engine tells the app; the engine calls it on the main thread except where a network
 * event arrives.
 */
public interface IRtcEventHandler {

    void onJoinedChannel(int code, String videoFile, String audioFile);

    void onLeaveChannel();

    void onCallEstablished();

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onDisconnectServer();

    void onNetworkQuality(long uid, int quality);

    void onProtocolIncompatible(int status);

    void onConnectionTypeChanged(int type);

    /** An audio or video device error, as a code of toVoiceErrorCode or toVideoErrorCode. */
    void onDeviceEvent(long uid, int code, String desc);

    /** Sending could not start, as a code of toVoiceErrorCode or toVideoErrorCode. */
    void onError(int code);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);

    void onUserMuteAudio(long uid, boolean muted);

    void onUserEnableVideo(long uid, boolean enabled);

    void onCallModeChanged(long uid, int mode);

    void onUserRecordStatusChange(long uid, boolean recording);

    /** Reason 0: stopped by the app, 1: stopped on a write failure. */
    void onLocalRecordEnd(String[] files, int reason);

    void onTakeSnapshotResult(long uid, boolean success, String file);
}
