/*
 * Forwards a camera event for one user to the app handler as onDeviceEvent. The raw event number
 * is first turned into a video error code, and nothing is sent when no handler is set.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A camera event, as a video error code. Posted to the main thread.
 */
final class VideoDeviceEventTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;
    private final int event;
    private final String desc;

    VideoDeviceEventTask(RtcEngineImpl engine, long uid, int event, String desc) {
        this.engine = engine;
        this.uid = uid;
        this.event = event;
        this.desc = desc;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            // The event goes through toVideoErrorCode, the same mapping the video send error tasks
            // use, so the app sees one code space.
            handler.onDeviceEvent(uid, RtcEngineImpl.toVideoErrorCode(event), desc);
        }
    }
}
