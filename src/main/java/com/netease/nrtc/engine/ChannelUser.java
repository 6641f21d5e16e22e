package com.netease.nrtc.engine;

import android.view.SurfaceView;

/**
 * A user in the channel, the local one included: its render view and protocol version.
 */
final class ChannelUser {
    long userId;
    SurfaceView surfaceView;
    int netVersion;
}
