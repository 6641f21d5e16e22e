package com.netease.nrtc.engine.rawapi;

import java.util.List;

/**
 * What joinChannel needs: the call type, the user and channel, the servers and the optional
 * network, audio and video tuning.
 */
public class RtcConfig {
    /** 1 audio, 2 video. */
    public int rtc_type;
    public long user_id;
    public short user_type;
    public short peer_user_type;
    public long channel;
    /** TURN server groups, each a list of addresses. */
    public List<List<String>> turn;
    public List<String> proxy;
    public String encrypt_token;
    /** 0 none, 1 or 2 an encryption type. */
    public int encrypt_type;
    public NetOptionalParam net_optional_param;
    public AudioOptionalParam audio_optional_param;
    public VideoOptionalParam video_optional_param;

    public static class RttRange {
        public int min;
        public int max;
    }

    public static class Switch {
        public boolean enable;
    }

    public static class Threshold {
        public int bandwidth_threshold;
        public int packet_loss_threshold;
    }

    /** A bitrate bound: OP_MAX caps the range at value, OP_MIN raises its floor to value. */
    public static class BitrateOp {
        public static final int OP_MAX = 0;
        public static final int OP_MIN = 1;
        public int value;
        public int operation;
    }

    public static class Weight {
        public int up;
        public int down;
    }

    public static class NetOptionalParam {
        public RttRange rtt_2g;
        public RttRange rtt_3g;
        public RttRange rtt_4g;
        public RttRange rtt_wifi;
        public Switch p2p;
        public Switch dTunnel;
        public Threshold threshold;
    }

    public static class AudioOptionalParam {
        public BitrateOp bitrate_2g;
        public BitrateOp bitrate_3g;
        public BitrateOp bitrate_4g;
        public BitrateOp bitrate_wifi;
        public Weight weight;
    }

    public static class VideoOptionalParam {
        public BitrateOp bitrateCellular;
        public BitrateOp bitrateWifi;
        public BitrateOp bitrateEthernet;
    }
}
