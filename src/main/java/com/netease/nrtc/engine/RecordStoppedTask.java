/*
 * Posts the finished local recording's file list and end reason to the app handler, and does
 * nothing if no handler is set.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * The local recording ended, with its files. Posted to the main thread.
 */
final class RecordStoppedTask implements Runnable {
    private final RtcEngineImpl engine;
    private final String[] files;
    /**
     * The reason follows onLocalRecordEnd: 0 means the app stopped the recording, and 1 means a
     * write failed.
     */
    private final int reason;

    RecordStoppedTask(RtcEngineImpl engine, String[] files, int reason) {
        this.engine = engine;
        this.files = files;
        this.reason = reason;
    }

    @Override
    public void run() {
        // The handler is read once, so the null check and the call use the same reference.
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onLocalRecordEnd(files, reason);
        }
    }
}
