/*
 * Keeps the call's audio route in step with the call mode and the wired headset. start() claims
 * communication mode, listens for headset plug broadcasts and picks speaker or earpiece; stop()
 * undoes each of those steps. setSpeaker() is the single place that switches the speakerphone and
 * reports the resulting route to the Callback. The static switches and the capture format table
 * are shared by every instance, and start() reads the switches.
 */
package com.netease.nrtc.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;

import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.video2.core.CaptureFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the call's audio route through AudioManager: speaker, earpiece or wired headset, and the
 * proximity screen lock of an audio call. Also holds the audio effect switches and the capture
 * formats by encode resolution index.
 */
final class MediaDeviceManager {

    interface Callback {
        void onSpeakerStateChanged(boolean speakerOn);
    }

    /**
     * These static switches are not created here, so they must be assigned before start() reads
     * aecEnabled and aecPlatformPriority.
     */
    static AtomicBoolean aecEnabled;
    static AtomicBoolean nsEnabled;
    static AtomicBoolean agcEnabled;
    static AtomicBoolean aecPlatformPriority;
    static AtomicBoolean nsPlatformPriority;
    static AtomicBoolean agcPlatformPriority;
    static Map<Integer, CaptureFormat> videoResolutions;

    /** Whether the engine's own echo control (AECM) runs, and so follows the route. */
    boolean aecmModeEnabled;
    boolean bluetoothActive;
    boolean proximityEnabled;
    /** 1 audio, 2 video. */
    int rtcMode;
    /** The route last reported: "speaker", "headset" or "earpiece". */
    String lastAudioDevice;

    private final Context context;
    private final Callback callback;
    private final AudioManager audioManager;
    private PowerManager.WakeLock proximityLock;
    private boolean started;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The broadcast sends state 1 when a headset is plugged in; a missing extra counts as
            // 0, or unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            OrcTrace.info("MediaDeviceManager", "headset plugged -> " + plugged);
            // The speaker is used only in video mode with no headset and no Bluetooth SCO; in
            // audio mode an unplug moves the sound to the earpiece.
            setSpeaker(!plugged && rtcMode == 2 && !bluetoothActive);
        }
    };

    MediaDeviceManager(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static void initVideoResolutions() {
        // The table is built only once; later calls keep the existing map.
        if (videoResolutions != null) {
            return;
        }
        Map<Integer, CaptureFormat> table = new HashMap<>();
        // Row i becomes index i + 1, so index 1 is 176x144 with 15 as the third value, and index
        // 10 is 1280x720 with 25.
        int[][] formats = {{176, 144, 15}, {240, 180, 15}, {320, 240, 15}, {352, 288, 15}, {480, 360, 20},
                {640, 480, 20}, {800, 600, 20}, {960, 540, 25}, {960, 720, 25}, {1280, 720, 25}};
        for (int i = 0; i < formats.length; i++) {
            table.put(i + 1, new CaptureFormat(formats[i][0], formats[i][1], formats[i][2]));
        }
        // The field is assigned only after all ten entries are in place.
        videoResolutions = table;
    }

    /** Takes the audio route for the call: the speaker in video mode unless a headset is in. */
    void start() {
        // The flag makes repeated start() calls do nothing, which keeps the receiver from being
        // registered twice.
        if (started) {
            return;
        }
        started = true;
        // Communication mode is set before the speaker decision below, which changes the route
        // within that mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        bluetoothActive = audioManager.isBluetoothScoOn();
        // AECM runs only when AEC is enabled and the platform's own AEC does not take priority.
        aecmModeEnabled = aecEnabled.get() && !aecPlatformPriority.get();
        setSpeaker(rtcMode == 2 && !isHeadsetPlugged() && !bluetoothActive);
        // The proximity lock is used only for audio calls, and only when the option is on and the
        // app has the power lock permission.
        if (proximityEnabled && rtcMode == 1 && EngineUtils.hasPowerLockPermission(context)) {
            proximityLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "nrtc.voip.proximity");
            proximityLock.acquire();
        }
    }

    void stop() {
        if (!started) {
            return;
        }
        started = false;
        // This matches the registration in start(); the started guard keeps the register and
        // unregister calls paired.
        context.unregisterReceiver(headsetReceiver);
        if (proximityLock != null) {
            proximityLock.release();
            proximityLock = null;
        }
        // The speaker is switched off before the mode returns to normal.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    void setSpeaker(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        // When the speaker is off, the label comes from the current headset state.
        String device = on ? "speaker" : isHeadsetPlugged() ? "headset" : "earpiece";
        // The callback fires only when the label changes. Going from headset to earpiece fires it
        // with false, but a repeated speaker request does not fire it again.
        if (!device.equals(lastAudioDevice)) {
            lastAudioDevice = device;
            OrcTrace.info("MediaDeviceManager", "audio device -> " + device);
            callback.onSpeakerStateChanged(on);
        }
    }

    boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    boolean isHeadsetPlugged() {
        return audioManager.isWiredHeadsetOn();
    }
}
