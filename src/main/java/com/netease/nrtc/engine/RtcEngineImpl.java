/*
 * Implements the real-time call engine: it checks a join request, derives codec and resolution
 * indexes from device level, network type and user settings, and hands a net_config to NetService.
 * It then reacts to network callbacks by creating, starting and tearing down per-user voice and
 * video channels. State is shared through engineStatus, callEstablished and remoteUsers, a map of
 * ChannelUser entries that includes the local user once the call is established. The calls must
 * come in this order: constructor, joinChannel, the network callbacks such as onConnectedServer
 * and onCallEstablished, then leaveChannel and finally dispose. Results reach the application
 * either directly on the calling thread or as small tasks posted to a main-looper Handler.
 */
package com.netease.nrtc.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.engine.rawapi.RtcStatistic;
import com.netease.nrtc.net.NetService;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.net.auth_result;
import com.netease.nrtc.net.net_config;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.LocalRecorder;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.DeviceLevel;
import com.netease.nrtc.util.Resolution;
import com.netease.nrtc.util.WindowOrientationListener;
import com.netease.nrtc.util.config.BitrateRange;
import com.netease.nrtc.util.config.QosConfig;
import com.netease.nrtc.util.network.NetworkMonitor;
import com.netease.nrtc.util.network.NetworkObserver;
import com.netease.nrtc.video2.codec.VideoCodecHelper;
import com.netease.nrtc.video2.core.CaptureFormat;
import com.netease.nrtc.video2.core.VideoEngine2;
import com.netease.nrtc.video2.core.VideoEngineCallback;
import com.netease.nrtc.video2.resource.VideoResourceManager;
import com.netease.nrtc.voice.VoiceEngine;
import com.netease.nrtc.voice.VoiceEventListener;
import com.netease.nrtc.voice.codec.AudioCodec;
import com.netease.nrtc.voice.codec.G711Codec;
import com.netease.nrtc.voice.codec.IlbcCodec;
import com.netease.nrtc.voice.codec.IsacCodec;
import com.netease.nrtc.voice.codec.OpusCodec;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object is both the engine API and the listener for network, audio device, notify, recorder,
 * QoS, connectivity, video and voice events, so every path feeds the fields declared below. API
 * methods such as joinChannel, leaveChannel and setParameters run under the instance monitor,
 * while many network callbacks only check engineStatus before acting.
 */
