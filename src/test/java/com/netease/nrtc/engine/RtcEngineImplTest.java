/*
 * Exercises RtcEngineImpl end to end under Robolectric, with two engines made through
 * EngineFixture sharing one channel per test. Calls handlers record every event, and tests wait on
 * them by prefix. The tests cover constructor and join-config checks, audio and video calls
 * between users 1 and 2, mutes, and parameter batches. They also cover multi-mode roles, mode
 * switching, local recording, snapshots, device and bitrate controls, dispose, and network and
 * sensor changes. Private engine state is read through field() where no public accessor exists.
 */
package com.netease.nrtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;

import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.engine.rawapi.RtcStatistic;
import com.netease.nrtc.video2.core.VideoEngine2;
import com.netease.nrtc.voice.VoiceEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineImplTest extends EngineFixture {

    /**
     * True only when the voice engine has a sender whose worker is running; an audience member has
     * no running sender.
     */
    private static boolean sending(RtcEngineImpl engine) throws Exception {
        VoiceEngine voice = field(engine, "voiceEngine");
        return voice.sender != null && voice.sender.worker.isRunning();
    }

    @Test
    public void createChecksItsArgumentsTracesAndLocksOnlyWithPermission() throws Exception {
        // Each row nulls one constructor argument and names it as the exception message does. A
        // non-null marker means the real app or a new handler is passed.
        String[][] cases = {{null, "h", "d", "context"}, {"c", null, "d", "callback"}, {"c", "h", null, "log dir"}};
        for (String[] c : cases) {
            try {
                new RtcEngineImpl(c[0] == null ? null : app, c[1] == null ? null : new Calls(), c[2]);
                fail();
            } catch (NullPointerException e) {
                assertEquals("create rtc engine error [" + c[3] + " is null]", e.getMessage());
            }
        }
        // With CAMERA and WAKE_LOCK denied, creation still succeeds but traces the missing camera
        // permission and takes no wake lock.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK);
        RtcEngineImpl engine = engine(new Calls());
        String trace = new String(Files.readAllBytes(new File(logDir(), "nrtc_engine.log").toPath()), "UTF-8");
        assertTrue(trace, trace.contains("SDK:ver:3.2.0.1011") && trace.contains("Host App->{[")
                && trace.contains("permission miss : android.permission.CAMERA"));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // Disposed here, before the next engine is made with WAKE_LOCK granted.
        engine.dispose();

        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        engine(new Calls());
        // With WAKE_LOCK granted, creating the engine takes a wake lock and holds it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void joinRejectsEachInvalidFieldThenJoinsOnce() throws Exception {
        Calls calls = new Calls();
        RtcEngineImpl engine = engine(calls);
        // Names as they appear in the exception message; "id" is the name used for user_id.
        String[] fields = {"rtc_type", "id", "turn", "channel", "user_type", "encrypt_token", "encrypt_type"};
        for (String name : fields) {
            // Each round breaks exactly one field of an otherwise valid config, for example
            // rtc_type 3, user_type 4 or encrypt_type 3.
            RtcConfig config = config(1, 1);
            switch (name) {
                case "rtc_type": config.rtc_type = 3; break;
                case "id": config.user_id = 0; break;
                case "turn": config.turn = Collections.emptyList(); break;
                case "channel": config.channel = 0; break;
                case "user_type": config.user_type = 4; break;
                case "encrypt_token": config.encrypt_token = null; break;
                default: config.encrypt_type = 3; break;
            }
            try {
                engine.joinChannel(config);
                fail(name);
            } catch (IllegalArgumentException e) {
                assertEquals("RtcConfig invalid [" + name + "]", e.getMessage());
            }
        }
        assertTrue(engine.joinChannel(config(1, 1)));
        // A second join while still in the channel returns false instead of throwing.
        assertFalse(engine.joinChannel(config(1, 1)));
        // The join reports code 200 with no file paths.
        calls.await("onJoinedChannel [200, null, null]");
    }

    @Test
    public void oneToOneCallCarriesAudioBothWays() throws Exception {
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl[] e = call(a, b, 1);
        a.await("onCallEstablished");
        b.await("onCallEstablished");
        // Lets audio flow for 300 ms so the traffic and voice counters are above zero.
        Thread.sleep(300);
        e[0].leaveChannel();
        // The peer hears uid 1 leave with reason 0, and the engine that left hears its own leave.
        b.await("onUserLeave [1, 0]");
        a.await("onLeaveChannel");
        e[1].leaveChannel();
        for (RtcEngineImpl engine : e) {
            RtcStatistic statistic = engine.getStatistic();
            assertTrue(statistic.toString(), statistic.trafficStat.RX > 0 && statistic.trafficStat.TX > 0
                    && statistic.voEStatTX.record > 0 && statistic.voEStatTX.receive > 0);
        }
        // The receive statistics are keyed by the peer's uid as a long, here 2L.
        assertTrue(e[0].getStatistic().voEStatRXMap.containsKey(2L));
    }

    @Test
    public void mutesReachThePeerAndRemoteMutesAreReported() throws Exception {
        addCameras();
        Calls a = new Calls();
        Calls b = new Calls();
        // rtcType 2 starts a video call, which needs the cameras added above.
        RtcEngineImpl[] e = call(a, b, 2);
        assertTrue(e[0].muteLocalAudioStream(true));
        assertTrue(e[0].localAudioStreamMuted());
        b.await("onUserMuteAudio [1, true]");
        // The peer first hears that video started, then hears it stop after the local video mute.
        b.await("onUserEnableVideo [1, true]");
        assertTrue(e[0].muteLocalVideoStream(true));
        b.await("onUserEnableVideo [1, false]");

        // Remote mutes are tracked per uid and separately for audio and video.
        e[1].muteRemoteAudioStream(1, true);
        assertTrue(e[1].remoteAudioStreamMuted(1));
        e[1].muteRemoteAudioStream(1, false);
        assertFalse(e[1].remoteAudioStreamMuted(1));
        assertFalse(e[1].remoteVideoStreamMuted(1));
        e[1].muteRemoteVideoStream(1, true);
        assertTrue(e[1].remoteVideoStreamMuted(1));
    }

    @Test
    public void parametersReadBackAndARunningEngineRejectsAMixedBatch() throws Exception {
        RtcEngineImpl engine = engine(new Calls());
        RtcParameters defaults = engine.getParameters(null);
        // A null query returns every default: 21 keys, none of them the maximum video bitrate.
        assertEquals(21, defaults.keys().size());
        assertFalse(defaults.keys().contains("key_video_max_bitrate"));

        engine.setParameters(parameters("key_video_quality", 3, "key_audio_call_proximity", false));
        // Keys asked with null values come back holding the stored values.
        RtcParameters read = engine.getParameters(parameters("key_video_quality", null,
                "key_audio_call_proximity", null));
        assertEquals(3, read.getObject("key_video_quality"));
        assertEquals(false, read.getObject("key_audio_call_proximity"));

        assertTrue(engine.joinChannel(config(1, 1)));
        try {
            // Once joined, the whole batch is rejected. The crop flag therefore keeps its default
            // true and quality keeps its 3, although crop alone is accepted afterwards.
            engine.setParameters(parameters("key_video_crop_before_send", false, "key_video_quality", 1));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        RtcParameters crop = parameters("key_video_crop_before_send", null, "key_video_quality", null);
        assertEquals(true, engine.getParameters(crop).getObject("key_video_crop_before_send"));
        assertEquals(3, engine.getParameters(crop).getObject("key_video_quality"));
        engine.setParameters(parameters("key_video_crop_before_send", false));
        assertEquals(false, engine.getParameters(crop).getObject("key_video_crop_before_send"));
    }

    @Test
    public void multiModeSetsUpLocallyAndTheAudienceDoesNotSend() throws Exception {
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl ea = engine(a);
        RtcEngineImpl eb = engine(b);
        // Role 0 sends and role 1 is audience; both are set before joining.
        ea.setParameters(parameters("key_session_multi_mode", true, "key_session_multi_mode_user_role", 0));
        eb.setParameters(parameters("key_session_multi_mode", true, "key_session_multi_mode_user_role", 1));
        assertTrue(ea.joinChannel(config(1, 1)));
        assertTrue(eb.joinChannel(config(2, 1)));
        b.await("onJoinedChannel [200");
        b.await("onCallEstablished");
        a.await("onUserJoined [2]");
        b.await("onUserJoined [1]");
        assertTrue(sending(ea));
        assertFalse(sending(eb));
        // The audience cannot mute, record or switch to video; each call returns false.
        assertFalse(eb.muteLocalAudioStream(true));
        assertFalse(eb.startLocalRecording());
        assertFalse(eb.switchToVideoMode());

        // setRole toggles the sender: 0 starts it and 1 stops it again.
        assertTrue(eb.setRole(0));
        assertTrue(sending(eb));
        assertTrue(eb.setRole(1));
        assertFalse(sending(eb));
    }

    @Test
    public void switchingModesStartsAndStopsVideoAndThePeerHearsIt() throws Exception {
        addCameras();
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl[] e = call(a, b, 1);
        assertTrue(e[0].switchToVideoMode());
        VideoEngine2 video = field(e[0], "videoEngine");
        // After switching, the engine receives video from the peer, uid 2, but never from itself.
        assertTrue(video.remoteVideo.isReceiving(2));
        assertFalse(video.remoteVideo.isReceiving(1));
        b.await("onCallModeChanged [1, 2]");
        assertTrue(e[1].switchToVideoMode());
        a.await("onCallModeChanged [2, 2]");
        // First frames arrive both ways only once both sides are in video mode.
        b.await("onFirstVideoFrameAvailable [1]");
        a.await("onFirstVideoFrameAvailable [2]");

        assertTrue(e[0].switchToAudioMode());
        b.await("onCallModeChanged [1, 1]");
        assertEquals(1, e[0].getRtcMode());
        // Switching back to audio reports mode 1 and stops the local video.
        assertFalse(video.localVideo.isStarted());
    }

    @Test
    public void theNextCallHoldsNoneOfTheLeftCallsUsers() throws Exception {
        addCameras();
        Calls a = new Calls();
        RtcEngineImpl[] e = call(a, new Calls(), 1);
        e[0].leaveChannel();
        e[1].leaveChannel();
        // Negating the channel gives a number the counter never hands out, so the new call is in a
        // fresh channel.
        channel = -channel;
        Calls c = new Calls();
        assertTrue(e[0].joinChannel(config(1, 1)));
        assertTrue(engine(c).joinChannel(config(3, 1)));
        a.await("onUserJoined [3]");
        c.await("onUserJoined [1]");
        assertTrue(e[0].switchToVideoMode());
        VideoEngine2 video = field(e[0], "videoEngine");
        assertTrue(video.remoteVideo.isReceiving(3));
        // The rejoined engine receives video from the new user 3 but not from user 2 of the call
        // it left.
        assertFalse(video.remoteVideo.isReceiving(2));
    }

    @Test
    public void localRecordingWritesADatedFolderAndThePeerHearsTheState() throws Exception {
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl[] e = call(a, b, 1);
        // At call start the peer already hears that recording is off.
        b.await("onUserRecordStatusChange [1, false]");
        assertTrue(e[0].startLocalRecording());
        b.await("onUserRecordStatusChange [1, true]");
        Thread.sleep(200);
        e[0].stopLocalRecording();
        assertFalse(e[0].isLocalRecording());
        a.await("onLocalRecordEnd");
        // The second "false" is the one sent when recording stops.
        b.await("onUserRecordStatusChange [1, false]", 2);

        String end = a.last("onLocalRecordEnd");
        // Pulls the folder out of the file list, for example
        // "[[/x/record/20240304050607/audio.raw, ...], 0]" gives "/x/record/20240304050607".
        String folder = end.replaceAll(".*\\[\\[(.*)/audio\\.raw.*", "$1");
        // The folder name is 14 digits under record, the list also holds video.raw, and the end
        // reason is 0.
        assertTrue(end, folder.matches(".*/record/\\d{14}") && end.contains(folder + "/video.raw")
                && end.endsWith(", 0]"));
        assertTrue(new File(folder, "audio.raw").length() > 0);
    }

    @Test
    public void snapshotsOfTheLocalAndARemoteUserAreWritten() throws Exception {
        addCameras();
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl[] e = call(a, b, 2);
        // Waits for the remote frame, so a snapshot of uid 2 has something to capture.
        a.await("onFirstVideoFrameAvailable [2]");
        assertTrue(e[0].takeSnapshot(1));
        assertTrue(e[0].takeSnapshot(2));
        a.await("onTakeSnapshotResult [1, true, ");
        a.await("onTakeSnapshotResult [2, true, ");
        for (String uid : new String[] {"1", "2"}) {
            String result = a.last("onTakeSnapshotResult [" + uid);
            // The path runs from after ", " to before the closing bracket, so "[2, true, /a/b]"
            // gives "/a/b".
            File file = new File(result.substring(result.indexOf(", /") + 2, result.length() - 1));
            assertTrue(result, file.length() > 0);
        }
    }

    @Test
    public void devicesRendersBitratesAndCommands() throws Exception {
        addCameras();
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl[] e = call(a, b, 2);
        e[0].setSpeaker(false);
        assertFalse(e[0].speakerEnabled());
        e[0].setSpeaker(true);
        assertTrue(e[0].speakerEnabled());

        assertTrue(e[0].hasMultipleCameras());
        boolean front = e[0].frontCameraIsUsing();
        e[0].switchCamera();
        // switchCamera flips the front-camera flag whichever camera was in use.
        assertEquals(!front, e[0].frontCameraIsUsing());

        SurfaceView one = e[0].getSurfaceRender(1);
        SurfaceView two = e[0].getSurfaceRender(2);
        assertNotNull(one);
        // switchRender swaps the views of uids 1 and 2.
        e[0].switchRender(1, 2);
        assertSame(two, e[0].getSurfaceRender(1));
        assertSame(one, e[0].getSurfaceRender(2));

        // A return of 0 means the bitrate was accepted.
        assertEquals(0, e[0].setVoiceBitrate(32000));
        assertEquals(0, e[0].setVideoBitrate(500000));
        // One step up and then one step down return sizes 20 apart.
        int larger = e[0].adjustVoicePacketSize(1);
        assertEquals(larger - 20, e[0].adjustVoicePacketSize(-1));

        // A raw sync notice sent to uid 2 makes the peer report uid 1 as muted, although the audio
        // mute was never called.
        e[0].sendCommand("{\"nrtc_notify\":\"SYNC_AUDIO_MUTE\",\"audio_muted\":true,\"video_started\":true,"
                + "\"rtc_mode\":2,\"recording\":false}", 2);
        b.await("onUserMuteAudio [1, true]");
    }

    @Test
    public void disposeInAChannelReleasesThenThrows() throws Exception {
        Calls a = new Calls();
        Calls b = new Calls();
        RtcEngineImpl[] e = call(a, b, 1);
        try {
            // dispose while still in the channel releases everything and then throws. The peer
            // sees uid 1 leave, and the engine's fields are cleared.
            e[0].dispose();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("need leave channel before dispose", expected.getMessage());
        }
        b.await("onUserLeave [1, 0]");
        assertNull(field(e[0], "voiceEngine"));
        assertNull(field(e[0], "eventHandler"));
    }

    @Test
    public void networkTypeAndOrientationChangesReachTheEngine() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        Calls calls = new Calls();
        RtcEngineImpl engine = engine(calls);
        // Sets a fixed 180-degree offset, which the orientation check below relies on.
        engine.setParameters(parameters("key_device_rotation_fixed_offset", 180));
        assertTrue(engine.joinChannel(config(1, 1)));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, and the connectivity broadcast then reports
        // connection type 10.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        calls.await("onConnectionTypeChanged [10]");

        // A reading along x gives rotation 1, 270 degrees; moved by 180 modulo 360, that gives the
        // asserted 90.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {9.8f, 0f, 0f}).build());
        // Rotation 1 is 270 degrees, turned by the 180 degree offset.
        assertEquals(90, engine.orientation);
    }
}
