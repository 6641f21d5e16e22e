/*
 * An immutable value; toString prints width x height at the frame rate, for example 640x480@15.
 */
package com.netease.nrtc.video2.core;

/**
 * A camera capture size and frame rate.
 */
public class CaptureFormat {
    public final int width;
    public final int height;
    public final int frameRate;

    public CaptureFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + frameRate;
    }
}
