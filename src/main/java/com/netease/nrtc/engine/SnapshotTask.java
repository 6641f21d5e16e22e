/*
 * Reports the outcome of a snapshot for one user to the app handler, with the written file, and
 * skips the report when no handler is set.
 */
package com.netease.nrtc.engine;

import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

/**
 * A snapshot was written, or failed. Posted to the main thread.
 */
final class SnapshotTask implements Runnable {
    private final RtcEngineImpl engine;
    private final long uid;
    private final boolean success;
    /**
     * This is the file passed to onTakeSnapshotResult together with the success flag.
     */
    private final String file;

    SnapshotTask(RtcEngineImpl engine, long uid, boolean success, String file) {
        this.engine = engine;
        this.uid = uid;
        this.success = success;
        this.file = file;
    }

    @Override
    public void run() {
        // The handler is read into a local once, so the check and the call see the same handler.
        IRtcEventHandler handler = engine.eventHandler;
        if (handler != null) {
            handler.onTakeSnapshotResult(uid, success, file);
        }
    }
}
