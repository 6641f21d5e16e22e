package com.netease.nrtc.util.config;

/**
 * A bitrate range in bps, with the rate aimed at.
 */
public class BitrateRange {
    public int min;
    public int mid;
    public int max;

    public BitrateRange(int min, int mid, int max) {
        this.min = min;
        this.mid = mid;
        this.max = max;
    }

    @Override
    public String toString() {
        return "[min:" + min + ", mid:" + mid + ", max:" + max + "]";
    }
}
