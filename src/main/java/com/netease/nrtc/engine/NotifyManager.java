/*
 * Sends the local state to peers and turns their replies into callbacks. sendNotify() encodes the
 * NotifyType with all four local state fields as one JSON string and sends it to each uid through
 * Callback.sendCommand. handleNotify() parses the same shape back. Each sync type fires its own
 * callback, and SYNC_ALL_STATUS compares the new state with the peer's stored one. Nothing is sent
 * or handled between stop() and start(), and stop() forgets every peer.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.trace.OrcTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The call's notify channel: turns a NotifyType and the local state into a command sent to each
 * listed user, and a received command back into the engine's callbacks. It keeps each peer's last
 * known state, so that a full status sync reports only what changed, until the user is removed.
 */
final class NotifyManager {

    enum NotifyType {
        SYNC_ALL_STATUS, SYNC_AUDIO_MUTE, SYNC_VIDEO_CAMERA, SYNC_MODE, SYNC_RECORD, REQ_VIDEO_KEY_FRAME
    }

    interface Callback {
        void sendCommand(String command, long uid);

        void onMuteStatusChange(long uid, boolean muted);

        void onCameraStatusChange(long uid, boolean enabled);

        void onRtcModeChange(long uid, int mode);

        void onRecordStatusChange(long uid, boolean recording);

        void onRequestKeyFrame(long uid);
    }

    /**
     * This type holds the local state being sent and also each peer's last received state.
     */
    static final class LocalState {
        final boolean audioMuted;
        final boolean videoStarted;
        final int rtcMode;
        final boolean recording;

        LocalState(boolean audioMuted, boolean videoStarted, int rtcMode, boolean recording) {
            this.audioMuted = audioMuted;
            this.videoStarted = videoStarted;
            this.rtcMode = rtcMode;
            this.recording = recording;
        }
    }

    private final Callback callback;
    /**
     * The map holds each peer's last synced state, keyed by uid. It is filled by handleNotify()
     * and emptied by removeUser() and stop().
     */
    private final Map<Long, LocalState> peers = new ConcurrentHashMap<>();
    /**
     * The flag is volatile because start() and stop() may run on a different thread from
     * sendNotify() and handleNotify().
     */
    private volatile boolean started;

    NotifyManager(Callback callback) {
        this.callback = callback;
    }

    void start() {
        started = true;
    }

    void stop() {
        started = false;
        // Clearing the map means the first SYNC_ALL_STATUS after a restart reports all four fields
        // again.
        peers.clear();
    }

    void removeUser(long uid) {
        peers.remove(uid);
    }

    void sendNotify(NotifyType type, LocalState state, List<Long> users) {
        if (!started) {
            return;
        }
        String command;
        try {
            // Every type carries the full state. A SYNC_AUDIO_MUTE, for example, still includes
            // video_started, rtc_mode and recording.
            command = new JSONObject().put("nrtc_notify", type.name()).put("audio_muted", state.audioMuted)
                    .put("video_started", state.videoStarted).put("rtc_mode", state.rtcMode)
                    .put("recording", state.recording).toString();
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so callers need no checked handler.
            throw new IllegalStateException(e);
        }
        // The same command string goes to each uid in the list; an empty list sends nothing.
        for (Long uid : users) {
            callback.sendCommand(command, uid);
        }
    }

    /** Commands that are not notifications are left alone. */
    void handleNotify(String command, long uid) {
        if (!started) {
            return;
        }
        NotifyType type;
        LocalState state;
        try {
            JSONObject json = new JSONObject(command);
            // An unknown type name makes valueOf throw IllegalArgumentException, which is caught
            // below.
            type = NotifyType.valueOf(json.getString("nrtc_notify"));
            // All four fields are required. If any is missing, a JSONException is thrown and the
            // command is ignored.
            state = new LocalState(json.getBoolean("audio_muted"), json.getBoolean("video_started"),
                    json.getInt("rtc_mode"), json.getBoolean("recording"));
        } catch (JSONException | IllegalArgumentException e) {
            OrcTrace.info("NotifyManager", "not a notify from " + uid);
            return;
        }
        // The stored state is read before the put below, so SYNC_ALL_STATUS compares the new state
        // with the previous one.
        LocalState last = peers.get(uid);
        // A key frame request does not replace the peer's stored state.
        if (type != NotifyType.REQ_VIDEO_KEY_FRAME) {
            peers.put(uid, state);
        }
        switch (type) {
            case REQ_VIDEO_KEY_FRAME:
                callback.onRequestKeyFrame(uid);
                break;
            case SYNC_AUDIO_MUTE:
                callback.onMuteStatusChange(uid, state.audioMuted);
                break;
            case SYNC_VIDEO_CAMERA:
                callback.onCameraStatusChange(uid, state.videoStarted);
                break;
            case SYNC_MODE:
                callback.onRtcModeChange(uid, state.rtcMode);
                break;
            case SYNC_RECORD:
                callback.onRecordStatusChange(uid, state.recording);
                break;
            // A first sync from a peer fires all four callbacks. If only audio_muted changes from
            // false to true, only onMuteStatusChange(uid, true) fires.
            case SYNC_ALL_STATUS:
                if (last == null || last.audioMuted != state.audioMuted) {
                    callback.onMuteStatusChange(uid, state.audioMuted);
                }
                if (last == null || last.videoStarted != state.videoStarted) {
                    callback.onCameraStatusChange(uid, state.videoStarted);
                }
                if (last == null || last.rtcMode != state.rtcMode) {
                    callback.onRtcModeChange(uid, state.rtcMode);
                }
                if (last == null || last.recording != state.recording) {
                    callback.onRecordStatusChange(uid, state.recording);
                }
                break;
            default:
                break;
        }
    }
}
