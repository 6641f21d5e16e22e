/*
 * Pins iLBC to index 5, one channel and 15200 bps; create() adds 8000 Hz with 20 ms packets.
 */
package com.netease.nrtc.voice.codec;

/** iLBC, codec index 5. */
public class IlbcCodec extends AudioCodec {

    public IlbcCodec(int sampleRate, int packetSize) {
        super(5, sampleRate, packetSize, 1, 15200);
    }

    public static IlbcCodec create() {
        return new IlbcCodec(8000, 20);
    }
}
