package com.netease.nrtc.engine;

/**
 * Flushes the network after a connection type change. Posted to the main thread.
 */
final class FlushNetworkTask implements Runnable {
    private final RtcEngineImpl engine;

    FlushNetworkTask(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.flushNetwork();
    }
}
