/*
 * An immutable pair; toString prints it as width x height, for example 1280x720.
 */
package com.netease.nrtc.util;

/**
 * A width and height in pixels.
 */
public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
