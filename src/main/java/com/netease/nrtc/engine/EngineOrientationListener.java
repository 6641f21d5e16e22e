/*
 * Hands each rotation that WindowOrientationListener proposes to
 * RtcEngineImpl.onOrientationChanged, together with its engine; the context and handler go to the
 * base class unchanged.
 */
package com.netease.nrtc.engine;

import android.content.Context;
import android.os.Handler;

import com.netease.nrtc.util.WindowOrientationListener;

/**
 * Turns the device's rotation into the engine's video rotation.
 */
final class EngineOrientationListener extends WindowOrientationListener {
    private final RtcEngineImpl engine;

    EngineOrientationListener(RtcEngineImpl engine, Context context, Handler handler) {
        super(context, handler);
        this.engine = engine;
    }

    @Override
    public void onProposedRotationChanged(int rotation) {
        RtcEngineImpl.onOrientationChanged(engine, rotation);
    }
}
