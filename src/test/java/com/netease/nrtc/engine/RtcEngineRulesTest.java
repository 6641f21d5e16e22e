/*
 * Checks engine rules under Robolectric: error-code tables, the net_config built from an
 * RtcConfig, the send codec picked when a call is set up, the encode resolution per device level,
 * NotifyManager's status sync, QosConfig bitrate ranges and OrcTrace level filtering. Engines and
 * configs come from the inherited engine(...) and config(...) helpers, and private members are
 * reached by reflection through field(...) or getDeclaredMethod. Tests that change process-wide
 * state, the static DeviceLevel.level and the QosConfig singleton, restore it in a finally block
 * so later tests start from defaults.
 */
package com.netease.nrtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.net_config;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.DeviceLevel;
import com.netease.nrtc.util.config.BitrateRange;
import com.netease.nrtc.util.config.QosConfig;
import com.netease.nrtc.voice.VoiceEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineRulesTest extends EngineFixture {

    @Test
    public void errorCodeMaps() {
        // Pairs of internal code and expected result: 1 to 5 become 1000 plus the code, 10 and 11
        // become 1100 plus it, 20 to 23 become 2000 plus it, and the gaps 6 and 12 give 0, so an
        // unmapped code yields 0.
        int[][] voice = {{1, 1001}, {5, 1005}, {10, 1110}, {11, 1111}, {20, 2020}, {23, 2023}, {6, 0}, {12, 0}};
        for (int[] c : voice) {
            assertEquals(c[1], RtcEngineImpl.toVoiceErrorCode(c[0]));
        }
        // Video codes 1 to 5 become 3000 plus the code; 0 and 6 are outside that range and give 0.
        int[][] video = {{1, 3001}, {5, 3005}, {0, 0}, {6, 0}};
        for (int[] c : video) {
            assertEquals(c[1], RtcEngineImpl.toVideoErrorCode(c[0]));
        }
    }

    /**
     * Sets the config field directly and invokes the private buildNetConfig, so the mapping is
     * checked without joining a channel; setAccessible is required because the method is not
     * public.
     */
    private static net_config netConfig(RtcEngineImpl engine, RtcConfig config) throws Exception {
        engine.config = config;
        Method build = RtcEngineImpl.class.getDeclaredMethod("buildNetConfig");
        build.setAccessible(true);
        return (net_config) build.invoke(engine);
    }

    @Test
    public void netConfigJoinsProxiesAndTurnGroups() throws Exception {
        RtcEngineImpl engine = engine(new Calls());
        RtcConfig config = config(5, 1);
        // Empty entries are dropped and the rest joined with commas, giving "p1,p2"; checkproxy is
        // 1 because at least one proxy remains.
        config.proxy = Arrays.asList("p1", "", "p2");
        // Entries inside a turn group are comma-joined after dropping empties, and groups are
        // joined with '#', so the empty middle group leaves two separators: "t1,t2" + "#" + "" +
        // "#" + "t3".
        config.turn = Arrays.asList(Arrays.asList("t1", "", "t2"), Collections.<String>emptyList(),
                Collections.singletonList("t3"));
        config.net_optional_param = new RtcConfig.NetOptionalParam();
        // A present but default p2p Switch gives checkp2p 0, while the second case below, with no
        // optional params at all, gives 1.
        config.net_optional_param.p2p = new RtcConfig.Switch();
        net_config net = netConfig(engine, config);
        assertEquals("p1,p2", net.proxyip);
        assertEquals(1, net.checkproxy);
        assertEquals("t1,t2##t3", net.turnip);
        assertEquals(0, net.checkp2p);
        assertEquals("5", net.id);

        // A proxy list holding only an empty entry leaves proxyip null and checkproxy 0, yet a
        // trailing empty turn group still adds its separator, giving "a#".
        config.proxy = Collections.singletonList("");
        config.turn = Arrays.asList(Collections.singletonList("a"), Collections.<String>emptyList());
        config.net_optional_param = null;
        net = netConfig(engine, config);
        assertNull(net.proxyip);
        assertEquals(0, net.checkproxy);
        assertEquals("a#", net.turnip);
        assertEquals(1, net.checkp2p);
    }

    @Test
    public void sendCodecFollowsTheCodecIndexPeerNetTypeAndProtocol() throws Exception {
        RtcEngineImpl engine = engine(new Calls());
        // The voice engine's nativeEngine describes the chosen codec in its toString, which each
        // case compares against.
        VoiceEngine voice = field(engine, "voiceEngine");
        // codec index, peer's other_net_type, protocol version -> the send codec
        Object[][] cases = {
                {5, 2, 13, "codec 5 8000Hz 30ms 15200bps"},
                {4, 0, 13, "codec 4 48000Hz 20ms 20000bps"},
                {4, 12, 13, "codec 4 16000Hz 20ms 20000bps"},
                {6, 11, 13, "codec 6 16000Hz 30ms 20000bps"},
                {3, 1, 13, "codec 5 8000Hz 20ms 20000bps"},
                {4, 2, 2, "codec 5 8000Hz 20ms 20000bps"}};
        // Each case joins, feeds a hand-made rtc_parameter to onCallEstablished and leaves again,
        // so no codec carries over; index 3 falls back to codec 5, own protocol version 2 forces
        // codec 5 at 8000Hz, and codec 4 drops from 48000Hz to 16000Hz when the peer's net type is
        // 12.
        for (Object[] c : cases) {
            assertTrue(engine.joinChannel(config(1, 1)));
            rtc_parameter parameter = new rtc_parameter();
            parameter.audio_parameter = (Integer) c[0];
            parameter.other_net_type = (Integer) c[1];
            parameter.my_protocal_version = (Integer) c[2];
            // The peer's protocol version and the video fields stay fixed so only the audio inputs
            // vary.
            parameter.other_protocal_version = 13;
            parameter.video_parameter = 5;
            parameter.video_resolution = 6;
            engine.onCallEstablished(parameter);
            assertEquals(Arrays.toString(c), c[3], voice.nativeEngine.toString());
            engine.leaveChannel();
        }
    }

    @Test
    public void encodeResolutionByDeviceLevelQualityAndMode() throws Exception {
        // level is static, so it is written with a null target after setAccessible.
        Field level = DeviceLevel.class.getDeclaredField("level");
        level.setAccessible(true);
        RtcEngineImpl engine = engine(new Calls());
        // device level, video quality, multi mode -> encode resolution, advertised resolution
        int[][] cases = {{1, 0, 0, 1, 3}, {1, 5, 0, 10, 10}, {4, 0, 0, 4, 5}, {8, 0, 0, 6, 6}, {2, 0, 1, 1, 11},
                {2, 3, 1, 5, 11}};
        // The finally block sets the level back to 0 so no other test inherits a forced device
        // level.
        try {
            for (int[] c : cases) {
                level.setInt(null, c[0]);
                // Quality and multi mode must be set before joinChannel, which is where both
                // resolutions are chosen; level 1 with quality 5 gives 10 for both, while multi
                // mode at level 2 advertises 11 whatever it encodes.
                engine.setParameters(parameters("key_video_quality", c[1], "key_session_multi_mode", c[2] == 1));
                assertTrue(engine.joinChannel(config(1, 1)));
                String got = field(engine, "videoEncodeResolution") + "," + field(engine, "videoResolution");
                assertEquals(Arrays.toString(c), c[3] + "," + c[4], got);
                engine.leaveChannel();
            }
        } finally {
            level.setInt(null, 0);
        }
    }

    @Test
    public void fullStatusSyncReportsChangesUntilTheUserIsRemoved() {
        final List<String> heard = new ArrayList<>();
        // A one-element array lets the anonymous callback keep the last command sent.
        final String[] sent = new String[1];
        NotifyManager manager = new NotifyManager(new NotifyManager.Callback() {
            @Override public void sendCommand(String command, long uid) { sent[0] = command; }
            @Override public void onMuteStatusChange(long uid, boolean muted) { heard.add("mute " + muted); }
            @Override public void onCameraStatusChange(long uid, boolean on) { heard.add("camera " + on); }
            @Override public void onRtcModeChange(long uid, int mode) { heard.add("mode " + mode); }
            @Override public void onRecordStatusChange(long uid, boolean on) { heard.add("record " + on); }
            @Override public void onRequestKeyFrame(long uid) { heard.add("key " + uid); }
        });
        manager.start();
        // The full-state command and a mute-only command for uid 7 are captured here and later
        // replayed through handleNotify as if received.
        manager.sendNotify(NotifyManager.NotifyType.SYNC_ALL_STATUS,
                new NotifyManager.LocalState(false, true, 2, false), Collections.singletonList(7L));
        String all = sent[0];
        manager.sendNotify(NotifyManager.NotifyType.SYNC_AUDIO_MUTE,
                new NotifyManager.LocalState(true, true, 2, false), Collections.singletonList(7L));
        String muted = sent[0];

        // The first full sync reports all four fields, in the order mute, camera, mode, record.
        manager.handleNotify(all, 7);
        assertEquals("[mute false, camera true, mode 2, record false]", heard.toString());
        heard.clear();
        // Repeating an unchanged full sync reports nothing, and a string that is not a notify
        // command is ignored without any callback.
        manager.handleNotify(all, 7);
        manager.handleNotify("a command of the app", 7);
        assertTrue(heard.isEmpty());
        // The mute command reports mute true, and the following full sync reports only mute false,
        // the one field that differs from what was remembered.
        manager.handleNotify(muted, 7);
        manager.handleNotify(all, 7);
        assertEquals("[mute true, mute false]", heard.toString());
        heard.clear();
        // removeUser forgets what was remembered for uid 7, so the next full sync reports all four
        // fields again.
        manager.removeUser(7);
        manager.handleNotify(all, 7);
        assertEquals(4, heard.size());
    }

    @Test
    public void qosRangesFollowTheOptionalParamsAndTheCap() {
        // The shadow marks a connected Wi-Fi network active, so the wifi bitrate options apply and
        // bitrate_2g plays no part.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        final List<String> told = new ArrayList<>();
        QosConfig qos = QosConfig.getInstance();
        QosConfig.Listener listener = new QosConfig.Listener() {
            @Override
            public void onBitrateConfigChanged(boolean all, boolean video, boolean audio) {
                told.add(all + " " + video + " " + audio);
            }
        };
        qos.registerListener(listener, true);
        try {
            RtcConfig.AudioOptionalParam audio = new RtcConfig.AudioOptionalParam();
            audio.bitrate_wifi = new RtcConfig.BitrateOp();
            audio.bitrate_wifi.value = 12000;
            audio.bitrate_2g = new RtcConfig.BitrateOp();
            audio.bitrate_2g.value = 1;
            RtcConfig.VideoOptionalParam video = new RtcConfig.VideoOptionalParam();
            video.bitrateWifi = new RtcConfig.BitrateOp();
            video.bitrateWifi.value = 900000;
            video.bitrateWifi.operation = RtcConfig.BitrateOp.OP_MIN;
            // Audio wifi 12000 with codec 4 gives min 6000, mid and max 12000; video wifi 900000
            // with OP_MIN lifts min and mid to 900000 and keeps max at 1500000.
            qos.init(app, null, audio, video);
            qos.setAudioCodec(4);
            assertEquals("[min:6000, mid:12000, max:12000]", qos.getAudioBitrate().toString());
            assertEquals("[min:900000, mid:900000, max:1500000]", qos.getVideoBitrate().toString());
            assertEquals(0, qos.getVideoQuality());

            // A cap of 300000 clamps all three video values and moves the quality from 0 to 2.
            qos.setVideoMaxBitrate(300000);
            BitrateRange capped = qos.getVideoBitrate();
            assertEquals("[min:300000, mid:300000, max:300000]", capped.toString());
            assertEquals(2, qos.getVideoQuality());
            // A second init with no options keeps the cap, so max stays 300000.
            qos.init(app, null, null, null);
            assertEquals(300000, qos.getVideoBitrate().max);
            // Listener calls in order: each init reports all three kinds, setAudioCodec audio
            // only, and setVideoMaxBitrate video only.
            assertEquals("[true true true, false false true, false true false, true true true]", told.toString());
        } finally {
            qos.registerListener(listener, false);
            // Unregistering and reset restore the singleton; the checks after the block confirm
            // quality 0 and max 1500000 again.
            qos.reset();
        }
        assertEquals(0, qos.getVideoQuality());
        assertEquals(1500000, qos.getVideoBitrate().max);
    }

    @Test
    public void traceWritesLinesAtOrAboveTheFilter() throws Exception {
        File file = new File(app.getFilesDir(), "trace.log");
        OrcTrace.init();
        OrcTrace.setTraceFile(file.getPath(), false);
        // With the filter at warning, info lines are skipped and warn lines written.
        OrcTrace.setTraceFilter(OrcTrace.TraceLevel.kTraceWarning.level);
        OrcTrace.info("T", "hidden line");
        OrcTrace.warn("T", "shown line");
        // After shutdown further lines are not written, which the check on "after" confirms.
        OrcTrace.shutdown();
        OrcTrace.info("T", "after shutdown");
        String trace = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(trace, trace.contains("[W][T] shown line"));
        assertFalse(trace.contains("hidden") || trace.contains("after"));
    }
}
