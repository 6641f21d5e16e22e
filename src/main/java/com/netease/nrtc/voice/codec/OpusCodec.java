/*
 * Pins Opus to index 4, one channel and 24000 bps; the two factories differ only in sample rate,
 * 16000 Hz or 48000 Hz, both with 20 ms packets.
 */
package com.netease.nrtc.voice.codec;

/** Opus, codec index 4. */
public class OpusCodec extends AudioCodec {

    public OpusCodec(int sampleRate, int packetSize) {
        super(4, sampleRate, packetSize, 1, 24000);
    }

    /** Wideband, 20 ms. */
    public static OpusCodec create() {
        return new OpusCodec(16000, 20);
    }

    /** Fullband, 20 ms. */
    public static OpusCodec createDefault() {
        return new OpusCodec(48000, 20);
    }
}
