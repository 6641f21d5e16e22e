/*
 * Every channel and mute call takes a reference on nativeEngine, calls into it only if the
 * reference was granted, and releases it either way. Sender's loop runs on its Worker thread,
 * reading frames from nativeEngine and passing each one to the VoiceEventListener and, while one
 * is set, to the recorder. A negative frame length ends the loop and is reported to the
 * RtcEngineCallback as device event 2.
 */
package com.netease.nrtc.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.nrtc.engine.RtcEngineCallback;
import com.netease.nrtc.rec.LocalRecorder;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.Worker;

/**
 * The voice engine: keeps the remote users' channels through its native engine and runs the
 * Sender, whose worker hands the encoded audio to sendAudio.
 */
public class VoiceEngine {

    /** The audio device settings that the native engine is opened with. */
    public static final class DeviceConfig {
        public int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        public int audioMode = AudioManager.MODE_IN_COMMUNICATION;
        public int streamType = AudioManager.STREAM_VOICE_CALL;
    }

    /** Pulls the native engine's encoded frames and hands them on while its worker runs. */
    public final class Sender implements Runnable {
        /**
         * Runs this Sender; because run checks worker.current, a stop or a restart of the worker
         * ends the old loop.
         */
        public final Worker worker = new Worker("voe-sender", this);
        /**
         * Reused for every frame, so the listener and the recorder receive the same array, which
         * the next frame overwrites.
         */
        private final byte[] buffer = new byte[2048];
        private int sequence;

        public void prepare() {
            // Restarts numbering at 0; the loop adds one per frame it passes on.
            sequence = 0;
        }

        @Override
        public void run() {
            // Once stop clears the worker's thread this check fails, so the loop ends even when
            // nextFrame has returned normally.
            while (worker.current()) {
                int length;
                try {
                    length = nativeEngine.nextFrame(buffer);
                } catch (InterruptedException e) {
                    // Worker.stop interrupts the thread, which wakes a blocked nextFrame and ends
                    // the loop.
                    break;
                }
                if (length < 0) {
                    deviceCallback.onAudioDeviceEvent(2, "audio record stopped");
                    break;
                }
                if (length == 0) {
                    // A length of 0 means no frame this time, and the loop polls again.
                    continue;
                }
                listener.sendAudio(buffer, length, sequence++);
                // The volatile field is read once, so a recorder cleared by another thread between
                // the check and the call is never called as null.
                LocalRecorder rec = recorder;
                if (rec != null) {
                    rec.writeAudio(buffer, length);
                }
            }
        }
    }

    public final VoiceEngineNative nativeEngine = new VoiceEngineNative();
    public final DeviceConfig deviceConfig = new DeviceConfig();
    public Sender sender;
    /** Gets a copy of each sent frame while it records. */
    public volatile LocalRecorder recorder;
    private final VoiceEventListener listener;
    private final RtcEngineCallback deviceCallback;

    public VoiceEngine(Context context, VoiceEventListener listener, RtcEngineCallback deviceCallback) {
        this.listener = listener;
        this.deviceCallback = deviceCallback;
    }

    public void createChannel(long uid) {
        if (nativeEngine.acquireRef(false)) {
            nativeEngine.createChannel(uid);
        }
        nativeEngine.releaseRef();
    }

    public void deleteChannel(long uid) {
        if (nativeEngine.acquireRef(false)) {
            nativeEngine.deleteChannel(uid);
        }
        nativeEngine.releaseRef();
    }

    public void startReceiving(long uid) {
        if (nativeEngine.acquireRef(false)) {
            nativeEngine.setReceiving(uid, true);
        }
        nativeEngine.releaseRef();
    }

    public void stopReceiving(long uid) {
        if (nativeEngine.acquireRef(false)) {
            nativeEngine.setReceiving(uid, false);
        }
        nativeEngine.releaseRef();
    }

    public void stopPlayout(long uid) {
        if (nativeEngine.acquireRef(false)) {
            nativeEngine.stopPlayoutOnChannel(uid);
        }
        nativeEngine.releaseRef();
    }

    public void setMute(boolean mute) {
        OrcTrace.info("VoiceEngine-Java", "setMute " + mute);
        if (nativeEngine.acquireRef(false)) {
            nativeEngine.setMute(mute);
        }
        nativeEngine.releaseRef();
    }
}
