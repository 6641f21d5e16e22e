/*
 * Stand-in for the voice engine's native part (capture, codecs, playout), which is not rebuilt
 * here. It is reference-counted, keeps the channels, playout, mute, send codec and send state that
 * the engine asks about, gives the sender one silent frame a packet interval while sending, and
 * counts what it receives for the receive and send statistics.
 */
package com.netease.nrtc.voice;

import java.util.HashMap;
import java.util.Map;

public class VoiceEngineNative {

    private static final class Channel {
        boolean receiving;
        boolean playing;
        long lastSequence = -1;
        long lastArrival;
        int gap;
        int out;
        int freeze;
    }

    /** An arrival more than this after the last one is counted as a freeze. */
    private static final long FREEZE_MS = 200;

    private int refs;
    private final Map<Long, Channel> channels = new HashMap<>();
    private boolean mute;
    private boolean sending;
    private int codecType;
    private int sampleRate;
    private int packetSize = 20;
    private int channelCount = 1;
    private long bitrate;
    private int aecmMode;
    private int recorded;
    private int received;

    /** Takes a reference; with create the engine is made when there is none. */
    public synchronized boolean acquireRef(boolean create) {
        if (refs == 0 && !create) {
            return false;
        }
        refs++;
        return true;
    }

    /** Drops a reference; the last one frees the engine. Extra releases do nothing. */
    public synchronized void releaseRef() {
        if (refs > 0 && --refs == 0) {
            channels.clear();
            sending = false;
            notifyAll();
        }
    }

    public synchronized int init(boolean aec, boolean ns, boolean agc, int audioSource, int audioMode,
            int streamType) {
        return 0;
    }

    synchronized void createChannel(long uid) {
        if (!channels.containsKey(uid)) {
            channels.put(uid, new Channel());
        }
    }

    synchronized void deleteChannel(long uid) {
        channels.remove(uid);
    }

    synchronized void setReceiving(long uid, boolean receiving) {
        Channel channel = channels.get(uid);
        if (channel != null) {
            channel.receiving = receiving;
        }
    }

    public synchronized void startPlayout() {
        for (Channel channel : channels.values()) {
            channel.playing = true;
        }
    }

    public synchronized void stopPlayout() {
        for (Channel channel : channels.values()) {
            channel.playing = false;
        }
    }

    public synchronized void startPlayoutOnChannel(long uid) {
        Channel channel = channels.get(uid);
        if (channel != null) {
            channel.playing = true;
        }
    }

    synchronized void stopPlayoutOnChannel(long uid) {
        Channel channel = channels.get(uid);
        if (channel != null) {
            channel.playing = false;
        }
    }

    public synchronized boolean playing(long uid) {
        Channel channel = channels.get(uid);
        return channel != null && channel.playing;
    }

    synchronized void setMute(boolean mute) {
        this.mute = mute;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    public synchronized void setSendCodec(int codecType, int sampleRate, int packetSize, int channels,
            int bitrate) {
        this.codecType = codecType;
        this.sampleRate = sampleRate;
        this.packetSize = packetSize;
        this.channelCount = channels;
        this.bitrate = bitrate;
    }

    /** Older peers: the codec is fixed, and the engine doesn't adapt it. */
    public synchronized void setEngineManualMode(int codecType, int sampleRate) {
        this.codecType = codecType;
        this.sampleRate = sampleRate;
    }

    public synchronized void setSendCodecRate(long bitrate) {
        this.bitrate = bitrate;
    }

    public synchronized void setAecmMode(int mode) {
        this.aecmMode = mode;
    }

    /** Steps the packet size between 20, 40 and 60 ms: down when smaller is set. */
    public synchronized int adjustPacketSize(boolean smaller) {
        packetSize = Math.max(20, Math.min(60, packetSize + (smaller ? -20 : 20)));
        return packetSize;
    }

    public synchronized int startSend() {
        sending = true;
        return 0;
    }

    public synchronized int stopSend() {
        sending = false;
        notifyAll();
        return 0;
    }

    /**
     * Waits a packet interval and fills one silent encoded frame.
     *
     * @return its length, 0 when not sending
     */
    synchronized int nextFrame(byte[] buffer) throws InterruptedException {
        if (!sending) {
            return 0;
        }
        wait(packetSize);
        if (!sending) {
            return 0;
        }
        int length = (int) Math.max(1, Math.min(buffer.length, bitrate * packetSize / 8000));
        java.util.Arrays.fill(buffer, 0, length, (byte) 0);
        recorded++;
        return length;
    }

    public synchronized void receivePacket(long uid, byte[] data, int offset, int length, long sequence) {
        Channel channel = channels.get(uid);
        if (channel == null || !channel.receiving) {
            return;
        }
        long now = System.currentTimeMillis();
        if (channel.lastSequence >= 0) {
            if (sequence < channel.lastSequence) {
                channel.out++;
            } else if (sequence > channel.lastSequence + 1) {
                channel.gap += (int) (sequence - channel.lastSequence - 1);
            }
            if (channel.playing && now - channel.lastArrival > FREEZE_MS) {
                channel.freeze++;
            }
        }
        channel.lastSequence = Math.max(channel.lastSequence, sequence);
        channel.lastArrival = now;
        received++;
    }

    /** gap, out, freeze of one channel. */
    public synchronized boolean getReceiveChannelStatistics(long uid, int[] stats) {
        Channel channel = channels.get(uid);
        if (channel == null) {
            return false;
        }
        stats[0] = channel.gap;
        stats[1] = channel.out;
        stats[2] = channel.freeze;
        return true;
    }

    /** Frames recorded for sending and packets received. */
    public synchronized boolean getSendChannelStatistics(int[] stats) {
        stats[0] = recorded;
        stats[1] = received;
        return true;
    }

    /** The send codec, as "codec TYPE RATEHz PACKETms BITRATEbps". */
    @Override
    public synchronized String toString() {
        return "codec " + codecType + " " + sampleRate + "Hz " + packetSize + "ms " + bitrate + "bps";
    }
}
