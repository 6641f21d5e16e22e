/*
 * Stands in for the engine's event handler and records each call as its name followed by the
 * arguments formatted by Arrays.deepToString. For example, onUserJoined(2) becomes "onUserJoined
 * [2]" and onJoinedChannel(200, null, null) becomes "onJoinedChannel [200, null, null]". Tests
 * wait for a call by idling the main looper until enough recorded calls start with a prefix.
 * Recording and reading share the object's lock, so engine threads and the test thread can both
 * use it.
 */
package com.netease.nrtc.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records each handler call as "name args". */
class Calls implements IRtcEventHandler {
    private final List<String> seen = new ArrayList<>();

    private synchronized void add(String name, Object... args) {
        // deepToString also expands array arguments, so onLocalRecordEnd(files, 0) is stored as
        // "onLocalRecordEnd [[a, b], 0]".
        seen.add(name + (args.length == 0 ? "" : " " + Arrays.deepToString(args)));
    }

    synchronized List<String> all() {
        // Returns a copy, so callers can read it while the engine keeps adding.
        return new ArrayList<>(seen);
    }

    /**
     * Matching is by prefix, so "onUserJoined [1" would also count "[12]"; tests close the bracket
     * to avoid that.
     */
    synchronized int count(String prefix) {
        int n = 0;
        for (String s : seen) {
            if (s.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The last call heard that starts so. */
    synchronized String last(String prefix) {
        // Keeps overwriting found, so the last matching call wins, or null if none matched.
        String found = null;
        for (String s : seen) {
            if (s.startsWith(prefix)) {
                found = s;
            }
        }
        return found;
    }

    /** Idles the main looper until the handler has heard a call starting so, times times. */
    void await(String prefix, int times) throws Exception {
        // Up to 800 rounds of 10 ms. The looper is idled before each check, since handler calls
        // posted to it run only then. The failure message lists everything heard.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (count(prefix) >= times) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + all());
    }

    void await(String prefix) throws Exception {
        // Waits for one matching call.
        await(prefix, 1);
    }

    @Override public void onJoinedChannel(int code, String videoFile, String audioFile) { add("onJoinedChannel", code, videoFile, audioFile); }
    @Override public void onLeaveChannel() { add("onLeaveChannel"); }
    @Override public void onCallEstablished() { add("onCallEstablished"); }
    @Override public void onUserJoined(long uid) { add("onUserJoined", uid); }
    @Override public void onUserLeave(long uid, int reason) { add("onUserLeave", uid, reason); }
    @Override public void onDisconnectServer() { add("onDisconnectServer"); }
    @Override public void onNetworkQuality(long uid, int quality) { add("onNetworkQuality", uid, quality); }
    @Override public void onProtocolIncompatible(int status) { add("onProtocolIncompatible", status); }
    @Override public void onConnectionTypeChanged(int type) { add("onConnectionTypeChanged", type); }
    @Override public void onDeviceEvent(long uid, int code, String desc) { add("onDeviceEvent", uid, code, desc); }
    @Override public void onError(int code) { add("onError", code); }
    @Override public void onFirstVideoFrameAvailable(long uid) { add("onFirstVideoFrameAvailable", uid); }
    @Override public void onVideoFpsReported(long uid, int fps) { add("onVideoFpsReported", uid); }
    @Override public void onUserMuteAudio(long uid, boolean muted) { add("onUserMuteAudio", uid, muted); }
    @Override public void onUserEnableVideo(long uid, boolean enabled) { add("onUserEnableVideo", uid, enabled); }
    @Override public void onCallModeChanged(long uid, int mode) { add("onCallModeChanged", uid, mode); }
    @Override public void onUserRecordStatusChange(long uid, boolean recording) { add("onUserRecordStatusChange", uid, recording); }
    @Override public void onLocalRecordEnd(String[] files, int reason) { add("onLocalRecordEnd", files, reason); }
    @Override public void onTakeSnapshotResult(long uid, boolean success, String file) { add("onTakeSnapshotResult", uid, success, file); }
}
