/*
 * Holds the statistics of one call: receive quality for each remote voice channel, local voice
 * send counters and byte totals. All three are final members that are filled in place, and
 * toString() gives one summary line.
 */
package com.netease.nrtc.engine.rawapi;

import java.util.HashMap;
import java.util.Map;

/**
 * A call's statistics, filled by leaveChannel.
 */
public class RtcStatistic {

    /** Receive quality of one remote user's voice channel. */
    public static class VoEStatRX {
        /**
         * These are per-user receive counters, printed by toString() as {gap:, out:, freeze:}.
         */
        public int gap;
        public int out;
        public int freeze;

        @Override
        public String toString() {
            return "{gap:" + gap + ", out:" + out + ", freeze:" + freeze + "}";
        }
    }

    public static class VoEStatTX {
        public int record;
        public int receive;
    }

    /** Bytes received and sent. */
    public static class TrafficStat {
        /**
         * RX counts bytes received and TX counts bytes sent, held as long values.
         */
        public long RX;
        public long TX;
    }

    /**
     * The map is keyed by remote user id and is empty until the statistics are filled.
     */
    public final Map<Long, VoEStatRX> voEStatRXMap = new HashMap<>();
    public final VoEStatTX voEStatTX = new VoEStatTX();
    public final TrafficStat trafficStat = new TrafficStat();

    @Override
    public String toString() {
        // The voice map prints through each VoEStatRX's own toString(), while the VoEStatTX and
        // TrafficStat fields are written out one by one.
        return "RtcStatistic{RX:" + trafficStat.RX + ", TX:" + trafficStat.TX + ", record:" + voEStatTX.record
                + ", receive:" + voEStatTX.receive + ", voe rx:" + voEStatRXMap + "}";
    }
}
