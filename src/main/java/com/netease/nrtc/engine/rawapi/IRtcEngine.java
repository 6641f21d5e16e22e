/*
 * Defines the call engine's public contract. It has fixed build description strings, which a
 * subclass may override, and abstract operations for joining and leaving a channel, parameters,
 * statistics, role and mode, muting, routing, recording, snapshots, camera and render control, and
 * bitrate.
 */
package com.netease.nrtc.engine.rawapi;

import android.view.SurfaceView;

/**
 * The call engine's API. RtcEngineImpl is its implementation: new RtcEngineImpl(context,
 * handler, logDir).
 */
public abstract class IRtcEngine {

    /**
     * Each build description method returns a constant string.
     */
    public String versionName() {
        return "3.2.0";
    }

    public int versionCode() {
        return 1011;
    }

    public String buildRevision() {
        return "0";
    }

    public String buildBranch() {
        return "master";
    }

    public String buildDate() {
        return "2026-12-17";
    }

    public String serverEnv() {
        return "rel";
    }

    public String buildHost() {
        return "local";
    }

    public String buildType() {
        return "release";
    }

    /**
     * The RtcConfig supplies the call type, user, channel, servers and optional tuning for the
     * join.
     */
    public abstract boolean joinChannel(RtcConfig config);

    public abstract void leaveChannel();

    public abstract void dispose();

    /**
     * The argument names the keys to look up.
     */
    public abstract RtcParameters getParameters(RtcParameters keys);

    /**
     * Keys that RtcParameters.supportRuntime accepts are applied to a running engine at once; the
     * other keys wait for the next join.
     */
    public abstract void setParameters(RtcParameters parameters);

    public abstract RtcStatistic getStatistic();

    public abstract int getRole();

    public abstract boolean setRole(int role);

    public abstract int getRtcMode();

    public abstract boolean switchToAudioMode();

    public abstract boolean switchToVideoMode();

    public abstract boolean muteLocalAudioStream(boolean mute);

    public abstract boolean localAudioStreamMuted();

    public abstract boolean muteLocalVideoStream(boolean mute);

    public abstract boolean localVideoStreamMuted();

    public abstract void muteRemoteAudioStream(long uid, boolean mute);

    public abstract boolean remoteAudioStreamMuted(long uid);

    public abstract boolean muteRemoteVideoStream(long uid, boolean mute);

    public abstract boolean remoteVideoStreamMuted(long uid);

    public abstract void setSpeaker(boolean on);

    public abstract boolean speakerEnabled();

    public abstract boolean startLocalRecording();

    public abstract void stopLocalRecording();

    public abstract boolean isLocalRecording();

    public abstract boolean takeSnapshot(long uid);

    public abstract void switchCamera();

    public abstract boolean hasMultipleCameras();

    public abstract boolean frontCameraIsUsing();

    /**
     * Takes two user ids whose renders are exchanged.
     */
    public abstract void switchRender(long uid1, long uid2);

    public abstract SurfaceView getSurfaceRender(long uid);

    public abstract int setVoiceBitrate(int bitrate);

    public abstract int setVideoBitrate(int bitrate);

    /**
     * The direction argument selects which way the voice packet size is adjusted.
     */
    public abstract int adjustVoicePacketSize(int direction);
}
