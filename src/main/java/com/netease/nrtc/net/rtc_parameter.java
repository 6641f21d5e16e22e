/*
 * A plain holder with public, mutable fields and no checks of its own; it reaches the engine as
 * the argument of NetService.Callback.onCallEstablished.
 */
package com.netease.nrtc.net;

/**
 * The call's parameters, agreed with the peer when the call is established.
 */
public class rtc_parameter {
    public int audio_parameter;
    public int video_parameter;
    public int video_resolution;
    public int my_protocal_version;
    public int other_protocal_version;
    public int other_screen_resolution;
    public int other_net_type;

    @Override
    public String toString() {
        // Puts every field on one line for tracing; "my ver" and "other ver" are the two sides'
        // protocol versions.
        return "rtc_parameter{audio:" + audio_parameter + ", video:" + video_parameter + ", resolution:"
                + video_resolution + ", my ver:" + my_protocal_version + ", other ver:" + other_protocal_version
                + ", other screen:" + other_screen_resolution + ", other net:" + other_net_type + "}";
    }
}
