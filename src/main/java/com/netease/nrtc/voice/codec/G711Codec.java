/*
 * Pins G.711 to index 2, one channel and 64000 bps; create() adds 8000 Hz with 20 ms packets.
 */
package com.netease.nrtc.voice.codec;

/** G.711, codec index 2. */
public class G711Codec extends AudioCodec {

    public G711Codec(int sampleRate, int packetSize) {
        super(2, sampleRate, packetSize, 1, 64000);
    }

    public static G711Codec create() {
        return new G711Codec(8000, 20);
    }
}
