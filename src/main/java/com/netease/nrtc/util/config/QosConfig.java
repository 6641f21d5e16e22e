/*
 * A process-wide singleton whose values are read through synchronized getters. init rebuilds every
 * setting for the current network, setAudioCodec rebuilds only the audio range, and
 * setVideoMaxBitrate caps the video range. Each of these then calls the single registered listener
 * after leaving the lock, so the listener may call back in. The video cap survives init, which
 * applies it again; only reset clears it.
 */
package com.netease.nrtc.util.config;

import android.content.Context;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.engine.rawapi.RtcConfig;

/**
 * The call's quality settings: the audio and video bitrate ranges, RTT, bandwidth and packet loss
 * thresholds and rate weights, built for the network type from RtcConfig's optional params. Its
 * listener is told when they change; reset() restores the defaults.
 */
public final class QosConfig {

    public interface Listener {
        /** all: every setting changed; video or audio: that bitrate range changed. */
        void onBitrateConfigChanged(boolean all, boolean video, boolean audio);
    }

    /**
     * Created eagerly, and its constructor runs reset, so the getters return defaults before init
     * is ever called.
     */
    private static final QosConfig INSTANCE = new QosConfig();

    private int netType;
    private int peerNetType;
    private int audioCodec;
    private BitrateRange audioBitrate;
    private BitrateRange videoBitrate;
    private int rttMin;
    private int rttMax;
    private int bandwidthThreshold;
    private int packetLossThreshold;
    private int rateUpWeight;
    private int rateDownWeight;
    private int videoQuality;
    /** The app's cap on the video bitrate, 0 for none; kept across init until reset. */
    private int videoCap;
    private RtcConfig.AudioOptionalParam audioParam;
    private RtcConfig.VideoOptionalParam videoParam;
    private Listener listener;

    private QosConfig() {
        reset();
    }

    public static QosConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Restores every field without notifying the listener; audio codec 0 falls to the default 6000
     * to 32000 bps range.
     */
    public synchronized void reset() {
        netType = EngineUtils.NET_UNKNOWN;
        peerNetType = 0;
        audioCodec = 0;
        audioParam = null;
        videoParam = null;
        audioBitrate = audioRange(0);
        videoBitrate = videoRange(netType);
        rttMin = 100;
        rttMax = 300;
        bandwidthThreshold = 0;
        packetLossThreshold = 10;
        rateUpWeight = 1;
        rateDownWeight = 1;
        videoQuality = 0;
        videoCap = 0;
    }

    /** The default audio range of a codec index: G.711 2, Opus 4, iLBC 5, iSAC 6. */
    private static BitrateRange audioRange(int codec) {
        // Any other index, including Opus's 4, takes the 6000, 20000, 32000 default.
        switch (codec) {
            case 2:
                return new BitrateRange(64000, 64000, 64000);
            case 5:
                return new BitrateRange(13300, 15200, 15200);
            case 6:
                return new BitrateRange(10000, 20000, 32000);
            default:
                return new BitrateRange(6000, 20000, 32000);
        }
    }

    private static BitrateRange videoRange(int netType) {
        // Any network other than 2G, 3G or 4G gets the widest range, 100 to 1500 kbps.
        switch (netType) {
            case EngineUtils.NET_2G:
                return new BitrateRange(30000, 60000, 120000);
            case EngineUtils.NET_3G:
                return new BitrateRange(50000, 200000, 400000);
            case EngineUtils.NET_4G:
                return new BitrateRange(80000, 400000, 800000);
            default:
                return new BitrateRange(100000, 600000, 1500000);
        }
    }

    /** OP_MAX caps the range at the value, OP_MIN raises its floor; mid stays inside. */
    private static void apply(BitrateRange range, RtcConfig.BitrateOp op) {
        if (op == null) {
            return;
        }
        // Example: from 100000/600000/1500000, OP_MAX 300000 gives max 300000, min 100000 and mid
        // 300000; OP_MIN 2000000 gives min 2000000 and raises max to 2000000.
        if (op.operation == RtcConfig.BitrateOp.OP_MAX) {
            range.max = op.value;
            range.min = Math.min(range.min, range.max);
        } else {
            range.min = op.value;
            range.max = Math.max(range.min, range.max);
        }
        // Any operation other than OP_MAX is treated as raising the floor; mid is then clamped
        // into [min, max].
        range.mid = Math.max(range.min, Math.min(range.max, range.mid));
    }

    private void buildAudio() {
        // A fresh default range each time, so an earlier op never stacks; the op comes from the
        // current network, with WiFi's used for anything that is not 2G, 3G or 4G.
        audioBitrate = audioRange(audioCodec);
        if (audioParam != null) {
            apply(audioBitrate, netType == EngineUtils.NET_2G ? audioParam.bitrate_2g
                    : netType == EngineUtils.NET_3G ? audioParam.bitrate_3g
                    : netType == EngineUtils.NET_4G ? audioParam.bitrate_4g : audioParam.bitrate_wifi);
        }
    }

