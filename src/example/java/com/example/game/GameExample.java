/*
 * Holds two Robolectric runs that only print what happens and assert nothing. slotGame starts a
 * local SlotServer, builds GameActivity with GameApp as its Application, pumps the main looper so
 * the SDK's posted callbacks are delivered, and then prints the SDK's log lines. oneToOneCall
 * grants the permissions the engine checks and registers a front camera. It then puts two engines
 * in one channel and walks them through mute, video, recording, snapshot and audio before leaving
 * and printing each one's statistics.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.netease.nrtc.engine.RtcEngineImpl;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import slotserver.SlotServer;

/** Runs the example game under Robolectric against the slot server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class GameExample {

    @Test
    public void slotGame() throws Exception {
        // The server starts before the activity is built, because the activity's onCreate already
        // calls init, login and pay; the finally block stops the server even if the loop throws.
        SlotServer server = new SlotServer().start();
        try {
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Runs up to 200 rounds of about 50 ms, roughly 10 s, and ends early once the activity
            // is finishing; each idle runs what was posted to the main looper, such as the results
            // that SlotMgr's handlers deliver.
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("activity finished: " + activity.isFinishing());
        } finally {
            server.stop();
        }
        // Robolectric's ShadowLog keeps the lines that SLog writes under its tag SlotSdk.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SlotSdk")) {
            System.out.println("SLog: " + item.msg);
        }
    }

    /** A handler that prints each call it gets. */
    private static IRtcEventHandler printer(final String who) {
        return (IRtcEventHandler) Proxy.newProxyInstance(GameExample.class.getClassLoader(),
                new Class<?>[] {IRtcEventHandler.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        System.out.println(who + ": " + method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                        return null;
                    }
                });
    }

    /**
     * Both engines get the same settings except the user id, so config(1) and config(2) join the
     * same channel.
     */
    private static RtcConfig config(long uid) {
        RtcConfig config = new RtcConfig();
        config.rtc_type = 1;
        config.user_id = uid;
        config.channel = 42;
        config.encrypt_token = "";
        config.turn = Collections.singletonList(Collections.singletonList("turn.local"));
        return config;
    }

    /** Lets the call run: the main thread's posted events are delivered meanwhile. */
    private static void run(int ms) throws InterruptedException {
        // Runs ms / 50 rounds, rounded down: run(300) does 6, run(2500) does 50, and anything
        // under 50 ms does none.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void oneToOneCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These are EngineUtils' call permissions plus WRITE_EXTERNAL_STORAGE, which its
        // hasRecordPermission checks before local recording.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing, so EngineUtils.cameraId with the front facing has
        // a camera to find.
        ShadowCamera.addCameraInfo(0, front);
        String logDir = app.getFilesDir() + "/nrtc";
        RtcEngineImpl alice = new RtcEngineImpl(app, printer("alice"), logDir);
        RtcEngineImpl bob = new RtcEngineImpl(app, printer("bob"), logDir);
        alice.joinChannel(config(1));
        bob.joinChannel(config(2));
        run(1000);
        alice.muteLocalAudioStream(true);
        run(300);
        alice.muteLocalAudioStream(false);
        run(300);
        alice.switchToVideoMode();
        bob.switchToVideoMode();
        run(2500);
        alice.startLocalRecording();
        run(500);
        alice.takeSnapshot(2);
        run(500);
        alice.stopLocalRecording();
        alice.switchToAudioMode();
        bob.switchToAudioMode();
        run(300);
        alice.leaveChannel();
        bob.leaveChannel();
        run(300);
        System.out.println("alice: " + alice.getStatistic());
        System.out.println("bob: " + bob.getStatistic());
        alice.dispose();
        bob.dispose();
    }
}
