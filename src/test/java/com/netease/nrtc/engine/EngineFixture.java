/*
 * Base class for the engine tests. Before each test it grants the app the permissions an engine
 * needs, takes a fresh channel number and clears the process-wide network monitor. Every engine
 * made through engine() is remembered, then left and disposed after the test. The helpers build a
 * join config for the current channel, put users 1 and 2 in a call and wait until each hears the
 * other, build parameter batches, and read private fields by reflection.
 */
package com.netease.nrtc.engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.util.network.NetworkMonitor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Engines made as an app makes them, each test in a channel of its own. */
abstract class EngineFixture {
    /**
     * Static and shared by every test class, so channel numbers never repeat within a run; the
     * first test gets 1001.
     */
    private static final AtomicLong CHANNELS = new AtomicLong(1000);

    Application app;
    long channel;
    private final List<RtcEngineImpl> engines = new ArrayList<>();

    @Before
    public void grantAndPickChannel() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        channel = CHANNELS.incrementAndGet();
        // The monitor is shared by the engines of a process; each test has an application of its own.
        NetworkMonitor.instance = null;
    }

    @After
    public void leaveAndDispose() {
        // Leaves and then disposes each engine. A RuntimeException is ignored because a test may
        // already have disposed the engine or left it half released.
        for (RtcEngineImpl engine : engines) {
            try {
                engine.leaveChannel();
                engine.dispose();
            } catch (RuntimeException ignored) {
                // already disposed by the test
            }
        }
    }

    File logDir() {
        // The engine writes its trace here, for example nrtc_engine.log.
        return new File(app.getFilesDir(), "nrtc");
    }

    RtcEngineImpl engine(Calls handler) {
        RtcEngineImpl engine = new RtcEngineImpl(app, handler, logDir().getPath());
        engines.add(engine);
        return engine;
    }

    RtcConfig config(long uid, int rtcType) {
        RtcConfig config = new RtcConfig();
        config.rtc_type = rtcType;
        config.user_id = uid;
        config.channel = channel;
        // An empty token passes the join check, whereas null is rejected.
        config.encrypt_token = "";
        // One group holding one server; an empty list is rejected as invalid turn.
        config.turn = Collections.singletonList(Collections.singletonList("turn.local"));
        return config;
    }

    /** A back camera 0 and a front camera 1. */
    static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Users 1 and 2 in a one-to-one call, once both have heard of the other. */
    RtcEngineImpl[] call(Calls a, Calls b, int rtcType) throws Exception {
        RtcEngineImpl ea = engine(a);
        RtcEngineImpl eb = engine(b);
        // The || short-circuits, so if user 1 fails to join, user 2 never tries.
        if (!ea.joinChannel(config(1, rtcType)) || !eb.joinChannel(config(2, rtcType))) {
            throw new AssertionError("join failed");
        }
        // Each side waits to hear the other's uid before the engines are returned.
        a.await("onUserJoined [2]");
        b.await("onUserJoined [1]");
        return new RtcEngineImpl[] {ea, eb};
    }

    static RtcParameters parameters(Object... keysAndValues) {
        RtcParameters parameters = new RtcParameters();
        // Reads the arguments as key, value pairs. A trailing key without a value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.setObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return parameters;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // A Class owner reads a static field of that class; any other owner reads a field of its
        // runtime class. getDeclaredField does not search superclasses, so an inherited field
        // throws NoSuchFieldException.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }
}
