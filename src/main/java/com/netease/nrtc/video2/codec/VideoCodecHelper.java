/*
 * hasHwEncoder and hasHwDecoder walk MediaCodecList on every call, looking for a codec of the
 * right direction that lists video/avc and is outside the google and android name prefixes. The
 * isH264 methods combine that scan with the app's switches, which start on and are volatile so
 * that every thread sees the latest setting.
 */
package com.netease.nrtc.video2.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether the device has H.264 hardware codecs, and whether the engine may use them.
 */
public class VideoCodecHelper {

    private static final String H264 = "video/avc";

    private static volatile boolean hwEncoderEnabled = true;
    private static volatile boolean hwDecoderEnabled = true;

    private static boolean hasHwCodec(boolean encoder) {
        // Returns on the first match; nothing is cached, so when there is no match each call walks
        // the whole list again.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String name = info.getName();
            // Android's own codecs are software ones.
            if (info.isEncoder() != encoder || name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (H264.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasHwEncoder() {
        return hasHwCodec(true);
    }

    public static boolean hasHwDecoder() {
        return hasHwCodec(false);
    }

    public static void enableH264HwEncoder() {
        hwEncoderEnabled = true;
    }

    public static void disableH264HwEncoder() {
        hwEncoderEnabled = false;
    }

    public static void enableH264HwDecoder() {
        hwDecoderEnabled = true;
    }

    public static void disableH264HwDecoder() {
        hwDecoderEnabled = false;
    }

    public static boolean isH264HwEncoderSupported() {
        // The switch is checked first, so while it is disabled the codec scan is skipped.
        return hwEncoderEnabled && hasHwEncoder();
    }

    public static boolean isH264HwDecoderSupported() {
        return hwDecoderEnabled && hasHwDecoder();
    }
}
