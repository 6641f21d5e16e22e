package com.netease.nrtc.voice.codec;

/**
 * A send codec setting: its type (the codec index of the call parameters), sample rate in Hz,
 * packet size in ms, channels and bitrate in bps.
 */
public abstract class AudioCodec {
    public final int codecType;
    public final int sampleRate;
    public final int packetSize;
    public final int channels;
    public int bitrate;

    protected AudioCodec(int codecType, int sampleRate, int packetSize, int channels, int bitrate) {
        this.codecType = codecType;
        this.sampleRate = sampleRate;
        this.packetSize = packetSize;
        this.channels = channels;
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + sampleRate + "Hz, " + packetSize + "ms, " + bitrate + "bps}";
    }
}
