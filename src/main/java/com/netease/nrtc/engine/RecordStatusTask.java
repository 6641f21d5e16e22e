package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A peer started or stopped its local recording. Posted to the main thread.
 */
final class RecordStatusTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;
    private final boolean recording;

    RecordStatusTask(RtcEngineImpl engine, long uid, boolean recording) {
        this.engine = engine;
        this.uid = uid;
        this.recording = recording;
    }

    @Override
    public void run() {
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onUserRecordStatusChange(uid, recording);
        }
    }
}