    public void init(Context context, RtcConfig.NetOptionalParam net, RtcConfig.AudioOptionalParam audio,
            RtcConfig.VideoOptionalParam video) {
        Listener l;
        synchronized (this) {
            // reset would clear the cap, so it is saved and put back here, and applyVideoCap then
            // applies it to the new video range.
            int cap = videoCap;
            reset();
            videoCap = cap;
            // The network type is read only here and in reset; a later network change is not
            // reflected until init runs again.
            netType = EngineUtils.networkType(context);
            audioParam = audio;
            videoParam = video;
            buildAudio();
            videoBitrate = videoRange(netType);
            if (video != null) {
                // Video params split by WiFi, Ethernet and everything else as cellular, while the
                // audio and RTT params split by 2G, 3G, 4G and WiFi.
                apply(videoBitrate, netType == EngineUtils.NET_WIFI ? video.bitrateWifi
                        : netType == EngineUtils.NET_ETHERNET ? video.bitrateEthernet : video.bitrateCellular);
            }
            applyVideoCap();
            // RTT thresholds in ms per network, overridden below by the params' range for that
            // network; other networks keep reset's 100 to 300.
            switch (netType) {
                case EngineUtils.NET_2G:
                    rttMin = 400;
                    rttMax = 1200;
                    break;
                case EngineUtils.NET_3G:
                    rttMin = 200;
                    rttMax = 600;
                    break;
                case EngineUtils.NET_4G:
                    rttMin = 150;
                    rttMax = 400;
                    break;
                default:
                    break;
            }
            if (net != null) {
                RtcConfig.RttRange rtt = netType == EngineUtils.NET_2G ? net.rtt_2g
                        : netType == EngineUtils.NET_3G ? net.rtt_3g
                        : netType == EngineUtils.NET_4G ? net.rtt_4g : net.rtt_wifi;
                if (rtt != null) {
                    rttMin = rtt.min;
                    rttMax = rtt.max;
                }
                // The thresholds and rate weights change only when those objects are given;
                // otherwise reset's 0, 10, 1 and 1 stay.
                if (net.threshold != null) {
                    bandwidthThreshold = net.threshold.bandwidth_threshold;
                    packetLossThreshold = net.threshold.packet_loss_threshold;
                }
            }
            if (audio != null && audio.weight != null) {
                rateUpWeight = audio.weight.up;
                rateDownWeight = audio.weight.down;
            }
            // The listener is read under the lock and called after the lock is released.
            l = listener;
        }
        if (l != null) {
            l.onBitrateConfigChanged(true, true, true);
        }
    }

    /** The audio range follows the codec that the call sends with. */
    public void setAudioCodec(int codec) {
        Listener l;
        synchronized (this) {
            // Setting the same codec again changes nothing and notifies no one.
            if (codec == audioCodec) {
                return;
            }
            audioCodec = codec;
            buildAudio();
            l = listener;
        }
        if (l != null) {
            l.onBitrateConfigChanged(false, false, true);
        }
    }

    /**
     * Caps the video range, and with it the video quality: 1 below 200 kbps, 2 below 400, 3 below
     * 600, 4 below 1000, otherwise 5.
     */
    public void setVideoMaxBitrate(int max) {
        Listener l;
        synchronized (this) {
            videoCap = max;
            applyVideoCap();
            l = listener;
        }
        if (l != null) {
            l.onBitrateConfigChanged(false, true, false);
        }
    }

    private void applyVideoCap() {
        // 0 or less means no cap, and videoQuality keeps reset's 0.
        if (videoCap <= 0) {
            return;
        }
        RtcConfig.BitrateOp op = new RtcConfig.BitrateOp();
        op.value = videoCap;
        op.operation = RtcConfig.BitrateOp.OP_MAX;
        apply(videoBitrate, op);
        // Example: a 500000 bps cap sets max to 500000 and quality to 3; a 1500000 cap gives
        // quality 5.
        videoQuality = videoCap < 200000 ? 1 : videoCap < 400000 ? 2 : videoCap < 600000 ? 3
                : videoCap < 1000000 ? 4 : 5;
    }

    /** Registers the listener, or with false unregisters it. */
    public synchronized void registerListener(Listener l, boolean register) {
        // Registering replaces any earlier listener; unregistering clears the field only when l is
        // the current listener, so an old owner cannot remove a newer one.
        if (register) {
            listener = l;
        } else if (listener == l) {
            listener = null;
        }
    }

    public synchronized void setPeerNetType(int type) {
        peerNetType = type;
    }

    public synchronized int getPeerNetType() {
        return peerNetType;
    }

    public synchronized int getNetType() {
        return netType;
    }

    public synchronized BitrateRange getAudioBitrate() {
        return audioBitrate;
    }

    public synchronized BitrateRange getVideoBitrate() {
        // This is the live object: a later setVideoMaxBitrate changes it in place, while init and
        // reset replace it.
        return videoBitrate;
    }

    public synchronized int getRttMinThreshold() {
        return rttMin;
    }

    public synchronized int getRttMaxThreshold() {
        return rttMax;
    }

    public synchronized int getBandwidthThreshold() {
        return bandwidthThreshold;
    }

    public synchronized int getPacketLossThreshold() {
        return packetLossThreshold;
    }

    public synchronized int getRateUpWeight() {
        return rateUpWeight;
    }

    public synchronized int getRateDownWeight() {
        return rateDownWeight;
    }

    /** 0 leaves the quality to the device; otherwise the quality that the video cap allows. */
    public synchronized int getVideoQuality() {
        return videoQuality;
    }
}