public final class RtcEngineImpl extends IRtcEngine
        implements RtcEngineCallback,
        MediaDeviceManager.Callback,
        NotifyManager.Callback,
        NetService.Callback,
        LocalRecorder.Callback,
        QosConfig.Listener,
        NetworkObserver,
        VideoEngineCallback,
        VoiceEventListener {
    /**
     * Package-private so the posted task classes and the orientation callback can reach it.
     * dispose sets it to null, and later calls that dereference it would then fail.
     */
    VideoEngine2 videoEngine;
    private Context appContext;
    private Handler mainHandler;
    IRtcEventHandler eventHandler;
    private String logDir;

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private NotifyManager notifyManager;
    private VoiceEngine voiceEngine;
    private NetService netService;
    private WindowOrientationListener orientationListener;
    private MediaDeviceManager speakerController;
    /**
     * Call lifecycle: 1 before any join and after leaveChannel, 2 while joinChannel sets up, 3
     * once netService.start succeeded, and 4 while leaveChannel tears down. Most callbacks act
     * only when it is 3, the state their log calls running.
     */
    private AtomicInteger engineStatus;
    private LocalRecorder recorder;
    private String recordDir;
    private RtcStatistic statistic;
    private boolean audioCallProximity;
    private boolean videoCropBeforeSend;
    private boolean videoRotateBeforeRendering;
    private boolean defaultFrontCamera;
    private boolean videoFpsReported;
    /**
     * Extra rotation setting from key_device_rotation_fixed_offset. EngineUtils.rotationDegrees
     * converts it, and the result is added to every orientation change before it reaches the video
     * engine.
     */
    int deviceRotationFixedOffset;
    private boolean multiMode;
    private int role;
    private boolean serverAudioRecord;
    private boolean serverVideoRecord;
    private int deviceDefaultRotation;
    private boolean audioMuted;
    private int videoQuality;
    private boolean videoMuted;
    private Resolution otherScreenResolution;

    /**
     * Set by the first onCallEstablished of a join and cleared at the start of leaveChannel. While
     * it is false, incoming media is dropped, joins are queued in pendingUsers and sync notifies
     * are not sent.
     */
    private boolean callEstablished;
    /**
     * Every participant keyed by user id, including the local user, whose entry onCallEstablished
     * inserts. This is why the voice helpers skip config.user_id when iterating, and why the send
     * paths can look the local entry up. Being a concurrent map, it never throws
     * ConcurrentModificationException while a callback adds or removes users during an iteration.
     */
    private Map<Long, ChannelUser> remoteUsers;
    /**
     * Codec indexes taken from the negotiated rtc_parameter in onCallEstablished. startVoiceSend
     * switches on the audio one, and each video channel is configured with the video one.
     */
    private int audioCodecIndex;
    private int videoCodecIndex;
    /**
     * Copied into net_config by buildNetConfig. joinChannel computes them from device level,
     * network type and the key_video_quality setting.
     */
    private int audioParameter;
    private int videoParameter;
    private int videoResolution;
    /**
     * Index into MediaDeviceManager.videoResolutions, used by startVideoSend to pick the capture
     * format. joinChannel computes it, and onCallEstablished lowers it to the peer's
     * video_resolution when that is smaller.
     */
    private int videoEncodeResolution;
    /**
     * Last rotation in degrees pushed to the video engine. It starts at -1, so the first
     * orientation event always differs and is applied.
     */
    int orientation;
    RtcConfig config;

    /**
     * User joins that arrive before onCallEstablished. They are replayed through onUserJoin once
     * the call is established and then cleared.
     */
    private Map<Long, user_info> pendingUsers;
    /**
     * Elapsed-realtime time of the last key-frame request sent to peers. requestKeyFrame combines
     * it with netQuality to space requests apart.
     */
    private long lastKeyFrameRequestTime;
    private int netQuality;

    /**
     * Steps run in a fixed order: arguments are checked and native libraries loaded before any
     * native object is created, and tracing is set up before anything logs. The network and voice
     * engines must initialise, or a RuntimeException is thrown. The audio effect and hardware
     * codec flags are static fields replaced with fresh defaults here, so creating an engine
     * resets values an earlier instance set. The Wi-Fi and wake locks taken here are released in
     * dispose.
     */
    @SuppressWarnings("deprecation")
    public RtcEngineImpl(Context context, IRtcEventHandler handler, String logDir) {
        notifyManager = null;
        engineStatus = new AtomicInteger(1);
        orientation = -1;
        pendingUsers = new HashMap<>();
        lastKeyFrameRequestTime = 0L;
        netQuality = 0;
        EngineUtils.checkNotNull(context, "create rtc engine error [context is null]");
        EngineUtils.checkNotNull(handler, "create rtc engine error [callback is null]");
        EngineUtils.checkNotNull(logDir, "create rtc engine error [log dir is null]");
        // This check runs after the null checks and before any library load, so an unsupported
        // platform fails with IllegalStateException before anything is loaded.
        if (!EngineUtils.isSdkAtLeast(14)) {
            throw new IllegalStateException("Rtc require sdk level 14!");
        }
        loadLibraries();
        // Engine creation time in elapsed-realtime milliseconds, a clock that keeps counting
        // through deep sleep.
        EngineUtils.engineCreateTime = SystemClock.elapsedRealtime();
        this.appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        eventHandler = handler;
        this.logDir = logDir;
        OrcTrace.init();
        OrcTrace.setTraceFilter(OrcTrace.TraceLevel.kTraceInfo.level);
        // An empty logDir passes the null check but skips the trace file. Otherwise the directory
        // is created if needed and tracing goes to nrtc_engine.log inside it.
        if (!TextUtils.isEmpty(logDir)) {
            File localFile = new File(logDir);
            if (!localFile.exists()) localFile.mkdirs();
            OrcTrace.setTraceFile(new File(logDir, "nrtc_engine.log").getAbsolutePath(),
                    false);
        }
        // Missing permissions are only logged as warnings; construction continues regardless.
        checkPermissions();
        OrcTrace.info(
                "RtcEngine_Java",
                "SDK:ver:" + versionName() + "." + versionCode() + ",rev:"
                        + buildRevision() + ",branch:" + buildBranch() + ",date:"
                        + buildDate() + ",server:" + serverEnv() + ",host:"
                        + buildHost() + ",type:" + buildType());
        logHostInfo();
        serverAudioRecord = false;
        serverVideoRecord = false;
        audioCallProximity = true;
        videoCropBeforeSend = true;
        videoRotateBeforeRendering = true;
        defaultFrontCamera = true;
        videoQuality = 0;
        role = 1;
        multiMode = false;
        videoFpsReported = false;
        deviceDefaultRotation = 0;
        deviceRotationFixedOffset = 0;
        videoMuted = false;
        audioMuted = false;
        otherScreenResolution = null;
        callEstablished = false;
        remoteUsers = new ConcurrentHashMap<>();

        // 初始化默认启用回音消除、噪声抑制、增益控制，并优先使用平台内置
        MediaDeviceManager.aecEnabled = new AtomicBoolean(true);
        MediaDeviceManager.nsEnabled = new AtomicBoolean(true);
        MediaDeviceManager.agcEnabled = new AtomicBoolean(true);
        MediaDeviceManager.aecPlatformPriority = new AtomicBoolean(true);
        MediaDeviceManager.nsPlatformPriority = new AtomicBoolean(true);
        MediaDeviceManager.agcPlatformPriority = new AtomicBoolean(true);

        // 初始化不强制使用硬件编解码器
        EngineUtils.forceHwDecoder = new AtomicBoolean(false);  // 硬解
        EngineUtils.forceHwEncoder = new AtomicBoolean(false);  // 硬编

        // Hardware H.264 decoding and encoding start out enabled, while the force flags above
        // start false, so by default hardware is used where supported and not forced.
        VideoCodecHelper.enableH264HwDecoder();
        VideoCodecHelper.enableH264HwEncoder();

        netService = new NetService(this);
        voiceEngine = new VoiceEngine(appContext, this, this);
        videoEngine = new VideoEngine2(appContext, this, this);
        // A failed network init aborts construction with a RuntimeException before the voice
        // engine is initialised.
        if (!EngineUtils.checkResult(netService.init(), "RtcEngine_Java", "net#init"))
            throw new RuntimeException("net engine init error");
        VoiceEngine localVoiceEngine = voiceEngine;
        // This is the only acquireRef(true) in the class, and dispose is the only place that calls
        // releaseRef without acquiring first. Native init runs only if the reference was obtained,
        // using the capture source, audio mode and stream type from the voice engine's device
        // config. A failed acquire or a nonzero init result throws.
        boolean voiceCreated = localVoiceEngine.nativeEngine.acquireRef(true);
        if (voiceCreated) {
            voiceCreated = localVoiceEngine.nativeEngine.init(true, true, true,
                    localVoiceEngine.deviceConfig.audioSource, localVoiceEngine.deviceConfig.audioMode,
                    localVoiceEngine.deviceConfig.streamType) == 0;
        }
        if (!EngineUtils.checkResult(voiceCreated, "RtcEngine_Java", "voe#create"))
            throw new RuntimeException("voe create error");
        if (videoEngine != null) {
            EngineUtils.checkResult(true, "RtcEngine_Java", "vie#create");
        }
        // NotifyManager and LocalRecorder both receive this instance as their callback, and the
        // recorder also receives both media engines.
        notifyManager = new NotifyManager(this);
        recorder = new LocalRecorder(this, videoEngine, voiceEngine);
        // NetworkMonitor is a process-wide singleton created on first use. Each engine adds itself
        // as an observer here and removes itself in dispose, while monitoring is switched on only
        // between a successful join and leaveChannel.
        if (NetworkMonitor.instance == null) {
            NetworkMonitor.instance = new NetworkMonitor(context);
        }
        NetworkMonitor.addObserver(this);
        updatePowerLocks(true);
        speakerController = new MediaDeviceManager(appContext, this);
        // The orientation listener starts idle. joinChannel registers its sensor listener and
        // leaveChannel unregisters it.
        orientationListener = new EngineOrientationListener(this, context, mainHandler);
    }

    /**
     * Maps a network protocol version to a video protocol level: 12 gives 1, 13 and above give 2,
     * and anything lower gives 0. Callers pass min(Netlib.version(), the peer's version), so with
     * a local version of 13 and a peer at 12 the channel uses level 1.
     */
    private static int videoProtocolVersion(int version) {
        if (version == 12)
            return 1;
        if (version >= 13)
            return 2;
        return 0;
    }

    /**
     * Reads one named setting for getParameters. Most keys echo the fields setParameters writes.
     * The audio effect keys are rebuilt from the static MediaDeviceManager flags, and the codec
     * mode keys report live state while a call runs. Unknown keys log a warning and return null,
     * which getParameters then leaves out.
     */
    private Object getParameter(String in) {
        Object out = null;
        switch (in) {
            case "key_audio_effect_acoustic_echo_canceler":
                // Enabled with platform priority maps to the platform-builtin mode string, enabled
                // without it maps to the SDK-builtin string, and disabled maps to the disable
                // string. The same mapping repeats for gain control and noise suppression and
                // mirrors the parsing in setParameters.
                if (MediaDeviceManager.aecEnabled.get()) {
                    if (MediaDeviceManager.aecPlatformPriority.get())
                        out = "audio_effect_mode_platform_builtin_priority";
                    else
                        out = "audio_effect_mode_sdk_builtin_priority";
                } else {
                    out = "audio_effect_mode_disable";
                }
                break;
            case "key_audio_effect_automatic_gain_control":
                if (MediaDeviceManager.agcEnabled.get()) {
                    if (MediaDeviceManager.agcPlatformPriority.get())
                        out = "audio_effect_mode_platform_builtin_priority";
                    else
                        out = "audio_effect_mode_sdk_builtin_priority";
                } else
                    out = "audio_effect_mode_disable";
                break;
            case "key_audio_effect_noise_suppressor":
                if (MediaDeviceManager.nsEnabled.get()) {
                    if (MediaDeviceManager.nsPlatformPriority.get())
                        out = "audio_effect_mode_platform_builtin_priority";
                    else
                        out = "audio_effect_mode_sdk_builtin_priority";
                } else
                    out = "audio_effect_mode_disable";
                break;

            case "key_server_audio_record":
                out = serverAudioRecord;
                break;
            case "key_server_video_record":
                out = serverVideoRecord;
                break;
            case "key_audio_call_proximity":
                out = audioCallProximity;
                break;
            case "key_video_decoder_mode":
                // In a running one-to-one call, the answer is what the decoder actually does for
                // the first remote user found, skipping the local id. If no remote user exists
                // yet, uid 0 is queried. In every other case the configured preference from
                // getDecoderMode is returned.
                if ((engineStatus.get() == 3)
                        && (!multiMode)) {
                    long l = 0L;
                    Iterator<Long> iterator = remoteUsers.keySet().iterator();
                    while (iterator.hasNext()) {
                        long userId = iterator.next().longValue();
                        if (userId == config.user_id)
                            continue;
                        l = userId;
                        break;
                    }

                    if (videoEngine.remoteVideo.isHardwareDecoding(l)) {
                        out = "media_codec_hardware";
                    } else {
                        out = "media_codec_software";
                    }
                } else {
                    out = getDecoderMode();
                }
                break;
            case "key_video_quality":
                out = videoQuality;
                break;
            case "key_video_crop_before_send":
                out = videoCropBeforeSend;
                break;
            case "key_video_rotate_before_rending":
                out = videoRotateBeforeRendering;
                break;
            case "key_video_default_front_camera":
                out = defaultFrontCamera;
                break;
            case "key_audio_mute_local_stream":
                out = audioMuted;
                break;
            case "key_video_mute_local_stream":
                out = videoMuted;
                break;
            case "key_session_multi_mode_user_role":
                out = role;
                break;
            case "key_session_multi_mode":
                out = multiMode;
                break;
            case "key_device_default_rotation":
                out = deviceDefaultRotation;
                break;
            case "key_device_rotation_fixed_offset":
                out = deviceRotationFixedOffset;
                break;
            case "key_video_fps_reported":
                out = videoFpsReported;
                break;
            case "key_video_encoder_mode":
                // While running, reports whether the local encoder is actually in hardware.
                // Otherwise it reports the configured preference: hardware when forced, auto when
                // a hardware H.264 encoder is supported, and software in every other case,
                // including devices without any hardware encoder.
                if (engineStatus.get() == 3) {
                    if (videoEngine.localVideo.isHardwareEncoding())
                        out = "media_codec_hardware";
                    else
                        out = "media_codec_software";
                } else if (VideoCodecHelper.hasHwEncoder()) { // default or setting
                    if (EngineUtils.forceHwEncoder.get())
                        out = "media_codec_hardware";
                    else if (VideoCodecHelper.isH264HwEncoderSupported()) {
                        out = "media_codec_auto";
                    } else
                        out = "media_codec_software";
                } else
                    out = "media_codec_software";
                break;
            case "key_video_max_bitrate":
                // Reports the current QoS video maximum, which key_video_max_bitrate in
                // setParameters changes.
                out = QosConfig.getInstance().getVideoBitrate().max;
                break;
            case "key_video_supported_hw_encoder":
                out = VideoCodecHelper.hasHwEncoder();
                break;
            case "key_video_supported_hw_decoder":
                out = VideoCodecHelper.hasHwDecoder();
                break;
            default:
                OrcTrace.warn("RtcEngine_Java",
                        "Get Parameter [" + in.toUpperCase() + "] unsupported!");
                break;
        }
        return out;
    }

    // Maps the display rotation to degrees and applies the fixed device offset.
    static void onOrientationChanged(RtcEngineImpl engine, int rotation) {
        // Only display rotations 1, 2 and 3 change the base angle, to 270, 180 and 90. A rotation
        // of 0 or any other value keeps 0.
        int degrees = 0;
        switch (rotation) {
            case 1:
                degrees = 270;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 90;
                break;
            default:
                break;
        }
        // The converted offset is added modulo 360. Rotation 1 gives 270, and if the offset
        // converts to 180 the result is 450 % 360 = 90.
        int value = (degrees + EngineUtils.rotationDegrees(engine.deviceRotationFixedOffset)) % 360;
        // The video engine is updated only when the angle really changes, so repeated sensor
        // events with the same result cause no extra work there.
        if (value != engine.orientation) {
            engine.orientation = value;
            OrcTrace.info("RtcEngine_Java", "orientationChanged -> " + engine.orientation);
            if (engine.videoEngine != null) {
                engine.videoEngine.setRotation(engine.orientation);
            }
        }
    }

    /**
     * Sends a state notification to peers, but only once the call is established. The snapshot
     * carries the audio mute state, whether local video has started, the call type and whether
     * local recording runs. A positive uid targets that one user; zero or a negative value
     * (callers pass -1) targets every participant except the local user.
     */
    private void sendSyncNotify(NotifyManager.NotifyType type, long uid) {
        if ((notifyManager == null) || (!callEstablished))
            return;
        NotifyManager.LocalState localState = new NotifyManager.LocalState(
                localAudioStreamMuted(), videoEngine.localVideo.isStarted(), config.rtc_type,
                recorder.isRecording());
        List<Long> localArrayList;
        if (uid > 0L) {
            localArrayList = new ArrayList<>();
            localArrayList.add(Long.valueOf(uid));
        } else {
            localArrayList = new ArrayList<>(remoteUsers.keySet());
            localArrayList.remove(Long.valueOf(config.user_id));
        }
        notifyManager.sendNotify(type, localState, localArrayList);
    }

    /**
     * Takes or drops the Wi-Fi and partial wake locks together, and does nothing at all without
     * the needed permission. Both locks are not reference-counted, so one release frees them no
     * matter how many acquires came before.
     */
    private void updatePowerLocks(boolean acquire) {
        if (!EngineUtils.hasPowerLockPermission(appContext)) return;

        OrcTrace.info("RtcEngine_Java", (acquire ? "acquire" : "release") + " high performance wifi lock");
        if (acquire) {
            WifiManager localWifiManager = (WifiManager) appContext
                    .getSystemService("wifi");
            // A new Wi-Fi lock object is created on every acquire call: high-performance mode from
            // API 12 on, full mode before that.
            wifiLock = localWifiManager.createWifiLock(
                    EngineUtils.isSdkAtLeast(12) ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL,
                    "nrtc.voip.wifilock");
            wifiLock.setReferenceCounted(false);
            if (!wifiLock.isHeld()) {
                WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
                if (localWifiInfo != null) {
                    NetworkInfo.DetailedState localDetailedState = WifiInfo
                            .getDetailedStateOf(localWifiInfo.getSupplicantState());
                    // The Wi-Fi lock is taken only while Wi-Fi is obtaining an address or is
                    // connected. On mobile data, or with Wi-Fi off, no Wi-Fi lock is held during
                    // the call.
                    if ((localDetailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                            || (localDetailedState == NetworkInfo.DetailedState.CONNECTED))
                        wifiLock.acquire();
                }
            }
        } else {
            if ((wifiLock != null) && (wifiLock.isHeld())) {
                wifiLock.release();
                wifiLock = null;
            }
        }

        OrcTrace.info("RtcEngine_Java",
                (acquire ? "acquire" : "release") + " partial wake lock");
        if (acquire) {
            PowerManager localPowerManager = (PowerManager) appContext
                    .getSystemService("power");
            if (wakeLock == null) {
                // Level 1 is PowerManager's partial wake lock, which keeps the CPU running while
                // the screen may turn off. The lock object is reused across acquires until a
                // release clears the field.
                wakeLock = localPowerManager.newWakeLock(1,
                        "nrtc.voip.wakelock");
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld())
                wakeLock.acquire();
        } else {
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private void loadLibraries() {
        EngineUtils.loadLibrary(appContext, "nrtc_network");
        EngineUtils.loadLibrary(appContext, "nrtc_engine");
    }

    /**
     * Logs the name of each missing permission and skips empty entries. Nothing here stops the
     * engine.
     */
    private void checkPermissions() {
        List localArrayList = EngineUtils.missingPermissions(appContext);
        if (localArrayList.isEmpty())
            OrcTrace.info("RtcEngine_Java", "permission is OK");
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            if (!TextUtils.isEmpty(str))
                OrcTrace.warn("RtcEngine_Java", "permission miss : " + str);
        }
    }

    /**
     * Starts hearing remote audio. With uid -1 it creates a receive channel for every remote user,
     * starts receiving on each and then starts global playout. With a specific uid it does the
     * same for that user only and starts playout on that channel. Passing the local id does
     * nothing. In the -1 loop, a failure for one user is printed and the remaining users are still
     * handled.
     */
    private void startVoicePlayout(long uid) {
        OrcTrace.info("RtcEngine_Java", "startVoicePlayout ->" + uid);
        if (config.user_id != uid) {
            if (uid == -1L) {
                Iterator<Long> localIterator = remoteUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    Long localLong = localIterator.next();
                    if (localLong == config.user_id)
                        continue;
                    try {
                        voiceEngine.createChannel(localLong);
                        voiceEngine.startReceiving(localLong);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                VoiceEngine localVoiceEngine = voiceEngine;
                // Each native call is wrapped in acquireRef(false) and releaseRef. When acquireRef
                // returns false, the playout call is skipped without an error.
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    localVoiceEngine.nativeEngine.startPlayout();
                }
                localVoiceEngine.nativeEngine.releaseRef();
            } else {
                voiceEngine.createChannel(uid);
                voiceEngine.startReceiving(uid);
                VoiceEngine localVoiceEngine = voiceEngine;
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    localVoiceEngine.nativeEngine.startPlayoutOnChannel(uid);
                }
                localVoiceEngine.nativeEngine.releaseRef();
            }
        }
        OrcTrace.info("RtcEngine_Java", "startVoicePlayout done");
    }

    /**
     * Logs the host package, version, target SDK, device maker, model, SDK level and supported
     * ABIs. Any exception, such as a failed package lookup, is reduced to a single unknown-host
     * log line.
     */
    private void logHostInfo() {
        try {
            PackageInfo localPackageInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            String str1 = localPackageInfo.packageName;
            String str2 = localPackageInfo.versionName;
            int i = localPackageInfo.versionCode;
            int j = localPackageInfo.applicationInfo.targetSdkVersion;
            String[] arrayOfString;
            // Build.SUPPORTED_ABIS exists from API 21 on; older devices report the single
            // Build.CPU_ABI instead.
            if (EngineUtils.isSdkAtLeast(21))
                arrayOfString = Build.SUPPORTED_ABIS;
            else
                arrayOfString = new String[]{Build.CPU_ABI};
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("SUPPORTED_ABIS:[ ");
            if (arrayOfString != null) {
                int k = arrayOfString.length;
                for (int m = 0; m < k; ++m) {
                    localStringBuilder.append(arrayOfString[m]).append(" ");
                }
            }
            StringBuilder abiBuilder = localStringBuilder.append("]");
            OrcTrace.info("RtcEngine_Java", "Host App->{[" + str1 + "]#"
                    + "version:" + str2 + "#" + "build:" + i + "#"
                    + "targetSdkVersion:" + j + "}");
            OrcTrace.info("RtcEngine_Java", "Host Device->{"
                    + "MANUFACTURER:" + Build.MANUFACTURER + "#"
                    + "MODEL:" + Build.MODEL + "#"
                    + "VERSION.SDK_INT:" + Build.VERSION.SDK_INT
                    + "#" + abiBuilder.toString() + "}");
        } catch (Exception localException) {
            OrcTrace.info("RtcEngine_Java", "Host -> {Unknown}");
        }
    }

    /**
     * Stops receiving audio from one user or, with -1, from every user except the local one.
     * Playout state and channels stay in place.
     */
    private void stopVoiceReceiving(long uid) {
        OrcTrace.info("RtcEngine_Java", "stopVoiceReceiving ->" + uid);
        if (config.user_id != uid) {
            if (uid == -1L) {
                Iterator<Long> localIterator = remoteUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    Long localLong = localIterator.next();
                    if (localLong == config.user_id)
                        continue;
                    try {
                        voiceEngine.stopReceiving(localLong.longValue());
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            } else {
                voiceEngine.stopReceiving(uid);
            }
        }
        OrcTrace.info("RtcEngine_Java", "stopVoiceReceiving done");
    }

    /**
     * Deletes voice channels for one user or, with -1, for every remote user. Each user's receive
     * statistics are saved into statistic.voEStatRXMap first, so they are captured while the
     * channel still exists. leaveChannel later chooses among these saved entries.
     */
    private void deleteVoiceChannel(long uid) {
        OrcTrace.info("RtcEngine_Java", "deleteVoiceChannel ->" + uid);
        if (config.user_id != uid) {
            if (uid == -1L) {
                Iterator<Long> localIterator = remoteUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    Long localLong = localIterator.next();
                    if (localLong == config.user_id)
                        continue;
                    try {
                        updateVoiceRxStatistic(localLong.longValue());
                        voiceEngine.deleteChannel(localLong);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            } else {
                updateVoiceRxStatistic(uid);
                voiceEngine.deleteChannel(uid);
            }
        }
        OrcTrace.info("RtcEngine_Java", "deleteVoiceChannel done");
    }

    /**
     * Audience means role 1 in multi mode. In one-to-one calls the role is ignored and nobody
     * counts as audience.
     */
    private boolean isAudience() {
        return (multiMode) && (role == 1);
    }

    /**
     * Maps video engine error codes 1 to 5 to 3001 to 3005; any other code becomes 0.
     */
    static int toVideoErrorCode(int code) {
        switch (code) {
            default:
                return 0;
            case 1:
                return 3001;
            case 2:
                return 3002;
            case 3:
                return 3003;
            case 4:
                return 3004;
            case 5:
                return 3005;
        }
    }

    /**
     * Configured decoder preference, used when no live decoder can be asked. It is software when
     * the device has no hardware decoder, hardware when forced, auto when hardware H.264 decoding
     * is supported, and software otherwise.
     */
    private static String getDecoderMode() {
        String mode;
        if (VideoCodecHelper.hasHwDecoder()) {
            if (EngineUtils.forceHwDecoder.get()) {
                mode = "media_codec_hardware";
            } else if (VideoCodecHelper.isH264HwDecoderSupported()) {
                mode = "media_codec_auto";
            } else {
                mode = "media_codec_software";
            }
        } else {
            mode = "media_codec_software";
        }
        return mode;
    }

    /**
     * With -1 it stops global playout; with a remote uid it stops only that user's playout.
     * Receiving and the channel are left alone, and muteRemoteAudioStream pairs this with
     * startVoicePlayout for mute and unmute.
     */
    private void stopVoicePlayout(long uid) {
        OrcTrace.info("RtcEngine_Java", "stopVoicePlayout ->" + uid);
        if (config.user_id != uid) {
            if (uid == -1L) {
                VoiceEngine localVoiceEngine = voiceEngine;
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    localVoiceEngine.nativeEngine.stopPlayout();
                }
                localVoiceEngine.nativeEngine.releaseRef();
            } else
                voiceEngine.stopPlayout(uid);
        }
        OrcTrace.info("RtcEngine_Java", "stopVoicePlayout done");
    }

    /**
     * Maps voice engine error codes to public codes: 1 to 5 become 1001 to 1005, 10 and 11 become
     * 1110 and 1111, and 20 to 23 become 2020 to 2023. Any other code becomes 0.
     */
    static int toVoiceErrorCode(int code) {
        switch (code) {
            default:
                return 0;
            case 1:
                return 1001;
            case 2:
                return 1002;
            case 3:
                return 1003;
            case 4:
                return 1004;
            case 5:
                return 1005;
            case 10:
                return 1110;
            case 11:
                return 1111;
            case 20:
                return 2020;
            case 21:
                return 2021;
            case 22:
                return 2022;
            case 23:
                return 2023;
        }
    }

    /**
     * Flushes the network service only while a call is running. onConnectionTypeChanged calls it
     * either directly or through a delayed task.
     */
    final void flushNetwork() {
        if (engineStatus.get() != 3) return;
        netService.flush();
    }

    /**
     * Reads the gap, out and freeze counters of one user's receive channel into a three-element
     * array. On success they are stored in statistic.voEStatRXMap under that uid, replacing any
     * earlier entry for the same user. If the native reference cannot be taken or the query fails,
     * nothing is stored.
     */
    private void updateVoiceRxStatistic(long uid) {
        int[] arrayOfInt = null;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            int[] stats = new int[3];
            if (localVoiceEngine.nativeEngine.getReceiveChannelStatistics(uid, stats)) {
                arrayOfInt = stats;
            }
        }
        localVoiceEngine.nativeEngine.releaseRef();
        if (arrayOfInt != null) {
            RtcStatistic.VoEStatRX localVoEStatRX = new RtcStatistic.VoEStatRX();
            localVoEStatRX.gap = arrayOfInt[0];
            localVoEStatRX.out = arrayOfInt[1];
            localVoEStatRX.freeze = arrayOfInt[2];
            statistic.voEStatRXMap.put(uid, localVoEStatRX);
        }
    }

    /**
     * Builds the configuration passed to netService.start from the RtcConfig given to joinChannel,
     * the parameter indexes joinChannel computed, the QoS thresholds and device facts. It must run
     * after those indexes are set, since their current values are copied.
     */
    @SuppressWarnings("deprecation")
    private net_config buildNetConfig() {
        net_config localNet_config = new net_config();
        localNet_config.checkproxy = 0;
        localNet_config.client_type = config.user_type;
        localNet_config.peer_client_type = config.peer_user_type;
        // Non-empty proxy entries are joined with commas, so ["a", "", "b"] becomes "a,b". An
        // empty result is stored as null and leaves checkproxy at 0.
        StringBuilder proxyBuilder = new StringBuilder();
        if (config.proxy != null) {
            Iterator localObject2 = config.proxy.iterator();
            while (localObject2.hasNext()) {
                String str = (String) localObject2.next();
                if (!TextUtils.isEmpty(str)) {
                    if (proxyBuilder.length() > 0) {
                        proxyBuilder.append(",");
                    }
                    proxyBuilder.append(str);
                }
            }
        }
        String proxyip = proxyBuilder.toString();
        if (TextUtils.isEmpty(proxyip))
            localNet_config.proxyip = null;
        else
            localNet_config.proxyip = proxyip;

        // TURN servers come in groups: entries inside a group are joined with commas and groups
        // with '#', so [[a, b], [c]] becomes "a,b#c". An empty group still adds its separator, so
        // [[a], [], [b]] becomes "a##b". joinChannel guarantees the outer list is non-empty.
        StringBuilder turnBuilder = new StringBuilder();
        Iterator localObject2 = config.turn.iterator();
        while (localObject2.hasNext()) {
            List group = (List) localObject2.next();
            if (turnBuilder.length() > 0) {
                turnBuilder.append("#");
            }
            StringBuilder localStringBuilder = new StringBuilder();
            Iterator iterator = group.iterator();
            while (iterator.hasNext()) {
                String str2 = (String) iterator.next();
                if (!TextUtils.isEmpty(str2)) {
                    if (localStringBuilder.length() > 0) {
                        localStringBuilder.append(",");
                    }
                    localStringBuilder.append(str2);
                }
            }

            turnBuilder.append(localStringBuilder.toString());
        }

        localNet_config.turnip = turnBuilder.toString();
        if (!TextUtils.isEmpty(localNet_config.proxyip)) {
            localNet_config.checkproxy = 1;
        }
        localNet_config.id = ("" + config.user_id);
        localNet_config.channel = ("" + config.channel);
        // P2P checking and the double tunnel default to on. They are overridden only when the
        // optional net parameters carry a p2p or dTunnel entry.
        localNet_config.checkp2p = 1;
        localNet_config.double_tunnel = true;
        if (config.net_optional_param != null) {
            if (config.net_optional_param.p2p != null) {
                localNet_config.checkp2p = (config.net_optional_param.p2p.enable ? 1
                        : 0);
            }
            if (config.net_optional_param.dTunnel != null) {
                localNet_config.double_tunnel = config.net_optional_param.dTunnel.enable;
            }
        }

        localNet_config.checkpull = 0;
        if (TextUtils.isEmpty(logDir))
            localNet_config.log_path = "";
        else {
            localNet_config.log_path = logDir;
        }
        localNet_config.client_name = "nrtc_net";
        // The "rel" server environment logs at level 6; every other environment logs at level 7.
        localNet_config.log_level = ("rel".equals(serverEnv()) ? 6 : 7);
        localNet_config.video_parameter = videoParameter;
        localNet_config.video_resolution = videoResolution;
        localNet_config.audio_parameter = audioParameter;
        localNet_config.voip_mode = config.rtc_type;
        localNet_config.encrypt_token = config.encrypt_token;
        localNet_config.encrypt_type = config.encrypt_type;
        localNet_config.net_type = QosConfig.getInstance().getNetType();
        localNet_config.bandwidth_threshold = QosConfig.getInstance().getBandwidthThreshold();
        localNet_config.packetloss_threshold = QosConfig.getInstance().getPacketLossThreshold();
        localNet_config.codec_rate_max_threshold = QosConfig.getInstance().getAudioBitrate().max;
        localNet_config.codec_rate_min_threshold = QosConfig.getInstance().getAudioBitrate().min;
        localNet_config.rate_down_weight = QosConfig.getInstance().getRateDownWeight();
        localNet_config.rate_up_weight = QosConfig.getInstance().getRateUpWeight();
        localNet_config.rtt_max_threshold = QosConfig.getInstance().getRttMaxThreshold();
        localNet_config.rtt_min_threshold = QosConfig.getInstance().getRttMinThreshold();
        // isp_type defaults to 255. When the SIM operator code starts with "460" and the remaining
        // characters are digits, those digits replace it; for example "46001" gives 1.
        localNet_config.isp_type = 255;

        TelephonyManager mTelephonyMgr = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator;
        if (mTelephonyMgr != null)
            simOperator = mTelephonyMgr.getSimOperator();
        else
            simOperator = null;
        if (!TextUtils.isEmpty(simOperator)
                && simOperator.startsWith("460")) {

            String suffix = simOperator.substring("460".length());
            if (TextUtils.isDigitsOnly(suffix))
                localNet_config.isp_type = Integer.parseInt(suffix);
        }
        localNet_config.os_type = 1;
        // The screen resolution index is sent only when this SDK's versionCode is at least 1011,
        // the same threshold onCallEstablished checks before allowing video crop.
        if (versionCode() >= 1011) {
            Display localDisplay = ((WindowManager) appContext
                    .getSystemService("window")).getDefaultDisplay();
            localNet_config.screen_resolution = EngineUtils.screenResolutionIndex(
                    localDisplay.getWidth(), localDisplay.getHeight());
        }

        // The server recording flags and multi-user mode come from setParameters. They must be set
        // before joinChannel to affect the call, since only this builder reads them.
        localNet_config.support_audio_record = serverAudioRecord;
        localNet_config.support_video_record = serverVideoRecord;
        localNet_config.multi_user = multiMode;
        return localNet_config;
    }

    /**
     * Stops local recording and reports the result on the main thread. Peers get a SYNC_RECORD
     * notify only if something was actually recording. The files found in recordDir are passed as
     * absolute paths; the array stays null when no directory was set or the listing fails. reason
     * is 0 for a user stop and 1 when onRecordWarning forces the stop.
     */
    private void stopRecorderImpl(int reason) {
        OrcTrace.info("RtcEngine_Java", "stopRecorderImpl(" + reason + ")");
        String[] arrayOfString = null;
        if (recorder != null) {
            // Peers are told about the recording state once it has stopped.
            boolean wasRecording = recorder.isRecording();
            recorder.stop();
            if (wasRecording)
                sendSyncNotify(NotifyManager.NotifyType.SYNC_RECORD, -1L);
        }

        if (!TextUtils.isEmpty(recordDir)) {
            File localFile = new File(recordDir);
            if (localFile.isDirectory()) {
                File[] arrayOfFile = localFile.listFiles();
                if (arrayOfFile != null) {
                    arrayOfString = new String[arrayOfFile.length];
                    for (int i = 0; i < arrayOfFile.length; ++i)
                        arrayOfString[i] = arrayOfFile[i].getAbsolutePath();
                    OrcTrace.info("RtcEngine_Java", "Record file path->"
                            + localFile.getAbsolutePath() + "#count->"
                            + arrayOfFile.length);
                }
            }
        }
        mainHandler.post(new RecordStoppedTask(this, arrayOfString, reason));
    }

    /**
     * Sets up video reception and rendering for one remote user or, with -1, for every user except
     * the local one. Each channel uses the lower of the local and the user's protocol version,
     * mapped through videoProtocolVersion. It also gets the negotiated codec index and renders
     * into the user's own SurfaceView. Returns false only for the local id; an unknown uid is
     * skipped but still returns true.
     */
    private boolean startVideoReceive(long uid) {
        OrcTrace.info("RtcEngine_Java", "startVideoReceive ->" + uid);
        boolean bool = false;
        if (config.user_id != uid) {
            if (uid == -1L) {
                Iterator<ChannelUser> localIterator = remoteUsers.values()
                        .iterator();
                while (localIterator.hasNext()) {
                    ChannelUser user = localIterator.next();
                    if (user.userId == config.user_id)
                        continue;
                    videoEngine.createChannel(
                            user.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    user.netVersion)));
                    videoEngine.setCodec(user.userId, videoCodecIndex);
                    videoEngine.setProtocolVersion(user.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    user.netVersion)));
                    videoEngine.setRender(user.userId, user.surfaceView);
                    videoEngine.startReceive(user.userId);
                    videoEngine.startRender(user.userId);
                }
                bool = true;
            } else {
                ChannelUser user = remoteUsers.get(uid);
                if (user != null) {
                    videoEngine.createChannel(user.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    user.netVersion)));
                    videoEngine.setCodec(user.userId, videoCodecIndex);
                    videoEngine.setProtocolVersion(user.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    user.netVersion)));
                    videoEngine.setRender(user.userId, user.surfaceView);
                    videoEngine.startReceive(user.userId);
                    videoEngine.startRender(user.userId);
                }
                bool = true;
            }
        }
        OrcTrace.info("RtcEngine_Java", "startVideoReceive done");
        return bool;
    }

    /**
     * Deletes video channels for one uid or, with -1, for every entry. Unlike the voice helpers,
     * this loop includes the local user.
     */
    private void deleteVideoChannel(long uid) {
        OrcTrace.info("RtcEngine_Java", "deleteVideoChannel ->" + uid);
        if (uid == -1L) {
            Iterator<ChannelUser> localIterator = remoteUsers.values().iterator();
            while (localIterator.hasNext()) {
                ChannelUser user = localIterator.next();
                videoEngine.deleteChannel(user.userId);
            }
        } else {
            videoEngine.deleteChannel(uid);
        }
        OrcTrace.info("RtcEngine_Java", "deleteVideoChannel done");
    }

    /**
     * Chooses the audio send codec, configures the native engine and starts the send worker. The
     * local ChannelUser must already exist; onCallEstablished inserts it before calling here. The
     * bitrate is the middle of the QoS audio range. Returns false when sending did not start.
     */
    private boolean startVoiceSend() {
        AudioCodec codec = null;
        boolean started = false;
        OrcTrace.info("RtcEngine_Java", "startVoiceSend");
        ChannelUser voeOpt = remoteUsers.get(config.user_id);
        // The codec index is handed to QosConfig before the audio bitrate range is read below.
        QosConfig.getInstance().setAudioCodec(audioCodecIndex);
        int manualMode;
        // When the local entry's negotiated protocol version is below 3, manual mode is used. In
        // manual mode only codec indexes 2, 5 and 6 pick a codec, and the native engine is also
        // switched into manual mode after the send codec is set.
        if (voeOpt.netVersion < 3) {
            manualMode = 1;
        } else {
            manualMode = 0;
        }
        int codecIndex = audioCodecIndex;
        int bitrate = QosConfig.getInstance().getAudioBitrate().mid;
        int peerNetType = QosConfig.getInstance().getPeerNetType();
        if (manualMode != 0) {
            switch (codecIndex) {
                case 2:
                    codec = G711Codec.create();
                    break;
                case 5:
                    codec = IlbcCodec.create();
                    break;
                case 6:
                    codec = IsacCodec.create();
                    break;
                default:
                    codec = null;
                    break;
            }
        } else {
            // Outside manual mode, the codec depends on the peer network type stored by
            // onCallEstablished or onPeerNetTypeChange. Type 20 builds codecs with explicit
            // settings: index 4 becomes Opus at 16000 with 40, and index 2 becomes G.711 at 8000
            // with 30. Types 0 and 50 use the default Opus factory, and types 30 and 40 use the
            // plain one. Any unknown type yields no codec.
            switch (peerNetType) {
                case 0:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create();
                            break;
                        case 4:
                            codec = OpusCodec.createDefault();
                            break;
                        case 5:
                            codec = IlbcCodec.create();
                            break;
                        case 6:
                            codec = IsacCodec.create();
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                    switch (codecIndex) {
                        case 2:
                            OrcTrace.info("CodecG711Inst", "createCodec30Ms8K");
                            codec = new G711Codec(8000,
                                    30);
                            break;
                        case 4:
                            OrcTrace.info("CodecOpusInst", "createCodec40Ms16K");
                            codec = new OpusCodec(16000,
                                    40);
                            break;
                        case 5:
                            OrcTrace.info("CodecILBCInst", "createCodec30Ms8K");
                            codec = new IlbcCodec(8000, 30);
                            break;
                        case 6:
                            OrcTrace.info("CodecISACInst", "createCodec30Ms16K");
                            codec = new IsacCodec(16000,
                                    30);
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create();
                            break;
                        case 4:
                            codec = OpusCodec.create();
                            break;
                        case 5:
                            codec = IlbcCodec.create();
                            break;
                        case 6:
                            codec = IsacCodec.create();
                            break;
                        default:
                            break;
                    }
                    break;
                case 40:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create();
                            break;
                        case 3:
                            codec = null;
                            break;
                        case 4:
                            codec = OpusCodec.create();
                            break;
                        case 5:
                            codec = IlbcCodec.create();
                            break;
                        case 6:
                            codec = IsacCodec.create();
                            break;
                        default:
                            codec = null;
                            break;
                    }
                    break;
                case 50:
                    switch (codecIndex) {
                        case 2:
                            codec = G711Codec.create();
                            break;
                        case 4:
                            codec = OpusCodec.createDefault();
                            break;
                        case 5:
                            codec = IlbcCodec.create();
                            break;
                        case 6:
                            codec = IsacCodec.create();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    codec = null;
                    break;
            }
        }
        // Any combination without a codec, such as index 4 in manual mode or an unknown peer
        // network type, falls back to iLBC.
        if (codec == null)
            codec = IlbcCodec.create();
        codec.bitrate = bitrate;
        VoiceEngine codecEngine = voiceEngine;
        if (codecEngine.nativeEngine.acquireRef(false)) {
            codecEngine.nativeEngine.setSendCodec(codec.codecType, codec.sampleRate,
                    codec.packetSize, codec.channels, codec.bitrate);
        }
        codecEngine.nativeEngine.releaseRef();
        if (manualMode != 0) {
            VoiceEngine modeEngine = voiceEngine;
            if (modeEngine.nativeEngine.acquireRef(false)) {
                modeEngine.nativeEngine.setEngineManualMode(codec.codecType, codec.sampleRate);
            }
            modeEngine.nativeEngine.releaseRef();
        }
        // The stored audioMuted flag is applied before sending starts, so a mute set earlier
        // through setParameters or muteLocalAudioStream is already in force when sending begins.
        voiceEngine.setMute(audioMuted);
        VoiceEngine sendEngine = voiceEngine;
        // A Sender is created on first use. If its worker is already running, only a log line
        // follows; started stays false and the method reports failure.
        if (sendEngine.sender == null) {
            sendEngine.sender = sendEngine.new Sender();
        }
        if (!sendEngine.sender.worker.isRunning()) {
            if (sendEngine.nativeEngine.acquireRef(false) && sendEngine.nativeEngine.startSend() == 0) {
                started = true;
            }
            sendEngine.nativeEngine.releaseRef();
            // The Java worker starts only after native startSend returned 0, and prepare runs
            // first when the worker is idle.
            if (started) {
                VoiceEngine.Sender sender = sendEngine.sender;
                if (!sender.worker.isRunning()) {
                    sender.prepare();
                }
                sender.worker.start();
            }
        } else {
            OrcTrace.info("VoiceEngine-Java", "sender is already running");
        }
        return EngineUtils.checkResult(started, "RtcEngine_Java", "voe#startSend");
    }

    /**
     * Stops the send worker and drops the Sender, so the next startVoiceSend builds a fresh one.
     * It then stops the native send and only logs the result; the caller never sees a failure.
     */
    private void stopVoiceSend() {
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.sender != null && localVoiceEngine.sender.worker.isRunning()) {
            localVoiceEngine.sender.worker.stop();
            localVoiceEngine.sender = null;
        }
        boolean ret = localVoiceEngine.nativeEngine.acquireRef(false)
                && localVoiceEngine.nativeEngine.stopSend() == 0;
        localVoiceEngine.nativeEngine.releaseRef();
        EngineUtils.checkResult(ret, "RtcEngine_Java", "voe#stopSend");
    }

    /**
     * Stops rendering for one uid or, with -1, for every entry, the local preview included.
     */
    private void stopVideoRendering(long uid) {
        OrcTrace.info("RtcEngine_Java", "stopVideoRending(" + uid + ") start");
        if (uid == -1L) {
            Iterator<ChannelUser> localIterator = remoteUsers.values().iterator();
            while (localIterator.hasNext()) {
                ChannelUser user = localIterator.next();
                videoEngine.stopRender(user.userId);
            }
        } else {
            videoEngine.stopRender(uid);
        }
        OrcTrace.info("RtcEngine_Java", "stopVideoRending(" + uid + ") done");
    }

    /**
     * Stops receiving video for one uid or, with -1, for every entry. Channels remain until
     * deleteVideoChannel, so muteRemoteVideoStream can later restart a user through
     * startVideoReceive.
     */
    private void stopVideoReceive(long uid) {
        OrcTrace.info("RtcEngine_Java", "stopVideoReceive(" + uid + ") start");
        if (uid == -1L) {
            Iterator<ChannelUser> localIterator = remoteUsers.values().iterator();
            while (localIterator.hasNext()) {
                ChannelUser user = localIterator.next();
                videoEngine.stopReceive(user.userId);
            }
        } else {
            videoEngine.stopReceive(uid);
        }
        OrcTrace.info("RtcEngine_Java", "stopVideoReceive(" + uid + ") done");
    }

    /**
     * Configures the local video channel and starts capture with sending. It needs the local
     * ChannelUser from onCallEstablished for its protocol version and preview SurfaceView. The
     * encode resolution index picks the capture format, the stored mute flag decides whether local
     * video starts paused, and the peer's screen resolution becomes the crop target. Returns false
     * when the device has no camera or the preview call fails.
     */
    private boolean startVideoSend() {
        boolean bool = true;
        boolean started = false;
        OrcTrace.info("RtcEngine_Java", "startVideoSend");
        ChannelUser self = remoteUsers.get(config.user_id);
        int i = videoProtocolVersion(self.netVersion);
        OrcTrace.info("RtcEngine_Java",
                "local video protocol ver -> " + i);
        VideoEngine2 localVideoEngine = videoEngine;
        // The local id is also stored on the video engine; takeSnapshot compares against it to
        // choose a local or a remote snapshot.
        long localUserId = localVideoEngine.localUserId = config.user_id;
        localVideoEngine.localVideo.setUserId(localUserId);
        videoEngine.setProtocolVersion(config.user_id, i);
        // otherScreenResolution is null when onCallEstablished found no entry for the peer's index
        // or disabled cropping.
        videoEngine.localVideo.setCropResolution(otherScreenResolution);
        videoEngine.setCodec(config.user_id, videoCodecIndex);
        videoEngine.setRender(config.user_id, self.surfaceView);
        videoEngine.startRender(config.user_id);
        if (videoMuted)
            videoEngine.pauseLocalVideo();
        else {
            videoEngine.resumeLocalVideo();
        }

        int j = videoEncodeResolution;
        CaptureFormat format;
        MediaDeviceManager.initVideoResolutions();
        // Only indexes 1 to 10 select their own capture format; any other value uses index 4.
        if ((j > 0) && (j <= 10)) {
            format = MediaDeviceManager.videoResolutions.get(j);
        } else {
            format = MediaDeviceManager.videoResolutions.get(4);
        }

        // Without any camera the preview never starts and started stays false, so the caller posts
        // a send error. The first argument to startPreviewWithSend is derived from the current
        // camera's facing, or from defaultFrontCamera when no camera is open yet, together with
        // which camera names exist.
        if (Camera.getNumberOfCameras() > 0) {
            boolean frontByDefault = defaultFrontCamera;
            int k = videoEngine.localVideo.currentCameraId();
            if (k >= 0 ? EngineUtils.isFrontFacing(k) : frontByDefault) {
                if (TextUtils.isEmpty(EngineUtils.cameraName(1)))
                    bool = false;
            } else if (!TextUtils.isEmpty(EngineUtils.cameraName(0))) {
                bool = false;
            }
            started = EngineUtils.checkResult(videoEngine.localVideo.startPreviewWithSend(bool, format.width,
                    format.height, format.frameRate), "RtcEngine_Java",
                    "vie#startPreviewWithSend");
        }
        return started;
    }

    /**
     * Always returns true. It only stops local capture and leaves the local render and channel
     * untouched.
     */
    private boolean stopVideoSend() {
        OrcTrace.info("RtcEngine_Java", "stopVideoSend");
        videoEngine.localVideo.stop();
        OrcTrace.info("RtcEngine_Java", "stopVideoSend done");
        return true;
    }

    /**
     * Forwarded to the application directly on the calling thread, and only while the engine is
     * running.
     */
    @Override
    public final void onDisconnectServer() {
        OrcTrace.info("RtcEngine_Java", "onDisconnectServer");
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else if (eventHandler != null)
            eventHandler.onDisconnectServer();
    }

    @Override
    public final void onP2PState(int state) {
        OrcTrace.info("RtcEngine_Java", "onP2PState->" + state);
    }

    /**
     * Device events are only logged here; the application receives them through a task posted to
     * the main looper. The other media event callbacks below follow the same pattern.
     */
    @Override
    public final void onAudioDeviceEvent(int event, String desc) {
        OrcTrace.info("RtcEngine_Java", "onAudioDeviceEvent->" + event + "#"
                + desc);
        mainHandler.post(new AudioDeviceEventTask(this, event, desc));
    }

    @Override
    public final void onFirstVideoFrameAvailable(long uid) {
        OrcTrace.info("RtcEngine_Java", "onFirstVideoFrameAvailable->" + uid);
        mainHandler.post(new FirstVideoFrameTask(this, uid));
    }

    /**
     * Tears down everything held for a user who left, in this order: playout, receiving, voice
     * channel (saving its statistics), rendering, video receiving and video channel. The user is
     * then removed from remoteUsers and the notify manager before the application is told. Ignored
     * unless the engine is running.
     */
    @Override
    public final void onUserLeave(long uid, int reason) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "onUserLeave->" + uid + " #"
                    + reason);
            if (engineStatus.get() != 3)
                OrcTrace.info("RtcEngine_Java", "status not running");
            else {
                stopVoicePlayout(uid);
                stopVoiceReceiving(uid);
                deleteVoiceChannel(uid);
                stopVideoRendering(uid);
                stopVideoReceive(uid);
                deleteVideoChannel(uid);
                remoteUsers.remove(Long.valueOf(uid));
                notifyManager.removeUser(uid);
                OrcTrace.info("RtcEngine_Java", "user remained->"
                        + remoteUsers.size());
                if (eventHandler != null)
                    eventHandler.onUserLeave(uid, reason);
            }
        }
    }

    @Override
    public final void onVideoDeviceEvent(long uid, int event, String desc) {
        OrcTrace.info("RtcEngine_Java", "onVideoDeviceEvent->" + uid + "#"
                + event + "#" + desc);
        mainHandler.post(new VideoDeviceEventTask(this, uid, event, desc));
    }

    /**
     * Handles a remote user entering. Before the call is established the info is only queued in
     * pendingUsers. For a user already known, the existing voice and video channels are torn down
     * and rebuilt below, reusing the same ChannelUser and SurfaceView. A new user gets a fresh
     * entry with its network version. Finally that user alone receives a full status sync.
     */
    @Override
    public final void onUserJoin(long uid, user_info info) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "onUserJoin->" + uid + ", "
                    + info.toString());
            // The pending check comes before the status check, so joins are queued even while
            // joinChannel is still in status 2.
            if (!callEstablished) {
                pendingUsers.put(Long.valueOf(uid),
                        info);
                OrcTrace.info("RtcEngine_Java", "pending user");
            } else if (engineStatus.get() != 3)
                OrcTrace.info("RtcEngine_Java", "status not running");
            else {
                if (remoteUsers.containsKey(Long.valueOf(uid))) {
                    videoEngine.stopRender(uid);
                    videoEngine.stopReceive(uid);
                    videoEngine.deleteChannel(uid);
                    voiceEngine.stopPlayout(uid);
                    voiceEngine.stopReceiving(uid);
                    voiceEngine.deleteChannel(uid);
                    if (notifyManager != null) {
                        notifyManager.removeUser(uid);
                    }
                } else {
                    ChannelUser user = new ChannelUser();
                    user.userId = uid;
                    user.surfaceView = EngineUtils.createSurfaceView(appContext);
                    user.netVersion = info.net_version;
                    remoteUsers.put(Long.valueOf(uid), user);
                }
                startVoicePlayout(uid);
                // rtc_type 2 is the video call type, so remote video is received only in video
                // calls.
                if (config.rtc_type == 2)
                    startVideoReceive(uid);
                if (eventHandler != null)
                    eventHandler.onUserJoined(uid);
                sendSyncNotify(NotifyManager.NotifyType.SYNC_ALL_STATUS, uid);
            }
        }
    }

    @Override
    public final void onMuteStatusChange(long uid, boolean muted) {
        OrcTrace.info("RtcEngine_Java", "onMuteStatusChange->" + uid + "#"
                + muted);
        mainHandler.post(new MuteStatusTask(this, uid, muted));
    }

    @Override
    public final void onSnapshot(long uid, boolean success,
            String file) {
        OrcTrace.info("RtcEngine_Java", "onSnapshot->" + uid + "#"
                + success);
        mainHandler.post(new SnapshotTask(this, uid, success,
                file));
    }

    /**
     * Tells the application the channel was joined, passing the server's code and file names
     * whatever the code is. In multi mode with code 200, the call is then established right here
     * from a locally built parameter set, without waiting for a separate onCallEstablished.
     */
    @Override
    public final void onConnectedServer(auth_result result) {
        OrcTrace.info("RtcEngine_Java", "onConnectedServer->"
                + result.toString());
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else {
            if (eventHandler != null) {
                eventHandler.onJoinedChannel(result.code,
                        result.videoFileName,
                        result.audioFileName);
            }
            if ((multiMode) && (result.code == 200)) {
                rtc_parameter localTrtcRtc_parameter = new rtc_parameter();

                int audioParam;
                // Audio codec index by device level: level 1 gives 2, levels 2 and 3 give 5, and
                // any other level gives 4. Video uses index 5 and resolution index 11, and both
                // protocol versions are the local one, so the minimum taken later equals the local
                // version.
                switch (DeviceLevel.level()) {
                    case 1:
                        audioParam = 2;
                        break;
                    case 2:
                    case 3:
                        audioParam = 5;
                        break;
                    default:
                        audioParam = 4;
                        break;
                }
                localTrtcRtc_parameter.audio_parameter = audioParam;
                localTrtcRtc_parameter.video_parameter = 5;
                localTrtcRtc_parameter.video_resolution = 11;
                localTrtcRtc_parameter.my_protocal_version = Netlib.version();
                localTrtcRtc_parameter.other_protocal_version = Netlib.version();
                localTrtcRtc_parameter.other_screen_resolution = 0;
                // other_net_type is filled in, but onCallEstablished forces a peer network type of
                // 0 in multi mode anyway.
                localTrtcRtc_parameter.other_net_type = 2;
                onCallEstablished(localTrtcRtc_parameter);
            }
        }
    }

    /**
     * Runs once per join. It records the negotiated codecs and resolutions, inserts the local
     * ChannelUser, starts the speaker controller and sets the peer network type. Unless the user
     * is audience, it then starts sending. Queued joins are replayed last. A repeat call while
     * callEstablished is already true only logs a reconnect.
     */
    @Override
    public final void onCallEstablished(rtc_parameter parameter) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "onCallEstablished");
            OrcTrace.info("RtcEngine_Java", parameter.toString());
            if (engineStatus.get() != 3) {
                OrcTrace.info("RtcEngine_Java", "status not running");
            } else if (!callEstablished) {
                callEstablished = true;
                // The lower of the two protocol versions becomes the local entry's netVersion; 13
                // and 12 give 12. startVoiceSend and startVideoSend read it back from remoteUsers.
                int protocolVersion = Math.min(parameter.my_protocal_version, parameter.other_protocal_version);
                OrcTrace.info("RtcEngine_Java",
                        "my protocol version -> " + parameter.my_protocal_version);
                OrcTrace.info("RtcEngine_Java",
                        "remote protocol version -> " + parameter.other_protocal_version);
                ChannelUser self = new ChannelUser();
                self.userId = config.user_id;
                self.netVersion = protocolVersion;
                self.surfaceView = EngineUtils.createSurfaceView(appContext);
                // The local entry is inserted before either send path runs, because both look it
                // up by config.user_id.
                remoteUsers.put(config.user_id, self);
                audioCodecIndex = parameter.audio_parameter;
                OrcTrace.info("RtcEngine_Java",
                        "audio codec index -> " + audioCodecIndex);
                videoCodecIndex = parameter.video_parameter;
                OrcTrace.info("RtcEngine_Java",
                        "video codec index -> " + videoCodecIndex);
                OrcTrace.info("RtcEngine_Java",
                        "video other decode resolution index -> "
                                + parameter.video_resolution);
                // The encode resolution can only drop here: with 6 computed locally and 4 from the
                // peer, 4 is used.
                videoEncodeResolution = Math
                        .min(videoEncodeResolution, parameter.video_resolution);
                OrcTrace.info("RtcEngine_Java",
                        "video encode resolution index -> "
                                + videoEncodeResolution);
                // The peer's screen resolution index selects the crop target from
                // EngineUtils.screenResolutions, which is built on first use. A protocol version
                // below 10 or a local versionCode below 1011 clears the target again, disabling
                // crop.
                int screenResolution = parameter.other_screen_resolution;
                if (EngineUtils.screenResolutions == null)
                    EngineUtils.initScreenResolutions();
                otherScreenResolution = EngineUtils.screenResolutions.get(screenResolution);
                OrcTrace.info("RtcEngine_Java",
                        new StringBuilder("video other resolution -> ")
                                .append(otherScreenResolution == null ? "null"
                                        : otherScreenResolution.toString())
                                .toString());
                if ((protocolVersion < 10) || (versionCode() < 1011)) {
                    otherScreenResolution = null;
                    OrcTrace.info("RtcEngine_Java", "disable video crop");
                }
                if (eventHandler != null)
                    eventHandler.onCallEstablished();
                speakerController.start();
                int peerNetType;
                QosConfig qos = QosConfig.getInstance();
                // Peer network types 1, 2, 11 and 12 map to 40, 20, 50 and 30. Anything else, and
                // every multi-mode call, maps to 0. startVoiceSend reads the value back from
                // QosConfig to pick the codec.
                if (multiMode) {
                    peerNetType = 0;
                } else {
                    switch (parameter.other_net_type) {
                        case 1:
                            peerNetType = 40;
                            break;
                        case 2:
                            peerNetType = 20;
                            break;
                        case 11:
                            peerNetType = 50;
                            break;
                        case 12:
                            peerNetType = 30;
                            break;
                        default:
                            peerNetType = 0;
                            break;
                    }
                }

                qos.setPeerNetType(peerNetType);
                // Audience members send nothing. A failure to start sending is reported through a
                // task posted to the main thread rather than thrown.
                if (isAudience()) {
                    OrcTrace.info("RtcEngine_Java", "role is audience");
                } else {
                    if (!startVoiceSend())
                        mainHandler.post(new VoiceSendErrorTask(this));
                    if (config.rtc_type == 2) {
                        if (!startVideoSend()) {
                            mainHandler.post(new VideoSendErrorTask(this));
                        }
                    }
                }
                // The replay runs after callEstablished was set, so each queued user takes the
                // full join path. That path never touches pendingUsers, so iterating the plain
                // HashMap here is not disturbed, and the reentrant monitor lets the nested
                // synchronized onUserJoin proceed.
                Iterator<Long> localIterator = pendingUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    long userId = localIterator.next().longValue();
                    onUserJoin(userId, pendingUsers.get(Long.valueOf(userId)));
                }
                pendingUsers.clear();
            } else {
                OrcTrace.info("RtcEngine_Java", "reConnecting");
            }
        }
    }

    /**
     * Sends a text command as UTF-8 bytes to one uid. It needs an established, running call. If
     * the network service state is not 1, the command is dropped without a log line.
     */
    @Override
    public final void sendCommand(String command, long uid) {
        if ((callEstablished) && (engineStatus.get() == 3) && (netService != null)) {
            if (netService.state.get() == 1) {
                byte[] arrayOfByte = command.getBytes(Charset.forName("UTF-8"));
                Netlib.sendNotify(arrayOfByte, arrayOfByte.length, uid);
            }
        } else {
            OrcTrace.info("RtcEngine_Java", "can not send command");
        }
    }

    /**
     * Acts only when the speaker controller has AECM mode enabled. The mode is 3 for the speaker,
     * 1 for a plugged headset and 2 otherwise.
     */
    @Override
    public final void onSpeakerStateChanged(boolean speakerOn) {
        if (!speakerController.aecmModeEnabled)
            return;
        int i = speakerOn ? 3 : speakerController.isHeadsetPlugged() ? 1 : 2;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            localVoiceEngine.nativeEngine.setAecmMode(i);
        }
        localVoiceEngine.nativeEngine.releaseRef();
    }

    /**
     * Pushes the current QoS audio rate, RTT and video rate thresholds to the network library when
     * the network service state is 1. The videoQuality field is overwritten with the QoS value on
     * every call, replacing any key_video_quality set earlier.
     */
    @Override
    public final void onBitrateConfigChanged(boolean all, boolean video,
            boolean audio) {
        BitrateRange videoBitrate = QosConfig.getInstance().getVideoBitrate();
        BitrateRange audioBitrate = QosConfig.getInstance().getAudioBitrate();
        NetService localNetService = netService;
        int rttMax = QosConfig.getInstance().getRttMaxThreshold();
        int rttMin = QosConfig.getInstance().getRttMinThreshold();
        if (localNetService.state.get() == 1) {
            Netlib.setAudioRateAndRttThreshold(audioBitrate.max, audioBitrate.min, rttMax, rttMin);
            Netlib.setVideoRateThreshold(videoBitrate.mid, videoBitrate.max, videoBitrate.min);
        }
        videoQuality = QosConfig.getInstance().getVideoQuality();
        if (netService.state.get() == 1) {
            Netlib.setVideoQuality(videoQuality);
        }
        if ((all) || (video))
            OrcTrace.info("RtcEngine_Java", "video bitrate -> " + videoBitrate.toString());
        if ((all) || (audio))
            OrcTrace.info("RtcEngine_Java", "audio bitrate -> " + audioBitrate.toString());
    }

    @Override
    public final void sendAudio(byte[] data, int length, int sequence) {
        if ((netService != null)
                && (netService.state.get() == 1)) {
            Netlib.sendAudio(data, length, sequence);
        }
    }

    /**
     * Ignores data from users not in remoteUsers. The payload is decoded with the platform default
     * charset, while sendCommand encodes with UTF-8.
     */
    @Override
    public final void onReceiveNotify(byte[] data, long uid) {
        if ((data == null) || (notifyManager == null)
                || (!remoteUsers.containsKey(Long.valueOf(uid))))
            return;
        notifyManager.handleNotify(new String(data), uid);
    }

    /**
     * Media packets that arrive before the call is established, or after leaveChannel cleared the
     * flag, are dropped.
     */
    @Override
    public final void onReceiveVideo(byte[] data, long uid, int frameType, int length) {
        if (!callEstablished)
            return;
        videoEngine.remoteVideo.onPacket(uid, frameType, data, length);
    }

    /**
     * Logs when the engine is not running but still applies the rate to the native send codec, and
     * always returns 0.
     */
    @Override
    public final int setVoiceBitrate(int bitrate) {
        OrcTrace.info("RtcEngine_Java", "Voice bitrate->" + bitrate);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        }
        if (voiceEngine != null) {
            VoiceEngine localVoiceEngine = voiceEngine;
            long rate = bitrate;
            if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                localVoiceEngine.nativeEngine.setSendCodecRate(rate);
            }
            localVoiceEngine.nativeEngine.releaseRef();
        }
        return 0;
    }

    @Override
    public final void onSelfLeave() {
        OrcTrace.info("RtcEngine_Java", "onSelfLeave");
        if (eventHandler != null)
            eventHandler.onLeaveChannel();
    }

    /**
     * Spaces out key-frame requests in one-to-one calls: the minimum gap is (netQuality + 1)
     * seconds. With netQuality 2, a second request within 3000 ms is dropped. Multi mode never
     * sends them.
     */
    @Override
    public final void requestKeyFrame(long uid) {
        if ((!multiMode)
                && (SystemClock.elapsedRealtime() - lastKeyFrameRequestTime > (netQuality + 1) * 1000)) {
            sendSyncNotify(NotifyManager.NotifyType.REQ_VIDEO_KEY_FRAME, uid);
            OrcTrace.info("RtcEngine_Java", "request remote key frame!");
            lastKeyFrameRequestTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Stores the latest quality, which sets the key-frame request spacing, and forwards it to the
     * application, but only while the engine is running.
     */
    @Override
    public final void onNetChange(long uid, int quality) {
        OrcTrace.info("RtcEngine_Java", "onNetChange->" + quality);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            netQuality = quality;
            if (eventHandler != null) {
                eventHandler.onNetworkQuality(uid, quality);
            }
        }
    }

    @Override
    public final void onCameraStatusChange(long uid, boolean enabled) {
        OrcTrace.info("RtcEngine_Java", "onCameraStatusChange->" + uid + "#"
                + enabled);
        mainHandler.post(new CameraStatusTask(this, uid, enabled));
    }

    @Override
    public final void sendVideo(byte[] data, int length, int frameType) {
        if ((netService != null)
                && (netService.state.get() == 1)) {
            Netlib.sendVideo(data, length, frameType);
        }
    }

    /**
     * Hands each audio packet with its sequence number to the native engine for the sender's uid.
     * Packets are dropped before the call is established.
     */
    @Override
    public final void onReceiveAudio(byte[] data, long uid, int sequence, int length) {
        if (!callEstablished)
            return;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            localVoiceEngine.nativeEngine.receivePacket(uid, data,
                    0, length, sequence);
        }
        localVoiceEngine.nativeEngine.releaseRef();
    }

    @Override
    public final void onPeerDisconnected() {
        OrcTrace.info("RtcEngine_Java", "onPeerDisconnected");
    }

    /**
     * The new peer network type is stored only in a running call; startVoiceSend sees it the next
     * time it runs.
     */
    @Override
    public final void onPeerNetTypeChange(int netType) {
        OrcTrace.info("RtcEngine_Java", "onPeerNetTypeChange->" + netType);
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else
            QosConfig.getInstance().setPeerNetType(netType);
    }

    /**
     * A peer's key-frame request goes straight to the local encoder, without any status check.
     */
    @Override
    public final void onRequestKeyFrame(long uid) {
        OrcTrace.info("RtcEngine_Java", "onRequestKeyFrame->" + uid);
        videoEngine.localVideo.requestKeyFrame();
    }

    @Override
    public final void onRtcModeChange(long uid, int mode) {
        OrcTrace.info("RtcEngine_Java", "onRtcModeChange->" + uid + "#"
                + mode);
        mainHandler.post(new RtcModeTask(this, mode, uid));
    }

    @Override
    public final void onRecordStatusChange(long uid, boolean recording) {
        OrcTrace.info("RtcEngine_Java", "onRecordStatusChange->" + uid + "#"
                + recording);
        mainHandler.post(new RecordStatusTask(this, uid, recording));
    }

    @Override
    public final void onProtocolIncompatible(int status) {
        OrcTrace.info("RtcEngine_Java", "onProtocolIncompatible->" + status);
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else if (eventHandler != null)
            eventHandler.onProtocolIncompatible(status);
    }

    /**
     * A recorder warning forces the recording to stop with reason 1, and that reason reaches the
     * application together with the file list.
     */
    @Override
    public final void onRecordWarning(long uid) {
        OrcTrace.warn("RtcEngine_Java", "onRecordWarning ->" + uid);
        stopRecorderImpl(1);
    }

    /**
     * FPS reports reach the application only when key_video_fps_reported is true.
     */
    @Override
    public final void onVideoFpsReported(long uid, int fps) {
        if (!videoFpsReported)
            return;
        mainHandler.post(new VideoFpsTask(this, uid, fps));
    }

    /**
     * Releases everything the constructor and joinChannel set up: network service, voice send
     * worker and native reference, local and remote video, notify manager, speaker controller,
     * recorder, network observer, QoS state and power locks. Tracing is shut down last. If
     * netService.dispose reports failure, teardown still completes, but IllegalStateException is
     * thrown at the end. Afterwards the engine fields are null, so most methods would fail.
     */
    @Override
    public final void dispose() {
        synchronized (this) {
            boolean needLeave = false;
            OrcTrace.info("RtcEngine_Java", "dispose start");
            if (!netService.dispose()) {
                needLeave = true;
            }
            VoiceEngine localVoiceEngine = voiceEngine;
            OrcTrace.info("VoiceEngine-Java", "dispose start");
            if (localVoiceEngine.sender != null) {
                localVoiceEngine.sender.worker.stop();
            }
            localVoiceEngine.nativeEngine.releaseRef();
            OrcTrace.info("VoiceEngine-Java", "dispose done");
            VideoEngine2 localVideoEngine = videoEngine;
            OrcTrace.info("VideoEngine2", "vie2 dispose start");
            localVideoEngine.localVideo.dispose();
            localVideoEngine.remoteVideo.dispose();
            localVideoEngine.localVideo = null;
            localVideoEngine.remoteVideo = null;
            VideoResourceManager.getInstance().release();
            OrcTrace.info("VideoEngine2", "vie2 dispose done");
            notifyManager.stop();
            speakerController.stop();
            recorder.stop();
            NetworkMonitor.removeObserver(this);
            QosConfig.getInstance().reset();
            updatePowerLocks(false);
            voiceEngine = null;
            videoEngine = null;
            notifyManager = null;
            speakerController = null;
            recorder = null;
            orientationListener = null;
            eventHandler = null;
            OrcTrace.info("RtcEngine_Java", "dispose done");
            OrcTrace.shutdown();
            if (needLeave) {
                throw new IllegalStateException(
                        "need leave channel before dispose");
            }
        }
    }

    /**
     * Returns -1 when the engine is not running, 0 when the native reference cannot be taken, and
     * otherwise the native result. A negative direction passes true to adjustPacketSize; zero or
     * positive passes false.
     */
    @Override
    public final int adjustVoicePacketSize(int direction) {
        OrcTrace.info("RtcEngine_Java", "Voice packet size->" + direction);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
            return -1;
        }
        int i = 0;
        boolean bool = direction < 0;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            i = localVoiceEngine.nativeEngine.adjustPacketSize(bool);
        }
        localVoiceEngine.nativeEngine.releaseRef();
        return i;
    }

    /**
     * Returns -1 outside a running call. The rate is applied only if local video has started, but
     * 0 is returned either way.
     */
    @Override
    public final int setVideoBitrate(int bitrate) {
        OrcTrace.info("RtcEngine_Java", "Video bitrate->" + bitrate);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
            return -1;
        }
        if (videoEngine.localVideo.isStarted()) {
            videoEngine.localVideo.setBitrate(bitrate);
        }
        return 0;
    }

    @Override
    public final boolean frontCameraIsUsing() {
        synchronized (this) {
            return videoEngine.localVideo.isFrontCamera();
        }
    }

    /**
     * Every connection type change is reported on the main thread. For types other than 70 the
     * network is flushed: after a one-second delay when user_type is 2, immediately otherwise.
     * flushNetwork itself does nothing unless the call is running.
     */
    @Override
    public final void onConnectionTypeChanged(int type) {
        OrcTrace.info("RtcEngine_Java", "onConnectionTypeChanged ("
                + type + ")");
        mainHandler.post(new ConnectionTypeTask(this, type));
        if (type != 70) {
            if (config.user_type == 2) {
                mainHandler.postDelayed(new FlushNetworkTask(this), 1000L);
            } else
                flushNetwork();
        }
    }

    /**
     * Returns the requested settings, or the fixed list of 21 keys below when the argument is
     * null. Each value comes from getParameter, and keys that yield null, such as unknown ones,
     * are left out of the result.
     */
    @Override
    public final RtcParameters getParameters(RtcParameters parameters) {
        synchronized (this) {
            RtcParameters localRtcParameters = new RtcParameters();
            List<String> localObject = new ArrayList<>();
            if (parameters == null) {
                localObject.add("key_video_encoder_mode");
                localObject.add("key_video_decoder_mode");
                localObject.add("key_video_supported_hw_decoder");
                localObject.add("key_video_supported_hw_encoder");
                localObject.add("key_video_mute_local_stream");
                localObject.add("key_video_quality");
                localObject.add("key_video_crop_before_send");
                localObject.add("key_video_rotate_before_rending");
                localObject.add("key_video_default_front_camera");
                localObject.add("key_video_fps_reported");
                localObject.add("key_audio_call_proximity");
                localObject.add("key_audio_mute_local_stream");
                localObject.add("key_audio_effect_acoustic_echo_canceler");
                localObject.add("key_audio_effect_automatic_gain_control");
                localObject.add("key_audio_effect_noise_suppressor");
                localObject.add("key_session_multi_mode_user_role");
                localObject.add("key_session_multi_mode");
                localObject.add("key_server_audio_record");
                localObject.add("key_server_video_record");
                localObject.add("key_device_default_rotation");
                localObject.add("key_device_rotation_fixed_offset");
            } else {
                localObject.addAll(parameters.keys());
            }
            Iterator<String> iterator = localObject.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                if (getParameter(str) != null)
                    localRtcParameters.setObject(str, getParameter(str));
            }
            return localRtcParameters;
        }
    }

    @Override
    public final int getRole() {
        synchronized (this) {
            return role;
        }
    }

    @Override
    public final int getRtcMode() {
        synchronized (this) {
            return config.rtc_type;
        }
    }

    /**
     * Statistics are returned only in status 1, that is after leaveChannel filled them. Before any
     * join the field is still null, and during a call the result is null.
     */
    @Override
    public final RtcStatistic getStatistic() {
        synchronized (this) {
            RtcStatistic localRtcStatistic = null;
            if (engineStatus.get() == 1) {
                localRtcStatistic = statistic;
            }
            return localRtcStatistic;
        }
    }

    /**
     * Returns the engine-created SurfaceView for a user, including the local user once the call is
     * established, or null for unknown users.
     */
    @Override
    public final SurfaceView getSurfaceRender(long uid) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "getSurfaceRender: " + uid);
            ChannelUser user = remoteUsers.get(uid);
            SurfaceView surfaceView;
            if (user != null) {
                surfaceView = user.surfaceView;
            } else {
                surfaceView = null;
            }
            return surfaceView;
        }
    }

    @Override
    public final boolean hasMultipleCameras() {
        synchronized (this) {
            return Camera.getNumberOfCameras() > 1;
        }
    }

    @Override
    public final boolean isLocalRecording() {
        synchronized (this) {
            return (recorder != null) && (recorder.isRecording());
        }
    }

    /**
     * Validates the config, moves the status from 1 to 2, computes codec and resolution indexes,
     * builds net_config and starts the network service. Settings such as multi mode, quality and
     * the server recording flags must be set before this call, because they are read here. On
     * success it enables notify handling, QoS callbacks, network monitoring and the orientation
     * sensor. On failure the status returns to 1.
     */
    @Override
    public final boolean joinChannel(RtcConfig config) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "joinChannel");
            EngineUtils.checkNotNull(config, "join channel error [config is null]");
            // Accepted values: rtc_type 1 or 2, a positive user id, at least one TURN group, a
            // nonzero channel, user_type in {0, 1, 2, 3, 101, 201}, a non-null token, and
            // encrypt_type 0, 1 or 2. A violation throws IllegalArgumentException before any state
            // changes.
            if ((config.rtc_type != 2)
                    && (config.rtc_type != 1)) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [rtc_type]");
            }
            if (config.user_id <= 0L) {
                throw new IllegalArgumentException("RtcConfig invalid [id]");
            }
            if ((config.turn == null)
                    || (config.turn.size() == 0)) {
                throw new IllegalArgumentException("RtcConfig invalid [turn]");
            }
            if (config.channel == 0L) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [channel]");
            }
            if ((config.user_type != 201)
                    && (config.user_type != 101)
                    && (config.user_type != 1)
                    && (config.user_type != 0)
                    && (config.user_type != 2)
                    && (config.user_type != 3)) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [user_type]");
            }
            if (config.encrypt_token == null) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [encrypt_token]");
            }
            if ((config.encrypt_type != 1)
                    && (config.encrypt_type != 2)
                    && (config.encrypt_type != 0)) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [encrypt_type]");
            }
            // Only status 1 can join, once the config is valid. It moves to 2 during setup and ends
            // at 3 on success or 1 if netService.start fails. A second join while one is active
            // returns false.
            if (!engineStatus.compareAndSet(1, 2)) {
                OrcTrace.warn("RtcEngine_Java",
                        "joinChannel error (status not stop)");
                return false;
            }
            OrcTrace.info("Config",
                    "type:" + config.rtc_type + ", user_id:"
                            + config.user_id + ", user_type:"
                            + config.user_type + ", remote_user_type:"
                            + config.peer_user_type);
            OrcTrace.info("Config", "channel:" + config.channel);
            OrcTrace.info("Config", "encrypt_type:"
                    + config.encrypt_type + ", token:*********************");
            // The following blocks only log the optional net, audio and video parameters, writing
            // [null] for absent parts; the token itself is masked in the line above.
            StringBuilder localStringBuilder = new StringBuilder("net optional = {");
            if (config.net_optional_param == null) {
                localStringBuilder.append("null");
            } else {
                localStringBuilder.append("rtt_2g:");
                if (config.net_optional_param.rtt_2g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + config.net_optional_param.rtt_2g.min);
                    localStringBuilder.append(", max:"
                            + config.net_optional_param.rtt_2g.max
                            + "]");
                }

                localStringBuilder.append(", rtt_3g:");
                if (config.net_optional_param.rtt_3g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + config.net_optional_param.rtt_3g.min);
                    localStringBuilder.append(", max:"
                            + config.net_optional_param.rtt_3g.max
                            + "]");
                }

                localStringBuilder.append(", rtt_4g:");
                if (config.net_optional_param.rtt_4g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + config.net_optional_param.rtt_4g.min);
                    localStringBuilder.append(", max:"
                            + config.net_optional_param.rtt_4g.max
                            + "]");
                }

                localStringBuilder.append(", rtt_wifi:");
                if (config.net_optional_param.rtt_wifi == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + config.net_optional_param.rtt_wifi.min);
                    localStringBuilder.append(", max:"
                            + config.net_optional_param.rtt_wifi.max
                            + "]");
                }

                localStringBuilder.append(", p2p:");
                if (config.net_optional_param.p2p == null) {
                    localStringBuilder.append("[null]");
                } else
                    localStringBuilder.append(Boolean.valueOf(config.net_optional_param.p2p.enable));
                localStringBuilder.append(", dTunnel:");

                if (config.net_optional_param.dTunnel == null) {
                    localStringBuilder.append("[null]");
                } else
                    localStringBuilder.append(Boolean.valueOf(config.net_optional_param.dTunnel.enable));
                localStringBuilder.append(", other:");
                if (config.net_optional_param.threshold == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[bandwidth:"
                            + config.net_optional_param.threshold.bandwidth_threshold);
                    localStringBuilder.append(", packet loss:"
                            + config.net_optional_param.threshold.packet_loss_threshold
                            + "]");
                }
            }
            localStringBuilder.append("}");
            OrcTrace.info("Config", localStringBuilder.toString());
            localStringBuilder = new StringBuilder("audio_optional = {");
            if (config.audio_optional_param == null) {
                localStringBuilder.append("null");
            } else {
                localStringBuilder.append("2g:");
                if (config.audio_optional_param.bitrate_2g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.audio_optional_param.bitrate_2g.value);
                    localStringBuilder.append(", op:"
                            + config.audio_optional_param.bitrate_2g.operation
                            + "]");
                }

                localStringBuilder.append(", 3g:");
                if (config.audio_optional_param.bitrate_3g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.audio_optional_param.bitrate_3g.value);
                    localStringBuilder.append(", op:"
                            + config.audio_optional_param.bitrate_3g.operation
                            + "]");
                }

                localStringBuilder.append(", 4g:");
                if (config.audio_optional_param.bitrate_4g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.audio_optional_param.bitrate_4g.value);
                    localStringBuilder.append(", op:"
                            + config.audio_optional_param.bitrate_4g.operation
                            + "]");
                }

                localStringBuilder.append(", wifi:");
                if (config.audio_optional_param.bitrate_wifi == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.audio_optional_param.bitrate_wifi.value);
                    localStringBuilder.append(", op:"
                            + config.audio_optional_param.bitrate_wifi.operation
                            + "]");
                }

                localStringBuilder.append(", weight:");
                if (config.audio_optional_param.weight == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[up:"
                            + config.audio_optional_param.weight.up);
                    localStringBuilder.append(", down:"
                            + config.audio_optional_param.weight.down
                            + "]");
                }
            }
            localStringBuilder.append("}");
            OrcTrace.info("Config", localStringBuilder.toString());
            localStringBuilder = new StringBuilder("video_optional = {");
            if (config.video_optional_param == null) {
                localStringBuilder.append("null");
            } else {
                localStringBuilder.append("cellular:");
                if (config.video_optional_param.bitrateCellular == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.video_optional_param.bitrateCellular.value);
                    localStringBuilder.append(", op:"
                            + config.video_optional_param.bitrateCellular.operation
                            + "]");
                }

                localStringBuilder.append(", wifi:");
                if (config.video_optional_param.bitrateWifi == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.video_optional_param.bitrateWifi.value);
                    localStringBuilder.append(", op:"
                            + config.video_optional_param.bitrateWifi.operation
                            + "]");
                }
                localStringBuilder.append(", ethernet:");
                if (config.video_optional_param.bitrateEthernet == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + config.video_optional_param.bitrateEthernet.value);
                    localStringBuilder.append(", op:"
                            + config.video_optional_param.bitrateEthernet.operation
                            + "]");
                }
            }
            localStringBuilder.append("}");
            OrcTrace.info("Config", localStringBuilder.toString());
            this.config = config;
            // Multi mode always disables crop before send, overriding key_video_crop_before_send.
            if (multiMode) {
                videoCropBeforeSend = false;
            }
            // QoS ranges are initialised from the optional parameters before buildNetConfig reads
            // them.
            QosConfig.getInstance().init(appContext,
                    config.net_optional_param, config.audio_optional_param,
                    config.video_optional_param);
            MediaDeviceManager localSpeakerController = speakerController;
            localSpeakerController.proximityEnabled = audioCallProximity;
            localSpeakerController.lastAudioDevice = null;
            speakerController.rtcMode = config.rtc_type;
            videoEngine.setCropBeforeSend(videoCropBeforeSend);
            videoEngine.setRotateBeforeRender(videoRotateBeforeRendering);
            videoEngine.setRotation(EngineUtils.rotationDegrees(deviceDefaultRotation));
            int i;
            // The audio parameter depends only on device level. The values are parsed from fixed
            // strings and passed unchanged into the network config.
            switch (DeviceLevel.level()) {
                case 1:
                    i = Integer.parseInt("25");
                    break;
                case 2:
                    i = Integer.parseInt("52");
                    break;
                default:
                    i = Integer.parseInt("4526");
                    break;
            }
            audioParameter = i;
            videoParameter = 5;
            int k;
            // In multi mode the encode index is 1 for device levels 1 and 2 and 4 otherwise, and
            // resolution index 11 is announced to the network.
            if (multiMode) {
                int level;
                switch (DeviceLevel.level()) {
                    case 1:
                    case 2:
                        level = 1;
                        break;
                    default:
                        level = 4;
                        break;
                }

                videoEncodeResolution = level;
                k = 11;
            } else {
                Context paramContext = appContext;
                int n;
                // In one-to-one mode, level 1 gives 1 and levels 2 to 5 give 4. Levels 7 to 10
                // give 10 when a hardware H.264 encoder is usable, meaning forced or on network
                // types 10 or 20; level 6 and every other case give 6. A value above 6 is lowered
                // off those network types, and the assignment after that caps it at 6 anyway.
                switch (DeviceLevel.level()) {
                    case 1:
                        n = 1;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        n = 4;
                        break;
                    case 6:
                        n = 6;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        boolean flag;
                        if (!EngineUtils.forceHwEncoder.get()) {
                            int kk = EngineUtils.networkType(paramContext.getApplicationContext());
                            if ((kk != 20) && (kk != 10))
                                flag = false;
                            else {
                                flag = VideoCodecHelper.isH264HwEncoderSupported();
                            }
                        } else {
                            VideoCodecHelper.enableH264HwEncoder();
                            flag = VideoCodecHelper.isH264HwEncoderSupported();
                        }
                        n = flag ? 10 : 6;
                        break;
                    }
                    default:
                        n = 6;
                        break;
                }

                int netType = EngineUtils.networkType(paramContext.getApplicationContext());
                if ((n > 6) && (netType != 10)
                        && (netType != 20)) {
                    n = 6;
                }
                videoEncodeResolution = n > 6 ? 6 : n;
                // The announced resolution index also follows device level: 3 for level 1, 4 for
                // levels 2 and 3, 5 for levels 4 and 5, and 6 otherwise.
                switch (DeviceLevel.level()) {
                    case 1:
                        k = 3;
                        break;
                    case 2:
                    case 3:
                        k = 4;
                        break;
                    case 4:
                    case 5:
                        k = 5;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        k = 6;
                        break;
                    default:
                        k = 6;
                        break;
                }
            }
            videoResolution = k;

            int encodeResolution = videoEncodeResolution;
            // A nonzero key_video_quality overrides the computed encode index: 1 gives 1, 2 gives
            // 4, 3 gives 5, 4 gives 6 and 5 gives 10. The announced resolution is then raised to
            // at least the encode index; level 2 with quality 5 gives encode 10 and resolution
            // max(4, 10) = 10.
            switch (videoQuality) {
                case 1:
                    encodeResolution = 1;
                    break;
                case 2:
                    encodeResolution = 4;
                    break;
                case 3:
                    encodeResolution = 5;
                    break;
                case 4:
                    encodeResolution = 6;
                    break;
                case 5:
                    encodeResolution = 10;
                    break;
                default:
                    break;
            }

            videoEncodeResolution = encodeResolution;
            videoResolution = Math.max(videoResolution, videoEncodeResolution);
            // A fresh statistics object is created for each join; getStatistic hands it out after
            // leaveChannel.
            statistic = new RtcStatistic();
            net_config localNet_config = buildNetConfig();
            // The status becomes 3 only if the network service started, and from here the
            // callbacks that check for 3 begin to act.
            boolean bool1 = netService.start(localNet_config);
            if (bool1)
                engineStatus.set(3);
            else
                engineStatus.set(1);
            if (bool1) {
                notifyManager.start();
                QosConfig.getInstance().registerListener(this, true);
                NetworkMonitor monitor = NetworkMonitor.instance;
                OrcTrace.info("NetworkMonitor", "Start network monitoring");
                monitor.setMonitoring(true);
                WindowOrientationListener listener = orientationListener;
                // Under the listener's lock, the sensor listener is registered unless it is
                // already enabled or no sensor exists. leaveChannel performs the matching
                // unregister.
                synchronized (listener.lock) {
                    if (listener.sensor == null) {
                        OrcTrace.warn("WindowOrientationListener", "Cannot detect sensors. Not enabled");
                    } else if (!listener.enabled) {
                        listener.sensorListener.reset();
                        listener.sensorManager.registerListener(listener.sensorListener, listener.sensor,
                                listener.rate, listener.handler);
                        listener.enabled = true;
                    }
                }
            }
            OrcTrace.info("RtcEngine_Java",
                    "joinChannel (" + (bool1 ? "OK" : "Failed") + ")");
            return bool1;
        }
    }

    /**
     * Ends a running call. The status moves from 3 to 4, and callEstablished is cleared first so
     * incoming media is dropped. Sending stops, then video and voice are torn down for all users,
     * followed by recording and the helpers. Finally statistics are collected, the network is
     * left, remoteUsers is cleared and the status returns to 1. When the engine is not running,
     * the method only logs.
     */
    @Override
    public final void leaveChannel() {
        synchronized (this) {
            // The three values start at Integer.MAX_VALUE and stay there when no receive
            // statistics were saved; netService.leave then receives them as they are.
            int out = Integer.MAX_VALUE;
            int gap = Integer.MAX_VALUE;
            int freeze = Integer.MAX_VALUE;
            OrcTrace.info("RtcEngine_Java", "leaveChannel start");
            if (!engineStatus.compareAndSet(3, 4)) {
                OrcTrace.warn("RtcEngine_Java",
                        "leaveChannel error (status not running)");
            } else {
                callEstablished = false;
                stopVideoSend();
                stopVoiceSend();
                stopVideoRendering(-1L);
                stopVideoReceive(-1L);
                deleteVideoChannel(-1L);
                stopVoicePlayout(-1L);
                stopVoiceReceiving(-1L);
                deleteVoiceChannel(-1L);
                // stopLocalRecording re-enters the monitor this thread already holds and reports
                // the stop with reason 0.
                if (isLocalRecording())
                    stopLocalRecording();
                speakerController.stop();
                notifyManager.stop();
                QosConfig.getInstance().registerListener(this, false);
                NetworkMonitor monitor = NetworkMonitor.instance;
                OrcTrace.info("NetworkMonitor", "Stop network monitoring");
                monitor.setMonitoring(false);
                WindowOrientationListener listener = orientationListener;
                synchronized (listener.lock) {
                    if (listener.sensor == null) {
                        OrcTrace.warn("WindowOrientationListener", "Cannot detect sensors. Invalid disable");
                    } else if (listener.enabled) {
                        listener.sensorManager.unregisterListener(listener.sensorListener);
                        listener.enabled = false;
                    }
                }
                VoiceEngine localVoiceEngine = voiceEngine;
                int[] sendStats;
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    sendStats = new int[2];
                    if (!localVoiceEngine.nativeEngine.getSendChannelStatistics(sendStats)) {
                        sendStats = null;
                    }
                } else {
                    sendStats = null;
                }
                localVoiceEngine.nativeEngine.releaseRef();
                // Picks the receive entry with the smallest freeze count and passes its gap, out
                // and freeze together. For entries {freeze 5, gap 2, out 1} and {freeze 3, gap 7,
                // out 4}, the values sent are 3, 7 and 4. On a tie the first entry seen wins.
                Iterator<RtcStatistic.VoEStatRX> localIterator = statistic.voEStatRXMap.values()
                        .iterator();
                RtcStatistic.VoEStatRX rx;
                while (localIterator.hasNext()) {
                    rx = localIterator.next();
                    if (rx.freeze < freeze) {
                        gap = rx.gap;
                        out = rx.out;
                        freeze = rx.freeze;
                    }
                }

                // netService.leave returns received and sent traffic in that order; a null result
                // zeroes both.
                long[] arrayOfLong = netService.leave(freeze, gap, out);
                if (arrayOfLong != null) {
                    statistic.trafficStat.RX = arrayOfLong[0];
                    statistic.trafficStat.TX = arrayOfLong[1];
                } else {
                    statistic.trafficStat.RX = 0L;
                    statistic.trafficStat.TX = 0L;
                }
                // The two send counters are stored as record and receive; both become 0 if they
                // could not be read.
                if (sendStats != null) {
                    statistic.voEStatTX.record = sendStats[0];
                    statistic.voEStatTX.receive = sendStats[1];
                } else {
                    statistic.voEStatTX.record = 0;
                    statistic.voEStatTX.receive = 0;
                }
                // Clearing the map also drops the local entry, so the next onCallEstablished
                // inserts a fresh one.
                remoteUsers.clear();
                engineStatus.set(1);
                OrcTrace.info("RtcEngine_Java", "leaveChannel done");
                OrcTrace.info("RtcEngine_Java", statistic.toString());
            }
        }
    }

    /**
     * Asks the native engine for its mute state instead of reading audioMuted, and reports false
     * when the native reference cannot be taken.
     */
    @Override
    public final boolean localAudioStreamMuted() {
        boolean muted = false;
        synchronized (this) {
            VoiceEngine localVoiceEngine = voiceEngine;
            if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                muted = localVoiceEngine.nativeEngine.isMute();
            }
            localVoiceEngine.nativeEngine.releaseRef();
        }
        return muted;
    }

    @Override
    public final boolean localVideoStreamMuted() {
        synchronized (this) {
            return videoMuted;
        }
    }

    /**
     * Applies the mute to the voice engine at once, stores it for startVoiceSend, and syncs peers
     * if the call is established. Audience members are refused with false.
     */
    @Override
    public final boolean muteLocalAudioStream(boolean mute) {
        synchronized (this) {
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience unsupported muteAudioStream");

                return false;
            }
            voiceEngine.setMute(mute);
            audioMuted = mute;
            if (callEstablished) {
                sendSyncNotify(NotifyManager.NotifyType.SYNC_AUDIO_MUTE, -1L);
            }
        }
        return true;
    }

    /**
     * Stores the flag. During an established call it also pauses or resumes local video and syncs
     * peers; otherwise startVideoSend applies the flag when sending starts. Audience members get
     * false.
     */
    @Override
    public final boolean muteLocalVideoStream(boolean mute) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "muteLocalVideoStream: " + mute);
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience, unsupported muteVideoStream");
                return false;
            }
            videoMuted = mute;
            if (callEstablished) {
                if (mute)
                    videoEngine.pauseLocalVideo();
                else
                    videoEngine.resumeLocalVideo();
                sendSyncNotify(NotifyManager.NotifyType.SYNC_VIDEO_CAMERA, -1L);
            }
        }
        return true;
    }

    /**
     * Uses the native playing state to skip redundant changes. Unmuting goes through
     * startVoicePlayout, which also creates the channel and starts receiving.
     */
    @Override
    public final void muteRemoteAudioStream(long uid, boolean mute) {
        synchronized (this) {
            if (mute) {
                if (remoteAudioStreamMuted(uid))
                    return;
                stopVoicePlayout(uid);
            } else {
                if (!remoteAudioStreamMuted(uid))
                    return;
                startVoicePlayout(uid);
            }
        }
    }

    /**
     * Muting stops reception but keeps the channel, and unmuting calls startVideoReceive. Returns
     * true in every case, including calls that change nothing.
     */
    @Override
    public final boolean muteRemoteVideoStream(long uid,
                                               boolean mute) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "muteRemoteVideoStream: " + uid
                    + "#" + mute);
            if (mute) {
                if (remoteVideoStreamMuted(uid))
                    return true;
                stopVideoReceive(uid);
            } else {
                if (!remoteVideoStreamMuted(uid))
                    return true;
                startVideoReceive(uid);
            }
        }
        return true;
    }

    /**
     * A user counts as muted when the native engine is not playing their audio, or when the native
     * reference cannot be taken.
     */
    @Override
    public final boolean remoteAudioStreamMuted(long uid) {
        synchronized (this) {
            VoiceEngine localVoiceEngine = voiceEngine;
            boolean muted = localVoiceEngine.nativeEngine.acquireRef(false)
                    ? !localVoiceEngine.nativeEngine.playing(uid) : true;
            localVoiceEngine.nativeEngine.releaseRef();
            return muted;
        }
    }

    @Override
    public final boolean remoteVideoStreamMuted(long uid) {
        synchronized (this) {
            return !videoEngine.remoteVideo.isReceiving(uid);
        }
    }

    /**
     * All keys and values are copied first. While a call runs, every key must be
     * runtime-supported, or IllegalArgumentException is thrown before any value is applied. Null
     * values are skipped, unknown keys log a warning, and a value of the wrong type fails its cast
     * with ClassCastException. Keys such as quality, multi mode and the server recording flags are
     * read only by joinChannel, so changing them mid-call leaves the running call as it was.
     */
    @Override
    public final void setParameters(RtcParameters parameters) {
        synchronized (this) {
            EngineUtils.checkArgument(parameters != null, "RtcParameters is null");
            Set localSet1 = parameters.keys();
            if (localSet1.size() != 0) {
                String[] arrayOfString = new String[localSet1.size()];
                Object[] arrayOfObject = new Object[localSet1.size()];
                int i = 0;
                Iterator localIterator = localSet1.iterator();
                while (localIterator.hasNext()) {
                    String str1 = (String) localIterator.next();
                    arrayOfString[i] = str1;
                    arrayOfObject[i] = parameters.getObject(str1);

                    ++i;
                }

                if (engineStatus.get() == 3) {
                    for (String key : arrayOfString) {
                        if (!RtcParameters.supportRuntime(key)) {
                            throw new IllegalArgumentException("Rtc Engine is running, param unsupported runtime");
                        }
                    }
                }

                for (i = 0; i < arrayOfString.length; ++i) {
                    String str2 = arrayOfString[i];
                    Object localObject = arrayOfObject[i];
                    OrcTrace.info("RtcEngine_Java", "set parameter: ["
                            + str2.toUpperCase() + "," + " " + localObject + "]");
                    if (localObject == null) {
                        OrcTrace.info("RtcEngine_Java", "ignore parameter: [" + str2.toUpperCase() + "]");
                        continue;
                    }
                    switch (str2) {
                        // Encoder and decoder modes set a force flag and an enable flag: auto
                        // enables without forcing, software disables, and hardware forces and
                        // enables. Unknown strings leave both flags unchanged. While running, the
                        // codec is reset so the new mode applies.
                        case "key_video_encoder_mode":
                            switch ((String) localObject) {
                                case "media_codec_auto":
                                    EngineUtils.forceHwEncoder.set(false);
                                    EngineUtils.setHwEncoderEnabled(true);
                                    break;
                                case "media_codec_software":
                                    EngineUtils.forceHwEncoder.set(false);
                                    EngineUtils.setHwEncoderEnabled(false);
                                    break;
                                case "media_codec_hardware":
                                    EngineUtils.forceHwEncoder.set(true);
                                    EngineUtils.setHwEncoderEnabled(true);
                                    break;
                                default:
                                    break;
                            }
                            if (engineStatus.get() == 3) {
                                videoEngine.resetCodec(true);
                            }
                            break;
                        case "key_video_decoder_mode":
                            switch ((String) localObject) {
                                case "media_codec_auto":
                                    EngineUtils.forceHwDecoder.set(false);
                                    EngineUtils.setHwDecoderEnabled(true);
                                    break;
                                case "media_codec_software":
                                    EngineUtils.forceHwDecoder.set(false);
                                    EngineUtils.setHwDecoderEnabled(false);
                                    break;
                                case "media_codec_hardware":
                                    EngineUtils.forceHwDecoder.set(true);
                                    EngineUtils.setHwDecoderEnabled(true);
                                    break;
                                default:
                                    break;
                            }
                            if (engineStatus.get() == 3) {
                                videoEngine.resetCodec(false);
                            }
                            break;
                        // Plain flags stored for later reads. Of the flags in this switch, only
                        // crop and rotation are pushed to the video engine right away, and only
                        // while the engine is running.
                        case "key_server_audio_record":
                            serverAudioRecord = ((boolean) localObject);
                            break;
                        case "key_server_video_record":
                            serverVideoRecord = ((boolean) localObject);
                            break;
                        case "key_audio_call_proximity":
                            audioCallProximity = ((boolean) localObject);
                            break;
                        case "key_video_quality":
                            videoQuality = ((int) localObject);
                            break;
                        case "key_video_crop_before_send":
                            videoCropBeforeSend = ((boolean) localObject);
                            if (engineStatus.get() == 3) {
                                videoEngine.setCropBeforeSend(videoCropBeforeSend);
                            }
                            break;
                        case "key_video_rotate_before_rending":
                            videoRotateBeforeRendering = ((boolean) localObject);
                            if (engineStatus.get() == 3) {
                                videoEngine.setRotateBeforeRender(videoRotateBeforeRendering);
                            }
                            break;
                        case "key_video_default_front_camera":
                            defaultFrontCamera = ((boolean) localObject);
                            break;
                        case "key_audio_mute_local_stream":
                            audioMuted = ((boolean) localObject);
                            break;
                        case "key_video_mute_local_stream":
                            videoMuted = ((boolean) localObject);
                            break;
                        // The role is only stored here; setRole is the path that also starts or
                        // stops sending.
                        case "key_session_multi_mode_user_role":
                            role = ((int) localObject);
                            break;
                        case "key_session_multi_mode":
                            multiMode = ((boolean) localObject);
                            break;
                        case "key_video_fps_reported":
                            videoFpsReported = ((boolean) localObject);
                            break;
                        // The max bitrate must be an Integer; it goes straight into QosConfig.
                        case "key_video_max_bitrate":
                            QosConfig.getInstance().setVideoMaxBitrate(
                                    ((Integer) localObject).intValue());
                            break;
                        // For each audio effect, disable clears the enabled flag and leaves the
                        // priority flag as it was. The two builtin modes enable the effect and
                        // choose platform or SDK priority.
                        case "key_audio_effect_acoustic_echo_canceler":
                            switch ((String) localObject) {
                                case "audio_effect_mode_disable":
                                    MediaDeviceManager.aecEnabled.set(false);
                                    break;
                                case "audio_effect_mode_platform_builtin_priority":
                                    MediaDeviceManager.aecEnabled.set(true);
                                    MediaDeviceManager.aecPlatformPriority.set(true);
                                    break;
                                case "audio_effect_mode_sdk_builtin_priority":
                                    MediaDeviceManager.aecEnabled.set(true);
                                    MediaDeviceManager.aecPlatformPriority.set(false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "key_audio_effect_automatic_gain_control":
                            switch ((String) localObject) {
                                case "audio_effect_mode_disable":
                                    MediaDeviceManager.agcEnabled.set(false);
                                    break;
                                case "audio_effect_mode_platform_builtin_priority":
                                    MediaDeviceManager.agcEnabled.set(true);
                                    MediaDeviceManager.agcPlatformPriority.set(true);
                                    break;
                                case "audio_effect_mode_sdk_builtin_priority":
                                    MediaDeviceManager.agcEnabled.set(true);
                                    MediaDeviceManager.agcPlatformPriority.set(false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "key_audio_effect_noise_suppressor":
                            switch ((String) localObject) {
                                case "audio_effect_mode_disable":
                                    MediaDeviceManager.nsEnabled.set(false);
                                    break;
                                case "audio_effect_mode_platform_builtin_priority":
                                    MediaDeviceManager.nsEnabled.set(true);
                                    MediaDeviceManager.nsPlatformPriority.set(true);
                                    break;
                                case "audio_effect_mode_sdk_builtin_priority":
                                    MediaDeviceManager.nsEnabled.set(true);
                                    MediaDeviceManager.nsPlatformPriority.set(false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "key_device_default_rotation":
                            deviceDefaultRotation = ((int) localObject);
                            break;
                        case "key_device_rotation_fixed_offset":
                            deviceRotationFixedOffset = ((int) localObject);
                            break;
                        default:
                            OrcTrace.warn("RtcEngine_Java", "Set Parameter ["
                                    + str2.toUpperCase() + "] unsupported!");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Works only in multi mode with a config from joinChannel; otherwise it returns false. Setting
     * the current role returns true without changes. During an established call, becoming role 1
     * (audience) stops recording and sending. Any other role starts voice sending and, in video
     * calls, video sending, reporting failures through main-thread tasks.
     */
    @Override
    public final boolean setRole(int newRole) {
        boolean bool = false;
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "setRole " + newRole);
            if (config == null) {
                OrcTrace.info("RtcEngine_Java", "setRole config is null");
            } else if (!multiMode) {
                OrcTrace.info("RtcEngine_Java",
                        "role only supported multi mode");
            } else if (newRole == role) {
                bool = true;
            } else {
                role = newRole;
                if (callEstablished) {
                    if (role == 1) {
                        if (isLocalRecording()) {
                            stopLocalRecording();
                        }

                        stopVideoSend();
                        stopVoiceSend();
                    } else {
                        if (!startVoiceSend()) {
                            mainHandler.post(new RoleVoiceSendErrorTask(this));
                        }
                        if ((config.rtc_type == 2)
                                && (!startVideoSend())) {
                            mainHandler.post(new RoleVideoSendErrorTask(this));
                        }
                    }
                }
                bool = true;
            }
        }
        return bool;
    }

    @Override
    public final void setSpeaker(boolean on) {
        synchronized (this) {
            speakerController.setSpeaker(on);
        }
    }

    @Override
    public final boolean speakerEnabled() {
        synchronized (this) {
            return speakerController.isSpeakerOn();
        }
    }

    /**
     * Refused for audience members. It needs a recorder, record permission and external storage.
     * Each recording goes into a new directory under the app's external record directory, named by
     * the current time to the second. Peers are notified only when the recorder actually started.
     */
    @Override
    public final boolean startLocalRecording() {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "startLocalRecording");
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience unsupported recorder");
                return false;
            }
            boolean bool = false;
            if (recorder != null) {
                if (EngineUtils.hasRecordPermission(appContext)) {
                    if (appContext.getExternalFilesDir("record") != null) {
                        File externalFilesDir = appContext.getExternalFilesDir("record");
                        String str1 = null;
                        if (externalFilesDir != null)
                            str1 = externalFilesDir.getAbsolutePath();
                        if (!TextUtils.isEmpty(str1)) {
                            // Two starts within the same second map to the same directory name.
                            String str2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                            File localFile = new File(str1 + "/" + str2);
                            // If a directory of that name exists and is not empty, File.delete
                            // fails, mkdirs then returns false, and the method returns false.
                            if (localFile.exists())
                                localFile.delete();
                            if (localFile.mkdirs()) {
                                recordDir = localFile.getAbsolutePath();
                                bool = recorder.start(recordDir);
                            }
                        }
                    } else {
                        OrcTrace.warn("RtcEngine_Java",
                                "start recorder error -> external files dir ");
                    }
                } else {
                    OrcTrace.warn("RtcEngine_Java",
                            "start recorder error -> no permission");
                }
            } else {
                OrcTrace.warn("RtcEngine_Java",
                        "start recorder error -> rec is null");
            }
            if (bool)
                sendSyncNotify(NotifyManager.NotifyType.SYNC_RECORD, -1L);
            return bool;
        }
    }

    @Override
    public final void stopLocalRecording() {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "stopLocalRecording");
            stopRecorderImpl(0);
        }
    }

    @Override
    public final void switchCamera() {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "switchCamera");
            videoEngine.localVideo.switchCamera();
        }
    }

    /**
     * Swaps the SurfaceViews of two participants, either of which may be the local user. Both
     * renders are detached first, so no view is bound to two channels during the swap. Ignored in
     * audio calls, for unknown users, and when an audience member names the local user.
     */
    @Override
    public final void switchRender(long uid1, long uid2) {
        synchronized (this) {
            OrcTrace.warn("RtcEngine_Java", "switchRender start");
            if ((isAudience())
                    && ((config.user_id == uid1) || (config.user_id == uid2))) {
                OrcTrace.warn("RtcEngine_Java",
                        "switchRender error (AUDIENCE)");
                return;
            }
            if ((config.rtc_type != 2)) {
                OrcTrace.warn("RtcEngine_Java",
                        "switchRender error (voe not running)");
                return;
            }

            if ((!remoteUsers.containsKey(uid1))
                    || (!remoteUsers.containsKey(uid2))) {
                return;
            }
            videoEngine.setRender(uid1, null);
            videoEngine.setRender(uid2, null);
            ChannelUser user1 = remoteUsers.get(uid1);
            ChannelUser user2 = remoteUsers.get(uid2);
            SurfaceView surfaceView = user1.surfaceView;
            user1.surfaceView = user2.surfaceView;
            user2.surfaceView = surfaceView;
            remoteUsers.put(uid1, user1);
            remoteUsers.put(uid2, user2);
            videoEngine.setRender(uid1, user1.surfaceView);
            videoEngine.setRender(uid2, user2.surfaceView);
            OrcTrace.warn("RtcEngine_Java", "switchRender done");
        }
    }

    /**
     * One-to-one only: switches the call type to audio, stops local and all remote video, and
     * tells the network and peers. Returns false in multi mode; the audience check cannot fire
     * after that, since audience requires multi mode.
     */
    @Override
    public final boolean switchToAudioMode() {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "switchToAudioMode");
            if (multiMode) {
                OrcTrace.info("RtcEngine_Java",
                        "the channel is multi, unsupported switch mode");
                return false;
            }
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience unsupported switch mode");
                return false;
            }
            config.rtc_type = 1;
            speakerController.rtcMode = config.rtc_type;
            stopVideoSend();
            stopVideoReceive(-1L);
            netService.setRtcMode(config.rtc_type);
            sendSyncNotify(NotifyManager.NotifyType.SYNC_MODE, -1L);
        }
        return true;
    }

    /**
     * Switches back to video. It turns the speaker on unless a headset or Bluetooth route is
     * active, then starts local and remote video and syncs the network and peers. The start
     * results are not checked, and true is returned regardless.
     */
    @Override
    public final boolean switchToVideoMode() {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "switchToVideoMode");
            if (multiMode) {
                OrcTrace.info("RtcEngine_Java",
                        "the channel is multi, unsupported switch mode");
                return false;
            }
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience unsupported switch mode");
                return false;
            }
            config.rtc_type = 2;
            speakerController.rtcMode = config.rtc_type;
            if ((!speakerController.isHeadsetPlugged()) && (!speakerController.bluetoothActive)) {
                speakerController.setSpeaker(true);
            }
            startVideoSend();
            startVideoReceive(-1L);
            netService.setRtcMode(config.rtc_type);
            sendSyncNotify(NotifyManager.NotifyType.SYNC_MODE, -1L);
        }
        return true;
    }

    /**
     * Compares uid with the local id stored by startVideoSend; any other id goes to the remote
     * snapshot path.
     */
    @Override
    public final boolean takeSnapshot(long uid) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "takeSnapshot");
            VideoEngine2 localVideoEngine = videoEngine;
            return uid == localVideoEngine.localUserId ? localVideoEngine
                    .localVideo.takeSnapshot() : localVideoEngine.remoteVideo.takeSnapshot(uid);
        }
    }
}
