/*
 * Pins iSAC to index 6, one channel and 32000 bps; create() adds 16000 Hz with 30 ms packets.
 */
package com.netease.nrtc.voice.codec;

/** iSAC, codec index 6. */
public class IsacCodec extends AudioCodec {

    public IsacCodec(int sampleRate, int packetSize) {
        super(6, sampleRate, packetSize, 1, 32000);
    }

    public static IsacCodec create() {
        return new IsacCodec(16000, 30);
    }
}
