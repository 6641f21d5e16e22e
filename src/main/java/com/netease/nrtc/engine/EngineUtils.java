/*
 * Static helpers for the engine; the class is never instantiated. The argument checks throw
 * NullPointerException or IllegalArgumentException with the caller's message, while checkResult
 * only logs. networkType maps the active connection to the NET_ codes, and screenResolutionIndex
 * matches a screen against a size table built on first use. The camera helpers scan cameras in id
 * order, and the codec switches forward to VideoCodecHelper.
 */
package com.netease.nrtc.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;

import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.Resolution;
import com.netease.nrtc.video2.codec.VideoCodecHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's helpers: argument checks, the device's permissions, network type, cameras and
 * screen, and the codec switches.
 */
public final class EngineUtils {

    /**
     * The results of networkType: NET_UNKNOWN when the type can't be read or isn't Wi-Fi, ethernet
     * or mobile, and NET_NONE when nothing is connected.
     */
    public static final int NET_UNKNOWN = 0;
    public static final int NET_WIFI = 10;
    public static final int NET_4G = 20;
    public static final int NET_3G = 30;
    public static final int NET_2G = 40;
    public static final int NET_ETHERNET = 50;
    public static final int NET_NONE = 70;

    /** What a call uses. */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK};

    static long engineCreateTime;
    static AtomicBoolean forceHwDecoder = new AtomicBoolean(false);
    static AtomicBoolean forceHwEncoder = new AtomicBoolean(false);
    /** Screen sizes by the index that the peer is told. */
    static Map<Integer, Resolution> screenResolutions;

    private EngineUtils() {
    }

    static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    static void checkArgument(boolean ok, String message) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Logs a failed step; returns ok. */
    static boolean checkResult(boolean ok, String tag, String step) {
        // Logs step plus ' failed' under tag only when ok is false; for example, step 'start
        // camera' logs 'start camera failed'. The flag is returned unchanged, so the call can sit
        // inside an if.
        if (!ok) {
            OrcTrace.warn(tag, step + " failed");
        }
        return ok;
    }

    static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /** Loads a native library; one that is missing only leaves a log line. */
    static boolean loadLibrary(Context context, String name) {
        // Only UnsatisfiedLinkError is caught, so a missing library returns false after a warning
        // under RtcEngine_Java.
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("RtcEngine_Java", "native library " + name + " not loaded: " + e.getMessage());
            return false;
        }
    }

    private static boolean granted(Context context, String permission) {
        // Asks about this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the order of PERMISSIONS and returns an empty list when all are granted;
     * WRITE_EXTERNAL_STORAGE is not in that list and is checked on its own by hasRecordPermission.
     */
    static List<String> missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!granted(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    static boolean hasPowerLockPermission(Context context) {
        return granted(context, Manifest.permission.WAKE_LOCK);
    }

    /** Local recordings are written to the external files folder. */
    static boolean hasRecordPermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The active network as one of the NET_ types. */
    public static int networkType(Context context) {
        NetworkInfo info;
        // Without ACCESS_NETWORK_STATE, the lookup throws SecurityException, which becomes
        // NET_UNKNOWN instead of a crash.
        try {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NET_UNKNOWN;
        }
        // No active network, or one that isn't yet connected, counts as NET_NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // LTE and NR count as 4G, the five listed older types as 2G, and every other
                // subtype, unknown included, as 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NET_4G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NET_2G;
                    default:
                        return NET_3G;
                }
            default:
                return NET_UNKNOWN;
        }
    }

    /** A rotation in degrees, brought into [0, 360) and down to a multiple of 90. */
    static int rotationDegrees(int degrees) {
        // The double modulo makes a negative value positive before flooring to a multiple of 90:
        // -90 gives 270, 450 gives 90, and 359 gives 270, because the value rounds down, not to
        // the nearest.
        int value = ((degrees % 360) + 360) % 360;
        return value - value % 90;
    }

    static void initScreenResolutions() {
        // Keys run from 1 for 320x240 to 9 for 2560x1440, ascending by size, so 0 is left free to
        // mean no match.
        Map<Integer, Resolution> table = new HashMap<>();
        int[][] sizes = {{320, 240}, {480, 320}, {640, 480}, {800, 480}, {854, 480}, {960, 540}, {1280, 720},
                {1920, 1080}, {2560, 1440}};
        for (int i = 0; i < sizes.length; i++) {
            table.put(i + 1, new Resolution(sizes[i][0], sizes[i][1]));
        }
        screenResolutions = table;
    }

    /** The largest listed size that the screen holds, 0 when none. */
    static int screenResolutionIndex(int width, int height) {
        if (screenResolutions == null) {
            initScreenResolutions();
        }
        // Comparing long side to long side and short to short makes the match ignore orientation.
        // For example, 1080x1920 fits 1920x1080 (8) but not 2560x1440, so it gives 8; 800x600
        // stops at 800x480 (4), since 854 exceeds 800; and 300x200 fits nothing and gives 0.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int index = 0;
        for (Map.Entry<Integer, Resolution> entry : screenResolutions.entrySet()) {
            Resolution r = entry.getValue();
            // HashMap iteration is not sorted, so the highest fitting key is kept rather than the
            // last one seen.
            if (r.width <= longSide && r.height <= shortSide && entry.getKey() > index) {
                index = entry.getKey();
            }
        }
        return index;
    }

    public static boolean isFrontFacing(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The id of the first camera with that facing, -1 when there is none. */
    public static int cameraId(int facing) {
        // One CameraInfo is reused across the scan; ids are scanned from 0, so if two cameras
        // share the facing, the lower id wins.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /** The first camera with that facing, as "camera ID", or "" when there is none. */
    static String cameraName(int facing) {
        // For example, a front camera at id 1 gives 'camera 1'.
        int id = cameraId(facing);
        return id < 0 ? "" : "camera " + id;
    }

    static SurfaceView createSurfaceView(Context context) {
        return new SurfaceView(context);
    }

    static void setHwEncoderEnabled(boolean enabled) {
        // Switches VideoCodecHelper directly; this method doesn't read or change the
        // forceHwEncoder flag.
        if (enabled) {
            VideoCodecHelper.enableH264HwEncoder();
        } else {
            VideoCodecHelper.disableH264HwEncoder();
        }
    }

    static void setHwDecoderEnabled(boolean enabled) {
        if (enabled) {
            VideoCodecHelper.enableH264HwDecoder();
        } else {
            VideoCodecHelper.disableH264HwDecoder();
        }
    }
}
