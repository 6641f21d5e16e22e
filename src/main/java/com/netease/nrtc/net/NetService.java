package com.netease.nrtc.net;

/**
 * The engine's side of the network library: joins and leaves the channel through Netlib, and hands
 * Netlib's events to its Callback.
 */
public class NetService {

    /** The network events, called from the network library's thread. */
    public interface Callback {
        void onConnectedServer(auth_result result);

        void onDisconnectServer();

        void onCallEstablished(rtc_parameter parameter);

        void onUserJoin(long uid, user_info info);

        void onUserLeave(long uid, int reason);

        void onSelfLeave();

        void onReceiveAudio(byte[] data, long uid, int sequence, int length);

        void onReceiveVideo(byte[] data, long uid, int frameType, int length);

        void onReceiveNotify(byte[] data, long uid);

        void onNetChange(long uid, int quality);

        void onPeerNetTypeChange(int netType);

        void onPeerDisconnected();

        void onP2PState(int state);

        void onProtocolIncompatible(int status);
    }

    /** 1 while in a channel, 0 otherwise. */
    public final Netlib.State state = new Netlib.State();

    private final Callback callback;

    public NetService(Callback callback) {
        this.callback = callback;
    }

    public boolean init() {
        return Netlib.init();
    }

    /** @return true when the channel is joined */
    public boolean start(net_config config) {
        return Netlib.start(state, config, callback);
    }

    /**
     * Leaves the channel, reporting the receive quality (freeze, gap, out) of the best channel.
     *
     * @return the bytes received and sent, or null when not in a channel
     */
    public long[] leave(int freeze, int gap, int out) {
        return Netlib.leave(state, freeze, gap, out);
    }

    /** @return false when a channel was still joined; it is left all the same */
    public boolean dispose() {
        boolean idle = state.value == 0;
        if (!idle) {
            Netlib.leave(state, 0, 0, 0);
        }
        return idle;
    }

    public void flush() {
        Netlib.flush(state);
    }

    public void setRtcMode(int mode) {
        Netlib.setRtcMode(state, mode);
    }
}
