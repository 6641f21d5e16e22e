package com.netease.nrtc.util;

/**
 * How strong the device is, from 1 to 10: its number of processor cores.
 */
public final class DeviceLevel {

    private static int level;

    private DeviceLevel() {
    }

    public static synchronized int level() {
        if (level == 0) {
            level = Math.max(1, Math.min(10, Runtime.getRuntime().availableProcessors()));
        }
        return level;
    }
}
