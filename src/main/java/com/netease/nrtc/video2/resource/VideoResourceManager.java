/*
 * worker creates a single-thread executor on first use and returns the same one after that.
 * release shuts it down, which lets tasks already queued finish, and drops it so the next worker
 * call creates a new executor.
 */
package com.netease.nrtc.video2.resource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video engines' shared worker, on which snapshots are written; released with the engine.
 */
public class VideoResourceManager {

    private static final VideoResourceManager INSTANCE = new VideoResourceManager();

    private ExecutorService worker;

    public static VideoResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        return worker;
    }

    public synchronized void release() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }
}
