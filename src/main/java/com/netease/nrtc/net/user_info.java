package com.netease.nrtc.net;

/**
 * A user who joined the channel.
 */
public class user_info {
    public int net_version;

    @Override
    public String toString() {
        return "user_info{net_version:" + net_version + "}";
    }
}
