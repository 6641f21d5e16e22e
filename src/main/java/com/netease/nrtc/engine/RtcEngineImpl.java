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
 * One-to-one and multi-user call engine. It connects the network service, voice and video engines
 * and the notify channel. Status 3 is the state the log calls running.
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
    private AtomicInteger engineStatus;
    private LocalRecorder recorder;
    private String recordDir;
    private RtcStatistic statistic;
    private boolean audioCallProximity;
    private boolean videoCropBeforeSend;
    private boolean videoRotateBeforeRendering;
    private boolean defaultFrontCamera;
    private boolean videoFpsReported;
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

    private boolean callEstablished;
    private Map<Long, ChannelUser> remoteUsers;
    private int audioCodecIndex;
    private int videoCodecIndex;
    private int audioParameter;
    private int videoParameter;
    private int videoResolution;
    private int videoEncodeResolution;
    int orientation;
    RtcConfig config;

    private Map<Long, user_info> pendingUsers;
    private long lastKeyFrameRequestTime;
    private int netQuality;

    @SuppressWarnings("deprecation")
    public RtcEngineImpl(Context paramContext, IRtcEventHandler paramRtcEventHandler, String paramString) {
        notifyManager = null;
        engineStatus = new AtomicInteger(1);
        orientation = -1;
        pendingUsers = new HashMap<>();
        lastKeyFrameRequestTime = 0L;
        netQuality = 0;
        EngineUtils.checkNotNull(paramContext, "create rtc engine error [context is null]");
        EngineUtils.checkNotNull(paramRtcEventHandler, "create rtc engine error [callback is null]");
        EngineUtils.checkNotNull(paramString, "create rtc engine error [log dir is null]");
        if (!EngineUtils.isSdkAtLeast(14)) {
            throw new IllegalStateException(String.valueOf("Rtc require sdk level 14!"));
        }
        // The native libraries must be loaded before OrcTrace or any native-backed engine is used.
        loadLibraries();
        EngineUtils.engineCreateTime = SystemClock.elapsedRealtime();
        this.appContext = paramContext.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        eventHandler = paramRtcEventHandler;
        logDir = paramString;
        OrcTrace.init();
        OrcTrace.setTraceFilter(OrcTrace.TraceLevel.kTraceInfo.level);
        if (!TextUtils.isEmpty(logDir)) {
            File localFile = new File(logDir);
            if (!localFile.exists()) localFile.mkdirs();
            OrcTrace.setTraceFile(new File(logDir, "nrtc_engine.log").getAbsolutePath(),
                    false);
        }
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

        VideoCodecHelper.enableH264HwDecoder();
        VideoCodecHelper.enableH264HwEncoder();

        netService = new NetService(this);
        voiceEngine = new VoiceEngine(appContext, this, this);
        videoEngine = new VideoEngine2(appContext, this, this);
        // Network init failure aborts construction before the voice engine's native side is
        // created.
        if (!EngineUtils.checkResult(netService.init(), "RtcEngine_Java", "net#init"))
            throw new RuntimeException("net engine init error");
        VoiceEngine localVoiceEngine = voiceEngine;
        // acquireRef(true) creates the native voice engine. A creation or init failure throws, so
        // a constructed RtcEngineImpl always has a working voice engine.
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
        notifyManager = new NotifyManager(this);
        recorder = new LocalRecorder(this, videoEngine, voiceEngine);
        // NetworkMonitor is a shared singleton, created by the first engine and only observed by
        // later ones.
        if (NetworkMonitor.instance == null) {
            NetworkMonitor.instance = new NetworkMonitor(paramContext);
        }
        NetworkMonitor.addObserver(this);
        updatePowerLocks(true);
        speakerController = new MediaDeviceManager(appContext, this);
        orientationListener = new EngineOrientationListener(this, paramContext, mainHandler);
    }

    /**
     * Maps a protocol version to the video protocol version: 12→1, 13 and above→2, anything
     * lower→0. Callers pass the lower of the local Netlib version and the peer's, so local 13 with
     * peer 12 gives 1.
     */
    private static int videoProtocolVersion(int paramInt) {
        if (paramInt == 12)
            return 1;
        if (paramInt >= 13)
            return 2;
        return 0;
    }

    private Object getParameter(String in) {
        Object out = null;
        switch (in) {
            case "key_audio_effect_acoustic_echo_canceler":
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
                // While a one-to-one call runs, this reports the actual decoder used for the first
                // remote user other than the local one. With no such user, id 0 is queried.
                // Otherwise it reports the configured mode.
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
                // While running, this reports the actual encoder. Otherwise it reports what will
                // be tried: hardware when forced, auto when an H.264 hardware encoder is
                // supported, software when none exists.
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
        // Display rotations 1, 2 and 3 map to 270, 180 and 90 degrees, and anything else to 0. The
        // fixed offset's degrees are added modulo 360, so rotation 1 with an offset of 180 degrees
        // gives 90. The video engine is told only when the result changes.
        int value = (degrees + EngineUtils.rotationDegrees(engine.deviceRotationFixedOffset)) % 360;
        if (value != engine.orientation) {
            engine.orientation = value;
            OrcTrace.info("RtcEngine_Java", "orientationChanged -> " + engine.orientation);
            if (engine.videoEngine != null) {
                engine.videoEngine.setRotation(engine.orientation);
            }
        }
    }

    private void sendSyncNotify(NotifyManager.NotifyType paramType, long paramLong) {
        // Notifications are only sent during an established call. Before that the call does
        // nothing.
        if ((notifyManager == null) || (!callEstablished))
            return;
        NotifyManager.LocalState localState = new NotifyManager.LocalState(
                localAudioStreamMuted(), videoEngine.localVideo.isStarted(), config.rtc_type,
                recorder.isRecording());
        List<Long> localArrayList;
        // A positive id sends to that one user. Zero or -1 sends to every remote user except the
        // local one.
        if (paramLong > 0L) {
            localArrayList = new ArrayList<>();
            localArrayList.add(Long.valueOf(paramLong));
        } else {
            localArrayList = new ArrayList<>(remoteUsers.keySet());
            localArrayList.remove(Long.valueOf(config.user_id));
        }
        notifyManager.sendNotify(paramType, localState, localArrayList);
    }

    private void updatePowerLocks(boolean paramBoolean) {
        // Without the lock permission neither lock is touched, in either direction.
        if (!EngineUtils.hasPowerLockPermission(appContext)) return;

        OrcTrace.info("RtcEngine_Java", (paramBoolean ? "acquire" : "release") + " high performance wifi lock");
        if (paramBoolean) {
            WifiManager localWifiManager = (WifiManager) appContext
                    .getSystemService("wifi");
            wifiLock = localWifiManager.createWifiLock(
                    EngineUtils.isSdkAtLeast(12) ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL,
                    "nrtc.voip.wifilock");
            // Not reference counted, so one release undoes any number of acquires. The lock is
            // held only while the supplicant is obtaining an IP address or connected. On other
            // Wi-Fi states it is created but not acquired.
            wifiLock.setReferenceCounted(false);
            if (!wifiLock.isHeld()) {
                WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
                if (localWifiInfo != null) {
                    NetworkInfo.DetailedState localDetailedState = WifiInfo
                            .getDetailedStateOf(localWifiInfo.getSupplicantState());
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
                (paramBoolean ? "acquire" : "release") + " partial wake lock");
        if (paramBoolean) {
            PowerManager localPowerManager = (PowerManager) appContext
                    .getSystemService("power");
            if (wakeLock == null) {
                // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running with the
                // screen off. It is created once and then reused.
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

    private void startVoicePlayout(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "startVoicePlayout ->" + paramLong);
        // The local id is ignored. -1 means every remote user.
        if (config.user_id != paramLong) {
            if (paramLong == -1L) {
                Iterator<Long> localIterator = remoteUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    Long localLong = localIterator.next();
                    if (localLong == config.user_id)
                        continue;
                    // Each user is handled separately, so one failing channel does not stop
                    // playout for the rest.
                    try {
                        voiceEngine.createChannel(localLong);
                        voiceEngine.startReceiving(localLong);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                VoiceEngine localVoiceEngine = voiceEngine;
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    localVoiceEngine.nativeEngine.startPlayout();
                }
                localVoiceEngine.nativeEngine.releaseRef();
            } else {
                voiceEngine.createChannel(paramLong);
                voiceEngine.startReceiving(paramLong);
                VoiceEngine localVoiceEngine = voiceEngine;
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    localVoiceEngine.nativeEngine.startPlayoutOnChannel(paramLong);
                }
                localVoiceEngine.nativeEngine.releaseRef();
            }
        }
        OrcTrace.info("RtcEngine_Java", "startVoicePlayout done");
    }

    private void logHostInfo() {
        try {
            PackageInfo localPackageInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            String str1 = localPackageInfo.packageName;
            String str2 = localPackageInfo.versionName;
            int i = localPackageInfo.versionCode;
            int j = localPackageInfo.applicationInfo.targetSdkVersion;
            String[] arrayOfString;
            // SUPPORTED_ABIS exists from API 21. Older releases expose only CPU_ABI.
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
            // Any failure while collecting host information only logs Unknown. Construction
            // continues.
            OrcTrace.info("RtcEngine_Java", "Host -> {Unknown}");
        }
    }

    private void stopVoiceReceiving(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "stopVoiceReceiving ->" + paramLong);
        if (config.user_id != paramLong) {
            if (paramLong == -1L) {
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
                voiceEngine.stopReceiving(paramLong);
            }
        }
        OrcTrace.info("RtcEngine_Java", "stopVoiceReceiving done");
    }

    private void deleteVoiceChannel(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "deleteVoiceChannel ->" + paramLong);
        if (config.user_id != paramLong) {
            if (paramLong == -1L) {
                Iterator<Long> localIterator = remoteUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    Long localLong = localIterator.next();
                    if (localLong == config.user_id)
                        continue;
                    try {
                        // Called for every remote user, so leaveChannel finds one VoEStatRX per
                        // user in statistic.voEStatRXMap.
                        updateVoiceRxStatistic(localLong.longValue());
                        voiceEngine.deleteChannel(localLong);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            } else {
                // Receive statistics must be read before deleteChannel, since they come from the
                // channel being deleted.
                updateVoiceRxStatistic(paramLong);
                voiceEngine.deleteChannel(paramLong);
            }
        }
        OrcTrace.info("RtcEngine_Java", "deleteVoiceChannel done");
    }

    private boolean isAudience() {
        // Role 1 counts as audience only in multi mode. One-to-one calls never have an audience.
        return (multiMode) && (role == 1);
    }

    /**
     * Video error codes 1..5 map to 3001..3005. Every other code maps to 0.
     */
    static int toVideoErrorCode(int paramInt) {
        switch (paramInt) {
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
     * Forced hardware wins. Auto needs H.264 hardware decoding support. Everything else is
     * software.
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

    private void stopVoicePlayout(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "stopVoicePlayout ->" + paramLong);
        if (config.user_id != paramLong) {
            if (paramLong == -1L) {
                VoiceEngine localVoiceEngine = voiceEngine;
                if (localVoiceEngine.nativeEngine.acquireRef(false)) {
                    localVoiceEngine.nativeEngine.stopPlayout();
                }
                localVoiceEngine.nativeEngine.releaseRef();
            } else
                voiceEngine.stopPlayout(paramLong);
        }
        OrcTrace.info("RtcEngine_Java", "stopVoicePlayout done");
    }

    /**
     * Voice codes keep their last digits inside a range: 1..5 map to 1001..1005, 10 and 11 to 1110
     * and 1111, 20..23 to 2020..2023. Every other code maps to 0.
     */
    static int toVoiceErrorCode(int paramInt) {
        switch (paramInt) {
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

    final void flushNetwork() {
        if (engineStatus.get() != 3) return;
        netService.flush();
    }

    /**
     * Native receive statistics come back as three ints: gap, out, freeze. Nothing is stored when
     * the reference cannot be taken or the native call reports failure.
     */
    private void updateVoiceRxStatistic(long paramLong) {
        int[] arrayOfInt = null;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            int[] stats = new int[3];
            if (localVoiceEngine.nativeEngine.getReceiveChannelStatistics(paramLong, stats)) {
                arrayOfInt = stats;
            }
        }
        localVoiceEngine.nativeEngine.releaseRef();
        if (arrayOfInt != null) {
            RtcStatistic.VoEStatRX localVoEStatRX = new RtcStatistic.VoEStatRX();
            localVoEStatRX.gap = arrayOfInt[0];
            localVoEStatRX.out = arrayOfInt[1];
            localVoEStatRX.freeze = arrayOfInt[2];
            statistic.voEStatRXMap.put(paramLong, localVoEStatRX);
        }
    }

    @SuppressWarnings("deprecation")
    private net_config buildNetConfig() {
        net_config localNet_config = new net_config();
        localNet_config.checkproxy = 0;
        localNet_config.client_type = config.user_type;
        localNet_config.peer_client_type = config.peer_user_type;
        StringBuilder proxyBuilder = new StringBuilder();
        // Empty proxy entries are skipped. If none remain, proxyip is null and checkproxy stays 0.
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

        StringBuilder turnBuilder = new StringBuilder();
        // TURN groups are joined with "#" and the addresses inside a group with ",", skipping
        // empty ones. [["a","b"],["c"]] gives "a,b#c". An empty group still adds its separator:
        // [["a"],[]] gives "a#". joinChannel rejects a null or empty turn list.
        Iterator localObject2 = config.turn.iterator();
        while (localObject2.hasNext()) {
            List localObject3 = (List) localObject2.next();
            if (turnBuilder.length() > 0) {
                turnBuilder.append("#");
            }
            StringBuilder localStringBuilder = new StringBuilder();
            Iterator iterator = localObject3.iterator();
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
        // P2P and double tunnel default to on. Only a non-null p2p or dTunnel in
        // net_optional_param changes them.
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
        // The "rel" server environment logs at level 6, every other environment at 7.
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
        localNet_config.isp_type = 255;

        TelephonyManager mTelephonyMgr = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator;
        if (mTelephonyMgr != null)
            simOperator = mTelephonyMgr.getSimOperator();
        else
            simOperator = null;
        // getSimOperator returns the mobile country code followed by the network code. Only for
        // country code "460" are the remaining digits parsed into isp_type. Any other operator, a
        // missing SIM or a non-numeric suffix keeps 255.
        if (!TextUtils.isEmpty(simOperator)
                && simOperator.startsWith("460")) {

            String suffix = simOperator.substring("460".length());
            if (TextUtils.isDigitsOnly(suffix))
                localNet_config.isp_type = Integer.parseInt(suffix);
        }
        localNet_config.os_type = 1;
        // The screen resolution index is only sent from SDK versionCode 1011 on.
        if (versionCode() >= 1011) {
            Display localDisplay = ((WindowManager) appContext
                    .getSystemService("window")).getDefaultDisplay();
            localNet_config.screen_resolution = EngineUtils.screenResolutionIndex(
                    localDisplay.getWidth(), localDisplay.getHeight());
        }

        localNet_config.support_audio_record = serverAudioRecord;
        localNet_config.support_video_record = serverVideoRecord;
        localNet_config.multi_user = multiMode;
        return localNet_config;
    }

    private void stopRecorderImpl(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "stopRecorderImpl(" + paramInt + ")");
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
        // Delivered on the main thread with every file path in the recording directory. Reason 0
        // is a user stop, 1 comes from onRecordWarning. The array is null when no directory
        // exists.
        mainHandler.post(new RecordStoppedTask(this, arrayOfString, paramInt));
    }

    private boolean startVideoReceive(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "startVideoReceive ->" + paramLong);
        boolean bool = false;
        if (config.user_id != paramLong) {
            if (paramLong == -1L) {
                Iterator<ChannelUser> localIterator = remoteUsers.values()
                        .iterator();
                while (localIterator.hasNext()) {
                    ChannelUser localE = localIterator.next();
                    if (localE.userId == config.user_id)
                        continue;
                    videoEngine.createChannel(
                            localE.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    localE.netVersion)));
                    videoEngine.setCodec(localE.userId, videoCodecIndex);
                    videoEngine.setProtocolVersion(localE.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    localE.netVersion)));
                    videoEngine.setRender(localE.userId, localE.surfaceView);
                    videoEngine.startReceive(localE.userId);
                    videoEngine.startRender(localE.userId);
                }
                bool = true;
            } else {
                ChannelUser localE = remoteUsers.get(paramLong);
                if (localE != null) {
                    videoEngine.createChannel(localE.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    localE.netVersion)));
                    videoEngine.setCodec(localE.userId, videoCodecIndex);
                    videoEngine.setProtocolVersion(localE.userId,
                            videoProtocolVersion(Math.min(Netlib.version(),
                                    localE.netVersion)));
                    videoEngine.setRender(localE.userId, localE.surfaceView);
                    videoEngine.startReceive(localE.userId);
                    videoEngine.startRender(localE.userId);
                }
                bool = true;
            }
        }
        OrcTrace.info("RtcEngine_Java", "startVideoReceive done");
        return bool;
    }

    private void deleteVideoChannel(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "deleteVideoChannel ->" + paramLong);
        if (paramLong == -1L) {
            Iterator<ChannelUser> localIterator = remoteUsers.values().iterator();
            while (localIterator.hasNext()) {
                ChannelUser localE = localIterator.next();
                videoEngine.deleteChannel(localE.userId);
            }
        } else {
            videoEngine.deleteChannel(paramLong);
        }
        OrcTrace.info("RtcEngine_Java", "deleteVideoChannel done");
    }

    private boolean startVoiceSend() {
        AudioCodec localObject1 = null;
        boolean started = false;
        // Runs only after onCallEstablished has stored the negotiated codec index and peer net
        // type.
        OrcTrace.info("RtcEngine_Java", "startVoiceSend");
        ChannelUser voeOpt = remoteUsers.get(config.user_id);
        QosConfig.getInstance().setAudioCodec(audioCodecIndex);
        int j;
        // The self entry's netVersion is the negotiated protocol version stored by
        // onCallEstablished. Below 3, only G711 (2), iLBC (5) and iSAC (6) are chosen, and the
        // engine also gets setEngineManualMode further down. An Opus index (4) falls through to
        // the iLBC fallback.
        if (voeOpt.netVersion < 3) {
            j = 1;
        } else {
            j = 0;
        }
        int i = audioCodecIndex;
        int k = QosConfig.getInstance().getAudioBitrate().mid;
        int m = QosConfig.getInstance().getPeerNetType();
        if (j != 0) {
            switch (i) {
                case 2:
                    localObject1 = G711Codec.create();
                    break;
                case 5:
                    localObject1 = IlbcCodec.create();
                    break;
                case 6:
                    localObject1 = IsacCodec.create();
                    break;
                default:
                    localObject1 = null;
                    break;
            }
        } else {
            switch (m) {
                case 0:
                    switch (i) {
                        case 2:
                            localObject1 = G711Codec.create();
                            break;
                        case 4:
                            localObject1 = OpusCodec.createDefault();
                            break;
                        case 5:
                            localObject1 = IlbcCodec.create();
                            break;
                        case 6:
                            localObject1 = IsacCodec.create();
                            break;
                        default:
                            break;
                    }
                    break;
                // Peer net type 20 is the only branch with explicit codec settings: G711 and iLBC
                // at 8000 Hz with 30 ms packets, Opus at 16000 Hz with 40 ms, iSAC at 16000 Hz
                // with 30 ms.
                case 20:
                    switch (i) {
                        case 2:
                            OrcTrace.info("CodecG711Inst", "createCodec30Ms8K");
                            localObject1 = new G711Codec(8000,
                                    30);
                            break;
                        case 4:
                            OrcTrace.info("CodecOpusInst", "createCodec40Ms16K");
                            localObject1 = new OpusCodec(16000,
                                    40);
                            break;
                        case 5:
                            OrcTrace.info("CodecILBCInst", "createCodec30Ms8K");
                            localObject1 = new IlbcCodec(8000, 30);
                            break;
                        case 6:
                            OrcTrace.info("CodecISACInst", "createCodec30Ms16K");
                            localObject1 = new IsacCodec(16000,
                                    30);
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    switch (i) {
                        case 2:
                            localObject1 = G711Codec.create();
                            break;
                        case 4:
                            localObject1 = OpusCodec.create();
                            break;
                        case 5:
                            localObject1 = IlbcCodec.create();
                            break;
                        case 6:
                            localObject1 = IsacCodec.create();
                            break;
                        default:
                            break;
                    }
                    break;
                case 40:
                    switch (i) {
                        case 2:
                            localObject1 = G711Codec.create();
                            break;
                        case 3:
                            localObject1 = null;
                            break;
                        case 4:
                            localObject1 = OpusCodec.create();
                            break;
                        case 5:
                            localObject1 = IlbcCodec.create();
                            break;
                        case 6:
                            localObject1 = IsacCodec.create();
                            break;
                        default:
                            localObject1 = null;
                            break;
                    }
                    break;
                case 50:
                    switch (i) {
                        case 2:
                            localObject1 = G711Codec.create();
                            break;
                        case 4:
                            localObject1 = OpusCodec.createDefault();
                            break;
                        case 5:
                            localObject1 = IlbcCodec.create();
                            break;
                        case 6:
                            localObject1 = IsacCodec.create();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    localObject1 = null;
                    break;
            }
        }
        // Any codec index or peer net type without a match ends up as iLBC, so the setSendCodec
        // call below always has a codec.
        if (localObject1 == null)
            localObject1 = IlbcCodec.create();
        // Every codec sends at the mid value of the current QoS audio bitrate range, whatever rate
        // its factory set.
        localObject1.bitrate = k;
        VoiceEngine codecEngine = voiceEngine;
        if (codecEngine.nativeEngine.acquireRef(false)) {
            codecEngine.nativeEngine.setSendCodec(localObject1.codecType, localObject1.sampleRate,
                    localObject1.packetSize, localObject1.channels, localObject1.bitrate);
        }
        codecEngine.nativeEngine.releaseRef();
        if (j != 0) {
            VoiceEngine modeEngine = voiceEngine;
            if (modeEngine.nativeEngine.acquireRef(false)) {
                modeEngine.nativeEngine.setEngineManualMode(localObject1.codecType, localObject1.sampleRate);
            }
            modeEngine.nativeEngine.releaseRef();
        }
        voiceEngine.setMute(audioMuted);
        VoiceEngine sendEngine = voiceEngine;
        if (sendEngine.sender == null) {
            sendEngine.sender = sendEngine.new Sender();
        }
        // The sender worker is prepared and started only after native startSend returns 0. If the
        // worker is already running, started stays false, and the call logs and reports a failed
        // voe#startSend.
        if (!sendEngine.sender.worker.isRunning()) {
            if (sendEngine.nativeEngine.acquireRef(false) && sendEngine.nativeEngine.startSend() == 0) {
                started = true;
            }
            sendEngine.nativeEngine.releaseRef();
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

    private void stopVideoRendering(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "stopVideoRending(" + paramLong + ") start");
        if (paramLong == -1L) {
            Iterator<ChannelUser> localIterator = remoteUsers.values().iterator();
            while (localIterator.hasNext()) {
                ChannelUser localE = localIterator.next();
                videoEngine.stopRender(localE.userId);
            }
        } else {
            videoEngine.stopRender(paramLong);
        }
        OrcTrace.info("RtcEngine_Java", "stopVideoRending(" + paramLong + ") done");
    }

    private void stopVideoReceive(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "stopVideoReceive(" + paramLong + ") start");
        if (paramLong == -1L) {
            Iterator<ChannelUser> localIterator = remoteUsers.values().iterator();
            while (localIterator.hasNext()) {
                ChannelUser localE = localIterator.next();
                videoEngine.stopReceive(localE.userId);
            }
        } else {
            videoEngine.stopReceive(paramLong);
        }
        OrcTrace.info("RtcEngine_Java", "stopVideoReceive(" + paramLong + ") done");
    }

    private boolean startVideoSend() {
        boolean bool = true;
        boolean started = false;
        OrcTrace.info("RtcEngine_Java", "startVideoSend");
        // Requires onCallEstablished to have put the local user into remoteUsers. Its netVersion
        // is the negotiated version, not the raw local one.
        ChannelUser localE = remoteUsers.get(config.user_id);
        int i = videoProtocolVersion(localE.netVersion);
        OrcTrace.info("RtcEngine_Java",
                "local video protocol ver -> " + i);
        VideoEngine2 localVideoEngine = videoEngine;
        long localUserId = localVideoEngine.localUserId = config.user_id;
        localVideoEngine.localVideo.setUserId(localUserId);
        videoEngine.setProtocolVersion(config.user_id, i);
        videoEngine.localVideo.setCropResolution(otherScreenResolution);
        videoEngine.setCodec(config.user_id, videoCodecIndex);
        videoEngine.setRender(config.user_id, localE.surfaceView);
        videoEngine.startRender(config.user_id);
        if (videoMuted)
            videoEngine.pauseLocalVideo();
        else {
            videoEngine.resumeLocalVideo();
        }

        int j = videoEncodeResolution;
        CaptureFormat localB;
        MediaDeviceManager.initVideoResolutions();
        // Capture format indexes 1..10 are used as given. Anything else, including 0, falls back
        // to index 4.
        if ((j > 0) && (j <= 10)) {
            localB = (CaptureFormat) MediaDeviceManager.videoResolutions.get(j);
        } else {
            localB = (CaptureFormat) MediaDeviceManager.videoResolutions.get(4);
        }

        // With no camera on the device nothing is started and this returns false, which callers
        // report as a video send error.
        if (Camera.getNumberOfCameras() > 0) {
            boolean frontByDefault = defaultFrontCamera;
            int k = videoEngine.localVideo.currentCameraId();
            // A negative currentCameraId means no camera is open yet, so defaultFrontCamera
            // decides which camera name is checked.
            if (k >= 0 ? EngineUtils.isFrontFacing(k) : frontByDefault) {
                if (TextUtils.isEmpty(EngineUtils.cameraName(1)))
                    bool = false;
            } else if (!TextUtils.isEmpty(EngineUtils.cameraName(0))) {
                bool = false;
            }
            started = EngineUtils.checkResult(videoEngine.localVideo.startPreviewWithSend(bool, localB.width,
                    localB.height, localB.frameRate), "RtcEngine_Java",
                    "vie#startPreviewWithSend");
        }
        return started;
    }

    /**
     * Always returns true. Stopping an idle local video is not treated as an error.
     */
    private boolean stopVideoSend() {
        OrcTrace.info("RtcEngine_Java", "stopVideoSend");
        videoEngine.localVideo.stop();
        OrcTrace.info("RtcEngine_Java", "stopVideoSend done");
        return true;
    }

    @Override
    public final void onDisconnectServer() {
        OrcTrace.info("RtcEngine_Java", "onDisconnectServer");
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else if (eventHandler != null)
            eventHandler.onDisconnectServer();
    }

    @Override
    public final void onP2PState(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "onP2PState->" + paramInt);
    }

    @Override
    public final void onAudioDeviceEvent(int paramInt, String paramString) {
        OrcTrace.info("RtcEngine_Java", "onAudioDeviceEvent->" + paramInt + "#"
                + paramString);
        // Device and media events are re-posted to the main thread before the handler sees them.
        mainHandler.post(new AudioDeviceEventTask(this, paramInt, paramString));
    }

    @Override
    public final void onFirstVideoFrameAvailable(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "onFirstVideoFrameAvailable->" + paramLong);
        mainHandler.post(new FirstVideoFrameTask(this, paramLong));
    }

    @Override
    public final void onUserLeave(long paramLong, int paramInt) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "onUserLeave->" + paramLong + " #"
                    + paramInt);
            // Leaves during teardown or before a join are only logged, and the handler is not
            // told.
            if (engineStatus.get() != 3)
                OrcTrace.info("RtcEngine_Java", "status not running");
            else {
                stopVoicePlayout(paramLong);
                stopVoiceReceiving(paramLong);
                deleteVoiceChannel(paramLong);
                stopVideoRendering(paramLong);
                stopVideoReceive(paramLong);
                deleteVideoChannel(paramLong);
                remoteUsers.remove(Long.valueOf(paramLong));
                notifyManager.removeUser(paramLong);
                OrcTrace.info("RtcEngine_Java", "user remained->"
                        + remoteUsers.size());
                if (eventHandler != null)
                    eventHandler.onUserLeave(paramLong, paramInt);
            }
        }
    }

    @Override
    public final void onVideoDeviceEvent(long paramLong, int paramInt, String paramString) {
        OrcTrace.info("RtcEngine_Java", "onVideoDeviceEvent->" + paramLong + "#"
                + paramInt + "#" + paramString);
        mainHandler.post(new VideoDeviceEventTask(this, paramLong, paramInt, paramString));
    }

    @Override
    public final void onUserJoin(long paramLong, user_info paramTrtcUser_info) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "onUserJoin->" + paramLong + ", "
                    + paramTrtcUser_info.toString());
            // Joins that arrive before the call is established are parked in pendingUsers and
            // replayed by onCallEstablished.
            if (!callEstablished) {
                pendingUsers.put(Long.valueOf(paramLong),
                        paramTrtcUser_info);
                OrcTrace.info("RtcEngine_Java", "pending user");
            } else if (engineStatus.get() != 3)
                OrcTrace.info("RtcEngine_Java", "status not running");
            else {
                // A join from a user already in remoteUsers tears down that user's voice and video
                // channels and notify state, then rebuilds them below. The existing ChannelUser
                // and its SurfaceView are kept.
                if (remoteUsers.containsKey(Long.valueOf(paramLong))) {
                    videoEngine.stopRender(paramLong);
                    videoEngine.stopReceive(paramLong);
                    videoEngine.deleteChannel(paramLong);
                    voiceEngine.stopPlayout(paramLong);
                    voiceEngine.stopReceiving(paramLong);
                    voiceEngine.deleteChannel(paramLong);
                    if (notifyManager != null) {
                        notifyManager.removeUser(paramLong);
                    }
                } else {
                    ChannelUser localE = new ChannelUser();
                    localE.userId = paramLong;
                    localE.surfaceView = EngineUtils.createSurfaceView(appContext);
                    localE.netVersion = paramTrtcUser_info.net_version;
                    remoteUsers.put(Long.valueOf(paramLong), localE);
                }
                startVoicePlayout(paramLong);
                // Video receive starts only in video mode (rtc_type 2). Audio playout starts for
                // every join.
                if (config.rtc_type == 2)
                    startVideoReceive(paramLong);
                if (eventHandler != null)
                    eventHandler.onUserJoined(paramLong);
                sendSyncNotify(NotifyManager.NotifyType.SYNC_ALL_STATUS, paramLong);
            }
        }
    }

    @Override
    public final void onMuteStatusChange(long paramLong, boolean paramBoolean) {
        OrcTrace.info("RtcEngine_Java", "onMuteStatusChange->" + paramLong + "#"
                + paramBoolean);
        mainHandler.post(new MuteStatusTask(this, paramLong, paramBoolean));
    }

    @Override
    public final void onSnapshot(long paramLong, boolean paramBoolean,
            String paramString) {
        OrcTrace.info("RtcEngine_Java", "onSnapshot->" + paramLong + "#"
                + paramBoolean);
        mainHandler.post(new SnapshotTask(this, paramLong, paramBoolean,
                paramString));
    }

    @Override
    public final void onConnectedServer(auth_result paramTrtcUser_auth_result) {
        OrcTrace.info("RtcEngine_Java", "onConnectedServer->"
                + paramTrtcUser_auth_result.toString());
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else {
            if (eventHandler != null) {
                eventHandler.onJoinedChannel(paramTrtcUser_auth_result.code,
                        paramTrtcUser_auth_result.videoFileName,
                        paramTrtcUser_auth_result.audioFileName);
            }
            // Multi mode has no peer handshake. A successful auth (code 200) builds the call
            // parameters locally and runs onCallEstablished with them. Because multiMode forces
            // peer net type 0 there, other_net_type 2 has no effect on codec choice.
            if ((multiMode) && (paramTrtcUser_auth_result.code == 200)) {
                rtc_parameter localTrtcRtc_parameter = new rtc_parameter();

                // Multi-mode audio parameter by device level: level 1→2, levels 2 and 3→5,
                // others→4.
                int audioParam;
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
                // Both sides report the local Netlib version, so the negotiated version in
                // onCallEstablished equals the local one.
                localTrtcRtc_parameter.other_protocal_version = Netlib.version();
                localTrtcRtc_parameter.other_screen_resolution = 0;
                localTrtcRtc_parameter.other_net_type = 2;
                onCallEstablished(localTrtcRtc_parameter);
            }
        }
    }

    @Override
    public final void onCallEstablished(rtc_parameter paramTrtcRtc_parameter) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "onCallEstablished");
            OrcTrace.info("RtcEngine_Java", paramTrtcRtc_parameter.toString());
            if (engineStatus.get() != 3) {
                OrcTrace.info("RtcEngine_Java", "status not running");
            } else if (!callEstablished) {
                callEstablished = true;
                int i = Math.min(paramTrtcRtc_parameter.my_protocal_version, paramTrtcRtc_parameter.other_protocal_version);
                OrcTrace.info("RtcEngine_Java",
                        "my protocol version -> " + paramTrtcRtc_parameter.my_protocal_version);
                OrcTrace.info("RtcEngine_Java",
                        "remote protocol version -> " + paramTrtcRtc_parameter.other_protocal_version);
                ChannelUser localE = new ChannelUser();
                localE.userId = config.user_id;
                localE.netVersion = i;
                localE.surfaceView = EngineUtils.createSurfaceView(appContext);
                // The local user is stored in remoteUsers too, with the negotiated version. Loops
                // over that map skip it by comparing with config.user_id.
                remoteUsers.put(config.user_id, localE);
                audioCodecIndex = paramTrtcRtc_parameter.audio_parameter;
                OrcTrace.info("RtcEngine_Java",
                        "audio codec index -> " + audioCodecIndex);
                videoCodecIndex = paramTrtcRtc_parameter.video_parameter;
                OrcTrace.info("RtcEngine_Java",
                        "video codec index -> " + videoCodecIndex);
                OrcTrace.info("RtcEngine_Java",
                        "video other decode resolution index -> "
                                + paramTrtcRtc_parameter.video_resolution);
                // The encode resolution index is the lower of the local choice made in joinChannel
                // and the index the peer reported. A local 6 against a peer 4 gives 4.
                videoEncodeResolution = Math
                        .min(videoEncodeResolution, paramTrtcRtc_parameter.video_resolution);
                OrcTrace.info("RtcEngine_Java",
                        "video encode resolution index -> "
                                + videoEncodeResolution);
                int j = paramTrtcRtc_parameter.other_screen_resolution;
                if (EngineUtils.screenResolutions == null)
                    EngineUtils.initScreenResolutions();
                otherScreenResolution = (Resolution) EngineUtils.screenResolutions.get(j);
                OrcTrace.info("RtcEngine_Java",
                        new StringBuilder("video other resolution -> ")
                                .append(otherScreenResolution == null ? "null"
                                        : otherScreenResolution.toString())
                                .toString());
                // A negotiated protocol below 10, or an SDK versionCode below 1011, drops the peer
                // screen resolution. startVideoSend then passes null to setCropResolution, which
                // the log calls disabling video crop.
                if ((i < 10) || (versionCode() < 1011)) {
                    otherScreenResolution = null;
                    OrcTrace.info("RtcEngine_Java", "disable video crop");
                }
                // The handler hears about establishment before send starts, so send failures
                // posted afterwards reach it later.
                if (eventHandler != null)
                    eventHandler.onCallEstablished();
                speakerController.start();
                int k;
                QosConfig localc = QosConfig.getInstance();
                // Maps the peer's other_net_type to the value QosConfig stores as peer net type:
                // 1→40, 2→20, 11→50, 12→30, anything else→0. startVoiceSend picks its codec
                // variant from this value. In multi mode it is always 0, whatever other_net_type
                // holds.
                if (multiMode) {
                    k = 0;
                } else {
                    switch (paramTrtcRtc_parameter.other_net_type) {
                        case 1:
                            k = 40;
                            break;
                        case 2:
                            k = 20;
                            break;
                        case 11:
                            k = 50;
                            break;
                        case 12:
                            k = 30;
                            break;
                        default:
                            k = 0;
                            break;
                    }
                }

                localc.setPeerNetType(k);
                if (isAudience()) {
                    OrcTrace.info("RtcEngine_Java", "role is audience");
                } else {
                    // Send failures are reported on the main thread and do not stop the call from
                    // being set up.
                    if (!startVoiceSend())
                        mainHandler.post(new VoiceSendErrorTask(this));
                    // Video send starts only in video mode. An audience member sends nothing.
                    if (config.rtc_type == 2) {
                        if (!startVideoSend()) {
                            mainHandler.post(new VideoSendErrorTask(this));
                        }
                    }
                }
                // Replays joins that arrived before the call was established. callEstablished is
                // already true here, so onUserJoin takes its normal path and never adds to
                // pendingUsers while this loop iterates it. The monitor is re-entrant, so the
                // nested synchronized block does not block.
                Iterator<Long> localIterator = pendingUsers.keySet().iterator();
                while (localIterator.hasNext()) {
                    long l = localIterator.next().longValue();
                    onUserJoin(l, pendingUsers.get(Long.valueOf(l)));
                }
                pendingUsers.clear();
            } else {
                OrcTrace.info("RtcEngine_Java", "reConnecting");
            }
        }
    }

    @Override
    public final void sendCommand(String paramString, long paramLong) {
        if ((callEstablished) && (engineStatus.get() == 3) && (netService != null)) {
            if (netService.state.get() == 1) {
                // Commands are sent as UTF-8 bytes, and only while net state is 1. Outside an
                // established, running call they are only logged as not sent.
                byte[] arrayOfByte = paramString.getBytes(Charset.forName("UTF-8"));
                Netlib.sendNotify(arrayOfByte, arrayOfByte.length, paramLong);
            }
        } else {
            OrcTrace.info("RtcEngine_Java", "can not send command");
        }
    }

    @Override
    public final void onSpeakerStateChanged(boolean paramBoolean) {
        if (!speakerController.aecmModeEnabled)
            return;
        // Echo control mode is 3 on speaker, 1 with a wired headset and 2 otherwise. It is applied
        // only when aecmModeEnabled is set.
        int i = paramBoolean ? 3 : speakerController.isHeadsetPlugged() ? 1 : 2;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            localVoiceEngine.nativeEngine.setAecmMode(i);
        }
        localVoiceEngine.nativeEngine.releaseRef();
    }

    @Override
    public final void onBitrateConfigChanged(boolean paramBoolean1, boolean paramBoolean2,
            boolean paramBoolean3) {
        BitrateRange localB1 = QosConfig.getInstance().getVideoBitrate();
        BitrateRange localB2 = QosConfig.getInstance().getAudioBitrate();
        NetService localNetService = netService;
        int rttMax = QosConfig.getInstance().getRttMaxThreshold();
        int rttMin = QosConfig.getInstance().getRttMinThreshold();
        // Thresholds reach Netlib only while net state is 1. videoQuality is updated regardless
        // and is used at the next join.
        if (localNetService.state.get() == 1) {
            Netlib.setAudioRateAndRttThreshold(localB2.max, localB2.min, rttMax, rttMin);
            Netlib.setVideoRateThreshold(localB1.mid, localB1.max, localB1.min);
        }
        videoQuality = QosConfig.getInstance().getVideoQuality();
        if (netService.state.get() == 1) {
            Netlib.setVideoQuality(videoQuality);
        }
        // The flags only choose what is logged. The first flag logs both ranges.
        if ((paramBoolean1) || (paramBoolean2))
            OrcTrace.info("RtcEngine_Java", "video bitrate -> " + localB1.toString());
        if ((paramBoolean1) || (paramBoolean3))
            OrcTrace.info("RtcEngine_Java", "audio bitrate -> " + localB2.toString());
    }

    @Override
    public final void sendAudio(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        if ((netService != null)
                && (netService.state.get() == 1)) {
            Netlib.sendAudio(paramArrayOfByte, paramInt1, paramInt2);
        }
    }

    @Override
    public final void onReceiveNotify(byte[] paramArrayOfByte, long paramLong) {
        // Notifications from users outside remoteUsers are ignored, including those not yet
        // replayed from pendingUsers.
        if ((paramArrayOfByte == null) || (notifyManager == null)
                || (!remoteUsers.containsKey(Long.valueOf(paramLong))))
            return;
        notifyManager.handleNotify(new String(paramArrayOfByte), paramLong);
    }

    @Override
    public final void onReceiveVideo(byte[] paramArrayOfByte, long paramLong1, int paramInt, int paramInt2) {
        // Media before call establishment is dropped, because no channel exists for it yet.
        if (!callEstablished)
            return;
        videoEngine.remoteVideo.onPacket(paramLong1, paramInt, paramArrayOfByte, paramInt2);
    }

    @Override
    public final int setVoiceBitrate(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "Voice bitrate->" + paramInt);
        // Unlike the other setters, this still applies the rate when not running. The status check
        // only logs.
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        }
        if (voiceEngine != null) {
            VoiceEngine localVoiceEngine = voiceEngine;
            long rate = paramInt;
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

    @Override
    public final void requestKeyFrame(long paramLong) {
        if ((!multiMode)
                && (SystemClock.elapsedRealtime() - lastKeyFrameRequestTime > (netQuality + 1) * 1000)) {
            sendSyncNotify(NotifyManager.NotifyType.REQ_VIDEO_KEY_FRAME, paramLong);
            OrcTrace.info("RtcEngine_Java", "request remote key frame!");
            lastKeyFrameRequestTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onNetChange(long paramLong, int paramInt) {
        OrcTrace.info("RtcEngine_Java", "onNetChange->" + paramInt);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
        } else {
            netQuality = paramInt;
            if (eventHandler != null) {
                eventHandler.onNetworkQuality(paramLong, paramInt);
            }
        }
    }

    @Override
    public final void onCameraStatusChange(long paramLong, boolean paramBoolean) {
        OrcTrace.info("RtcEngine_Java", "onCameraStatusChange->" + paramLong + "#"
                + paramBoolean);
        mainHandler.post(new CameraStatusTask(this, paramLong, paramBoolean));
    }

    @Override
    public final void sendVideo(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        if ((netService != null)
                && (netService.state.get() == 1)) {
            Netlib.sendVideo(paramArrayOfByte, paramInt1, paramInt2);
        }
    }

    @Override
    public final void onReceiveAudio(byte[] paramArrayOfByte, long paramLong, int paramInt1, int paramInt2) {
        if (!callEstablished)
            return;
        VoiceEngine localVoiceEngine = voiceEngine;
        long sequence = paramInt1;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            localVoiceEngine.nativeEngine.receivePacket(paramLong, paramArrayOfByte,
                    0, paramInt2, sequence);
        }
        localVoiceEngine.nativeEngine.releaseRef();
    }

    @Override
    public final void onPeerDisconnected() {
        OrcTrace.info("RtcEngine_Java", "onPeerDisconnected");
    }

    @Override
    public final void onPeerNetTypeChange(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "onPeerNetTypeChange->" + paramInt);
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else
            QosConfig.getInstance().setPeerNetType(paramInt);
    }

    @Override
    public final void onRequestKeyFrame(long paramLong) {
        OrcTrace.info("RtcEngine_Java", "onRequestKeyFrame->" + paramLong);
        videoEngine.localVideo.requestKeyFrame();
    }

    @Override
    public final void onRtcModeChange(long paramLong, int paramInt) {
        OrcTrace.info("RtcEngine_Java", "onRtcModeChange->" + paramLong + "#"
                + paramInt);
        mainHandler.post(new RtcModeTask(this, paramInt, paramLong));
    }

    @Override
    public final void onRecordStatusChange(long paramLong, boolean paramBoolean) {
        OrcTrace.info("RtcEngine_Java", "onRecordStatusChange->" + paramLong + "#"
                + paramBoolean);
        mainHandler.post(new RecordStatusTask(this, paramLong, paramBoolean));
    }

    @Override
    public final void onProtocolIncompatible(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "onProtocolIncompatible->" + paramInt);
        if (engineStatus.get() != 3)
            OrcTrace.info("RtcEngine_Java", "status not running");
        else if (eventHandler != null)
            eventHandler.onProtocolIncompatible(paramInt);
    }

    @Override
    public final void onRecordWarning(long paramLong) {
        OrcTrace.warn("RtcEngine_Java", "onRecordWarning ->" + paramLong);
        // A recorder warning stops recording with reason 1.
        stopRecorderImpl(1);
    }

    @Override
    public final void onVideoFpsReported(long paramLong, int paramInt) {
        // Fps reports reach the handler only when key_video_fps_reported is set.
        if (!videoFpsReported)
            return;
        mainHandler.post(new VideoFpsTask(this, paramLong, paramInt));
    }

    @Override
    public final void dispose() {
        synchronized (this) {
            boolean needLeave = false;
            OrcTrace.info("RtcEngine_Java", "dispose start");
            // A false result from netService.dispose means a channel was still joined. Everything
            // is still released and the trace shut down before the IllegalStateException, so the
            // engine cannot be used after that exception.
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
            // Thrown last so that locks, observers and engines are released even when the caller
            // skipped leaveChannel.
            if (needLeave) {
                throw new IllegalStateException(
                        "need leave channel before dispose");
            }
        }
    }

    @Override
    public final int adjustVoicePacketSize(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "Voice packet size->" + paramInt);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
            return -1;
        }
        int i = 0;
        // A negative argument asks the native engine for the adjustment selected by true. Zero and
        // positive values select false.
        boolean bool = paramInt < 0;
        VoiceEngine localVoiceEngine = voiceEngine;
        if (localVoiceEngine.nativeEngine.acquireRef(false)) {
            i = localVoiceEngine.nativeEngine.adjustPacketSize(bool);
        }
        localVoiceEngine.nativeEngine.releaseRef();
        return i;
    }

    @Override
    public final int setVideoBitrate(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "Video bitrate->" + paramInt);
        if (engineStatus.get() != 3) {
            OrcTrace.info("RtcEngine_Java", "status not running");
            return -1;
        }
        // The bitrate is applied only while local video is started. Otherwise the call is dropped
        // and still returns 0.
        if (videoEngine.localVideo.isStarted()) {
            videoEngine.localVideo.setBitrate(paramInt);
        }
        return 0;
    }

    @Override
    public final boolean frontCameraIsUsing() {
        synchronized (this) {
            return videoEngine.localVideo.isFrontCamera();
        }
    }

    @Override
    public final void onConnectionTypeChanged(int paramInt) {
        OrcTrace.info("RtcEngine_Java", "onConnectionTypeChanged ("
                + paramInt + ")");
        mainHandler.post(new ConnectionTypeTask(this, paramInt));
        // Type 70 triggers no flush. For user_type 2 the flush is delayed by 1000 ms on the main
        // thread. Otherwise it runs at once. Either way flushNetwork does nothing unless status is
        // 3.
        if (paramInt != 70) {
            if (config.user_type == 2) {
                mainHandler.postDelayed(new FlushNetworkTask(this), 1000L);
            } else
                flushNetwork();
        }
    }

    @Override
    public final RtcParameters getParameters(RtcParameters paramParameters) {
        synchronized (this) {
            RtcParameters localRtcParameters = new RtcParameters();
            List<String> localObject = new ArrayList<>();
            // A null argument reads the default key set, which does not include
            // key_video_max_bitrate. Keys whose value is null are left out of the result.
            if (paramParameters == null) {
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
                localObject.addAll(paramParameters.keys());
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

    @Override
    public final RtcStatistic getStatistic() {
        synchronized (this) {
            RtcStatistic localRtcStatistic = null;
            // Statistics are returned only in status 1, after leaveChannel has filled them. During
            // a join or call this returns null, and before the first join statistic itself is
            // null.
            if (engineStatus.get() == 1) {
                localRtcStatistic = statistic;
            }
            return localRtcStatistic;
        }
    }

    @Override
    public final SurfaceView getSurfaceRender(long paramLong) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "getSurfaceRender: " + paramLong);
            ChannelUser localE = remoteUsers.get(paramLong);
            SurfaceView localObject2;
            if (localE != null) {
                localObject2 = localE.surfaceView;
            } else {
                localObject2 = null;
            }
            return localObject2;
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

    @Override
    public final boolean joinChannel(RtcConfig paramTrtcConfig) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "joinChannel");
            EngineUtils.checkNotNull(paramTrtcConfig, "join channel error [config is null]");
            if ((paramTrtcConfig.rtc_type != 2)
                    && (paramTrtcConfig.rtc_type != 1)) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [rtc_type]");
            }
            // The id must be positive and the channel nonzero. user_type must be one of 0, 1, 2,
            // 3, 101 or 201, encrypt_type one of 0, 1 or 2, and encrypt_token non-null. Anything
            // else throws IllegalArgumentException.
            if (paramTrtcConfig.user_id <= 0L) {
                throw new IllegalArgumentException("RtcConfig invalid [id]");
            }
            if ((paramTrtcConfig.turn == null)
                    || (paramTrtcConfig.turn.size() == 0)) {
                throw new IllegalArgumentException("RtcConfig invalid [turn]");
            }
            if (paramTrtcConfig.channel == 0L) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [channel]");
            }
            if ((paramTrtcConfig.user_type != 201)
                    && (paramTrtcConfig.user_type != 101)
                    && (paramTrtcConfig.user_type != 1)
                    && (paramTrtcConfig.user_type != 0)
                    && (paramTrtcConfig.user_type != 2)
                    && (paramTrtcConfig.user_type != 3)) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [user_type]");
            }
            if (paramTrtcConfig.encrypt_token == null) {
                throw new IllegalArgumentException(
                        "RtcConfig invalid [encrypt_token]");
            }
            if ((paramTrtcConfig.encrypt_type != 1)
                    && (paramTrtcConfig.encrypt_type != 2)
                    && (paramTrtcConfig.encrypt_type != 0)) {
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
                    "type:" + paramTrtcConfig.rtc_type + ", user_id:"
                            + paramTrtcConfig.user_id + ", user_type:"
                            + (int) paramTrtcConfig.user_type + ", remote_user_type:"
                            + (int) paramTrtcConfig.peer_user_type);
            OrcTrace.info("Config", "channel:" + paramTrtcConfig.channel);
            OrcTrace.info("Config", "encrypt_type:"
                    + paramTrtcConfig.encrypt_type + ", token:*********************");
            StringBuilder localStringBuilder = new StringBuilder("net optional = {");
            if (paramTrtcConfig.net_optional_param == null) {
                localStringBuilder.append("null");
            } else {
                localStringBuilder.append("rtt_2g:");
                if (paramTrtcConfig.net_optional_param.rtt_2g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + paramTrtcConfig.net_optional_param.rtt_2g.min);
                    localStringBuilder.append(", max:"
                            + paramTrtcConfig.net_optional_param.rtt_2g.max
                            + "]");
                }

                localStringBuilder.append(", rtt_3g:");
                if (paramTrtcConfig.net_optional_param.rtt_3g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + paramTrtcConfig.net_optional_param.rtt_3g.min);
                    localStringBuilder.append(", max:"
                            + paramTrtcConfig.net_optional_param.rtt_3g.max
                            + "]");
                }

                localStringBuilder.append(", rtt_4g:");
                if (paramTrtcConfig.net_optional_param.rtt_4g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + paramTrtcConfig.net_optional_param.rtt_4g.min);
                    localStringBuilder.append(", max:"
                            + paramTrtcConfig.net_optional_param.rtt_4g.max
                            + "]");
                }

                localStringBuilder.append(", rtt_wifi:");
                if (paramTrtcConfig.net_optional_param.rtt_wifi == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[min:"
                            + paramTrtcConfig.net_optional_param.rtt_wifi.min);
                    localStringBuilder.append(", max:"
                            + paramTrtcConfig.net_optional_param.rtt_wifi.max
                            + "]");
                }

                localStringBuilder.append(", p2p:");
                if (paramTrtcConfig.net_optional_param.p2p == null) {
                    localStringBuilder.append("[null]");
                } else
                    localStringBuilder.append(Boolean.valueOf(paramTrtcConfig.net_optional_param.p2p.enable));
                localStringBuilder.append(", dTunnel:");

                if (paramTrtcConfig.net_optional_param.dTunnel == null) {
                    localStringBuilder.append("[null]");
                } else
                    localStringBuilder.append(Boolean.valueOf(paramTrtcConfig.net_optional_param.dTunnel.enable));
                localStringBuilder.append(", other:");
                if (paramTrtcConfig.net_optional_param.threshold == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[bandwidth:"
                            + paramTrtcConfig.net_optional_param.threshold.bandwidth_threshold);
                    localStringBuilder.append(", packet loss:"
                            + paramTrtcConfig.net_optional_param.threshold.packet_loss_threshold
                            + "]");
                }
            }
            localStringBuilder.append("}");
            OrcTrace.info("Config", localStringBuilder.toString());
            localStringBuilder = new StringBuilder("audio_optional = {");
            if (paramTrtcConfig.audio_optional_param == null) {
                localStringBuilder.append("null");
            } else {
                localStringBuilder.append("2g:");
                if (paramTrtcConfig.audio_optional_param.bitrate_2g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.audio_optional_param.bitrate_2g.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.audio_optional_param.bitrate_2g.operation
                            + "]");
                }

                localStringBuilder.append(", 3g:");
                if (paramTrtcConfig.audio_optional_param.bitrate_3g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.audio_optional_param.bitrate_3g.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.audio_optional_param.bitrate_3g.operation
                            + "]");
                }

                localStringBuilder.append(", 4g:");
                if (paramTrtcConfig.audio_optional_param.bitrate_4g == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.audio_optional_param.bitrate_4g.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.audio_optional_param.bitrate_4g.operation
                            + "]");
                }

                localStringBuilder.append(", wifi:");
                if (paramTrtcConfig.audio_optional_param.bitrate_wifi == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.audio_optional_param.bitrate_wifi.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.audio_optional_param.bitrate_wifi.operation
                            + "]");
                }

                localStringBuilder.append(", weight:");
                if (paramTrtcConfig.audio_optional_param.weight == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[up:"
                            + paramTrtcConfig.audio_optional_param.weight.up);
                    localStringBuilder.append(", down:"
                            + paramTrtcConfig.audio_optional_param.weight.down
                            + "]");
                }
            }
            localStringBuilder.append("}");
            OrcTrace.info("Config", localStringBuilder.toString());
            localStringBuilder = new StringBuilder("video_optional = {");
            if (paramTrtcConfig.video_optional_param == null) {
                localStringBuilder.append("null");
            } else {
                localStringBuilder.append("cellular:");
                if (paramTrtcConfig.video_optional_param.bitrateCellular == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.video_optional_param.bitrateCellular.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.video_optional_param.bitrateCellular.operation
                            + "]");
                }

                localStringBuilder.append(", wifi:");
                if (paramTrtcConfig.video_optional_param.bitrateWifi == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.video_optional_param.bitrateWifi.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.video_optional_param.bitrateWifi.operation
                            + "]");
                }
                localStringBuilder.append(", ethernet:");
                if (paramTrtcConfig.video_optional_param.bitrateEthernet == null) {
                    localStringBuilder.append("[null]");
                } else {
                    localStringBuilder.append("[v:"
                            + paramTrtcConfig.video_optional_param.bitrateEthernet.value);
                    localStringBuilder.append(", op:"
                            + paramTrtcConfig.video_optional_param.bitrateEthernet.operation
                            + "]");
                }
            }
            localStringBuilder.append("}");
            OrcTrace.info("Config", localStringBuilder.toString());
            this.config = paramTrtcConfig;
            // Multi mode always turns crop-before-send off at join, overriding the parameter.
            if (multiMode) {
                videoCropBeforeSend = false;
            }
            QosConfig.getInstance().init(appContext,
                    paramTrtcConfig.net_optional_param, paramTrtcConfig.audio_optional_param,
                    paramTrtcConfig.video_optional_param);
            MediaDeviceManager localSpeakerController = speakerController;
            localSpeakerController.proximityEnabled = audioCallProximity;
            localSpeakerController.lastAudioDevice = null;
            // The device manager must know the call mode before speakerController.start in
            // onCallEstablished.
            speakerController.rtcMode = paramTrtcConfig.rtc_type;
            videoEngine.setCropBeforeSend(videoCropBeforeSend);
            videoEngine.setRotateBeforeRender(videoRotateBeforeRendering);
            videoEngine.setRotation(EngineUtils.rotationDegrees(deviceDefaultRotation));
            int i;
            // The audio parameter is chosen per device level and goes into net_config. Only levels
            // 1 and 2 differ from the default.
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
            // Multi mode encodes at index 1 on levels 1 and 2 and at 4 otherwise, and always
            // advertises resolution 11.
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
                // Indexes above 6 are kept only on network types 10 and 20. The next line then
                // caps every index at 6. Level 7 with a supported H.264 hardware encoder on
                // network type 10 gives 10, and 6 is stored.
                if ((n > 6) && (netType != 10)
                        && (netType != 20)) {
                    n = 6;
                }
                videoEncodeResolution = n > 6 ? 6 : n;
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
            // A nonzero videoQuality replaces the device-based choice: 1→1, 2→4, 3→5, 4→6, 5→10.
            // This is the only path to an encode index above 6. videoQuality 0 keeps the device
            // value.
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
            // The advertised video resolution is never below the encode resolution. Level 1 with
            // quality 0 gives encode 1 and resolution max(3, 1) = 3. With quality 5 it gives
            // encode 10 and resolution 10.
            videoResolution = Math.max(videoResolution, videoEncodeResolution);
            statistic = new RtcStatistic();
            net_config localNet_config = buildNetConfig();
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
                // Sensor listening starts only once per enable. A device without an orientation
                // sensor just logs.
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
                    new StringBuilder("joinChannel (").append(bool1 ? "OK" : "Failed").append(")").toString());
            return bool1;
        }
    }

    @Override
    public final void leaveChannel() {
        synchronized (this) {
            int j = Integer.MAX_VALUE;
            int i = Integer.MAX_VALUE;
            int k = Integer.MAX_VALUE;
            OrcTrace.info("RtcEngine_Java", "leaveChannel start");
            // Status moves from 3 to 4 for the whole teardown and back to 1 at the end. Handlers
            // that check for 3 therefore ignore events during teardown. A second leaveChannel only
            // logs.
            if (!engineStatus.compareAndSet(3, 4)) {
                OrcTrace.warn("RtcEngine_Java",
                        "leaveChannel error (status not running)");
            } else {
                // Cleared before any teardown so onReceiveAudio and onReceiveVideo drop packets
                // that arrive while channels are being deleted. sendSyncNotify also becomes a
                // no-op from here on.
                callEstablished = false;
                stopVideoSend();
                stopVoiceSend();
                stopVideoRendering(-1L);
                stopVideoReceive(-1L);
                deleteVideoChannel(-1L);
                stopVoicePlayout(-1L);
                stopVoiceReceiving(-1L);
                // Voice channels are deleted before statistic.voEStatRXMap is read below, because
                // deleteVoiceChannel is what fills that map for each remote user.
                deleteVoiceChannel(-1L);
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
                Iterator<RtcStatistic.VoEStatRX> localIterator = statistic.voEStatRXMap.values()
                        .iterator();
                RtcStatistic.VoEStatRX locale;
                // Keeps the gap, out and freeze of the receive channel with the lowest freeze
                // count, as one consistent triple for netService.leave. With freezes of 5 and 2 on
                // two channels, the second channel's values are sent. With no receive statistics
                // recorded, all three stay Integer.MAX_VALUE.
                while (localIterator.hasNext()) {
                    locale = localIterator.next();
                    if (locale.freeze < k) {
                        i = locale.gap;
                        j = locale.out;
                        k = locale.freeze;
                    }
                }

                // Traffic counters come from leave. A null result records 0 for both directions.
                long[] arrayOfLong = netService.leave(k, i, j);
                if (arrayOfLong != null) {
                    statistic.trafficStat.RX = arrayOfLong[0];
                    statistic.trafficStat.TX = arrayOfLong[1];
                } else {
                    statistic.trafficStat.RX = 0L;
                    statistic.trafficStat.TX = 0L;
                }
                if (sendStats != null) {
                    statistic.voEStatTX.record = sendStats[0];
                    statistic.voEStatTX.receive = sendStats[1];
                } else {
                    statistic.voEStatTX.record = 0;
                    statistic.voEStatTX.receive = 0;
                }
                remoteUsers.clear();
                engineStatus.set(1);
                OrcTrace.info("RtcEngine_Java", "leaveChannel done");
                OrcTrace.info("RtcEngine_Java", statistic.toString());
            }
        }
    }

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

    @Override
    public final boolean muteLocalAudioStream(boolean paramBoolean) {
        synchronized (this) {
            // Audience members cannot mute or unmute local audio, since they do not send.
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience unsupported muteAudioStream");

                return false;
            }
            // Applied right away, and applied again by startVoiceSend from audioMuted.
            voiceEngine.setMute(paramBoolean);
            audioMuted = paramBoolean;
            if (callEstablished) {
                sendSyncNotify(NotifyManager.NotifyType.SYNC_AUDIO_MUTE, -1L);
            }
        }
        return true;
    }

    @Override
    public final boolean muteLocalVideoStream(boolean paramBoolean) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "muteLocalVideoStream: " + paramBoolean);
            if (isAudience()) {
                OrcTrace.info("RtcEngine_Java",
                        "audience, unsupported muteVideoStream");
                return false;
            }
            // Stored even before the call. startVideoSend applies it when sending starts.
            videoMuted = paramBoolean;
            if (callEstablished) {
                if (paramBoolean)
                    videoEngine.pauseLocalVideo();
                else
                    videoEngine.resumeLocalVideo();
                sendSyncNotify(NotifyManager.NotifyType.SYNC_VIDEO_CAMERA, -1L);
            }
        }
        return true;
    }

    @Override
    public final void muteRemoteAudioStream(long paramLong, boolean paramBoolean) {
        synchronized (this) {
            // Idempotent: playout is stopped or started only when the current state differs.
            if (paramBoolean) {
                if (remoteAudioStreamMuted(paramLong))
                    return;
                stopVoicePlayout(paramLong);
            } else {
                if (!remoteAudioStreamMuted(paramLong))
                    return;
                startVoicePlayout(paramLong);
            }
        }
    }

    @Override
    public final boolean muteRemoteVideoStream(long paramLong,
                                               boolean paramBoolean) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "muteRemoteVideoStream: " + paramLong
                    + "#" + paramBoolean);
            if (paramBoolean) {
                // Returns true without action when the stream is already in the requested state.
                if (remoteVideoStreamMuted(paramLong))
                    return true;
                stopVideoReceive(paramLong);
            } else {
                if (!remoteVideoStreamMuted(paramLong))
                    return true;
                startVideoReceive(paramLong);
            }
        }
        return true;
    }

    @Override
    public final boolean remoteAudioStreamMuted(long paramLong) {
        synchronized (this) {
            VoiceEngine localVoiceEngine = voiceEngine;
            // Reported as muted when the native engine reference cannot be taken.
            boolean muted = localVoiceEngine.nativeEngine.acquireRef(false)
                    ? !localVoiceEngine.nativeEngine.playing(paramLong) : true;
            localVoiceEngine.nativeEngine.releaseRef();
            return muted;
        }
    }

    @Override
    public final boolean remoteVideoStreamMuted(long paramLong) {
        synchronized (this) {
            return !videoEngine.remoteVideo.isReceiving(paramLong);
        }
    }

    @Override
    public final void setParameters(RtcParameters paramTrtcParameters) {
        synchronized (this) {
            EngineUtils.checkArgument(paramTrtcParameters != null, "RtcParameters is null");
            // Keys and values are copied into arrays first, so the runtime check below sees the
            // full batch before anything is changed.
            Set localSet1 = paramTrtcParameters.keys();
            if (localSet1.size() != 0) {
                String[] arrayOfString = new String[localSet1.size()];
                Object[] arrayOfObject = new Object[localSet1.size()];
                int i = 0;
                Iterator localIterator = localSet1.iterator();
                while (localIterator.hasNext()) {
                    String str1 = (String) localIterator.next();
                    arrayOfString[i] = str1;
                    arrayOfObject[i] = paramTrtcParameters.getObject(str1);

                    ++i;
                }

                // While status is 3, the whole batch is rejected before any key is applied if one
                // key is not runtime-supported. A mixed batch therefore changes nothing.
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
                    // A null value leaves that setting untouched. A value of the wrong type fails
                    // its cast and throws ClassCastException, leaving earlier keys of the batch
                    // already applied.
                    if (localObject == null) {
                        OrcTrace.info("RtcEngine_Java", "ignore parameter: [" + str2.toUpperCase() + "]");
                        continue;
                    }
                    switch (str2) {
                        case "key_video_encoder_mode":
                            // An unrecognised mode string leaves the force flag and the hardware
                            // switch unchanged, but a running engine still resets the codec below.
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
                            // Only a running engine rebuilds its codec (true for the encoder,
                            // false for the decoder). Otherwise the new mode takes effect at the
                            // next call.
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
                            // Read only in joinChannel, so a change takes effect from the next
                            // join.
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
                        case "key_session_multi_mode_user_role":
                            role = ((int) localObject);
                            break;
                        case "key_session_multi_mode":
                            multiMode = ((boolean) localObject);
                            break;
                        case "key_video_fps_reported":
                            videoFpsReported = ((boolean) localObject);
                            break;
                        case "key_video_max_bitrate":
                            QosConfig.getInstance().setVideoMaxBitrate(
                                    ((Integer) localObject).intValue());
                            break;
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

    @Override
    public final boolean setRole(int paramInt) {
        boolean bool = false;
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "setRole " + paramInt);
            // A role change requires a prior joinChannel and multi mode. Setting the current role
            // again succeeds without any action.
            if (config == null) {
                OrcTrace.info("RtcEngine_Java", "setRole config is null");
            } else if (!multiMode) {
                OrcTrace.info("RtcEngine_Java",
                        "role only supported multi mode");
            } else if (paramInt == role) {
                bool = true;
            } else {
                role = paramInt;
                if (callEstablished) {
                    // Role 1 is the audience role (see isAudience). Switching to it stops local
                    // recording and both send paths. Any other role starts sending. Before the
                    // call is established only the role is stored.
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
    public final void setSpeaker(boolean paramBoolean) {
        synchronized (this) {
            speakerController.setSpeaker(paramBoolean);
        }
    }

    @Override
    public final boolean speakerEnabled() {
        synchronized (this) {
            return speakerController.isSpeakerOn();
        }
    }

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
                            // Each recording goes to a new directory named by the local time to
                            // the second (yyyyMMddHHmmss) under the external "record" directory.
                            // An existing entry with that name is deleted first. If mkdirs fails,
                            // no recording starts.
                            String str2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                            File localFile = new File(str1 + "/" + str2);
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
            // Peers are notified only after the recorder actually started.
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

    @Override
    public final void switchRender(long paramLong1, long paramLong2) {
        synchronized (this) {
            OrcTrace.warn("RtcEngine_Java", "switchRender start");
            // An audience member may swap two remote renders but not one that involves its own id.
            if ((isAudience())
                    && ((config.user_id == paramLong1) || (config.user_id == paramLong2))) {
                OrcTrace.warn("RtcEngine_Java",
                        "switchRender error (AUDIENCE)");
                return;
            }
            if ((config.rtc_type != 2)) {
                OrcTrace.warn("RtcEngine_Java",
                        "switchRender error (voe not running)");
                return;
            }

            if ((!remoteUsers.containsKey(paramLong1))
                    || (!remoteUsers.containsKey(paramLong2))) {
                return;
            }
            // Both renders are detached before the swap, so no SurfaceView is attached to two
            // users at once. Users missing from remoteUsers make this a no-op.
            videoEngine.setRender(paramLong1, null);
            videoEngine.setRender(paramLong2, null);
            ChannelUser localE1 = remoteUsers.get(paramLong1);
            ChannelUser localE2 = remoteUsers.get(paramLong2);
            SurfaceView localObject = localE1.surfaceView;
            localE1.surfaceView = localE2.surfaceView;
            localE2.surfaceView = localObject;
            remoteUsers.put(paramLong1, localE1);
            remoteUsers.put(paramLong2, localE2);
            videoEngine.setRender(paramLong1, localE1.surfaceView);
            videoEngine.setRender(paramLong2, localE2.surfaceView);
            OrcTrace.warn("RtcEngine_Java", "switchRender done");
        }
    }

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
            // One-to-one only. Video send and receive stop, and the mode change is sent to the
            // network and to peers.
            config.rtc_type = 1;
            speakerController.rtcMode = config.rtc_type;
            stopVideoSend();
            stopVideoReceive(-1L);
            netService.setRtcMode(config.rtc_type);
            sendSyncNotify(NotifyManager.NotifyType.SYNC_MODE, -1L);
        }
        return true;
    }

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
            // Entering video mode turns the speaker on unless a wired headset or Bluetooth audio
            // is active.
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

    @Override
    public final boolean takeSnapshot(long paramLong) {
        synchronized (this) {
            OrcTrace.info("RtcEngine_Java", "takeSnapshot");
            VideoEngine2 localVideoEngine = videoEngine;
            return paramLong == localVideoEngine.localUserId ? localVideoEngine
                    .localVideo.takeSnapshot() : localVideoEngine.remoteVideo.takeSnapshot(paramLong);
        }
    }
}
