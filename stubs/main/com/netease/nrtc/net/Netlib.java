/*
 * Stand-in for the native network library and the servers behind it, which are not rebuilt here:
 * a process-wide table of channels on this machine. A user that starts joins its channel and is
 * answered auth 200. When a one-to-one channel holds two users, each side gets an rtc_parameter
 * made from the other's net_config and onUserJoin for the other; in multi mode only onUserJoin.
 * Audio, video and notify bytes go to the other users' receive callbacks, and leave tells the
 * others. Events come from the library's own thread.
 */
package com.netease.nrtc.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Netlib {

    /**
     * One user's connection state: 1 while in a channel. The library is one per process, as the
     * native one is, so the engine's static calls carry no user: the engine reads its state on the
     * calling thread right before each of them, and that read selects this connection for the call.
     */
    public static final class State {
        volatile int value;

        public int get() {
            CURRENT.set(this);
            return value;
        }
    }

    private static final class Endpoint {
        final State state;
        final net_config config;
        final NetService.Callback callback;
        final long uid;
        long received;
        long sent;

        Endpoint(State state, net_config config, NetService.Callback callback) {
            this.state = state;
            this.config = config;
            this.callback = callback;
            this.uid = Long.parseLong(config.id);
        }
    }

    private static final ThreadLocal<State> CURRENT = new ThreadLocal<>();
    private static final Map<String, List<Endpoint>> CHANNELS = new HashMap<>();
    private static final Map<State, Endpoint> ENDPOINTS = new HashMap<>();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "netlib-events");
            thread.setDaemon(true);
            return thread;
        }
    });

    private interface Event {
        void deliver(NetService.Callback callback);
    }

    public static int version() {
        return 13;
    }

    static boolean init() {
        return true;
    }

    /**
     * Events enter the engine under its monitor, one at a time, so none overtakes a join that the
     * engine is still setting up under that monitor.
     */
    private static void post(final Endpoint to, final Event event) {
        EVENTS.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (to.callback) {
                    event.deliver(to.callback);
                }
            }
        });
    }

    static synchronized boolean start(State state, final net_config config, NetService.Callback callback) {
        if (ENDPOINTS.containsKey(state)) {
            return false;
        }
        final Endpoint self = new Endpoint(state, config, callback);
        List<Endpoint> channel = CHANNELS.get(config.channel);
        if (channel == null) {
            channel = new ArrayList<>();
            CHANNELS.put(config.channel, channel);
        }
        channel.add(self);
        ENDPOINTS.put(state, self);
        state.value = 1;
        post(self, new Event() {
            @Override
            public void deliver(NetService.Callback cb) {
                auth_result result = new auth_result();
                result.code = 200;
                if (config.support_video_record) {
                    result.videoFileName = config.channel + "-" + config.id + ".mp4";
                }
                if (config.support_audio_record) {
                    result.audioFileName = config.channel + "-" + config.id + ".aac";
                }
                cb.onConnectedServer(result);
            }
        });
        if (!config.multi_user && channel.size() == 2) {
            Endpoint other = channel.get(0);
            establish(other, self);
            establish(self, other);
        } else if (config.multi_user) {
            for (Endpoint other : channel) {
                if (other != self) {
                    join(other, self);
                    join(self, other);
                }
            }
        }
        return true;
    }

    private static void establish(Endpoint to, Endpoint other) {
        final rtc_parameter parameter = new rtc_parameter();
        parameter.audio_parameter = agreedAudioCodec(to.config.audio_parameter, other.config.audio_parameter);
        parameter.video_parameter = Math.min(to.config.video_parameter, other.config.video_parameter);
        parameter.video_resolution = other.config.video_resolution;
        parameter.my_protocal_version = version();
        parameter.other_protocal_version = version();
        parameter.other_screen_resolution = other.config.screen_resolution;
        parameter.other_net_type = wireNetType(other.config.net_type);
        post(to, new Event() {
            @Override
            public void deliver(NetService.Callback cb) {
                cb.onCallEstablished(parameter);
            }
        });
        join(to, other);
    }

    private static void join(Endpoint to, final Endpoint other) {
        post(to, new Event() {
            @Override
            public void deliver(NetService.Callback cb) {
                user_info info = new user_info();
                info.net_version = version();
                cb.onUserJoin(other.uid, info);
            }
        });
    }

    /** The first codec in this side's order of preference that the other side supports. */
    private static int agreedAudioCodec(int mine, int others) {
        String theirs = String.valueOf(others);
        for (char codec : String.valueOf(mine).toCharArray()) {
            if (theirs.indexOf(codec) >= 0) {
                return codec - '0';
            }
        }
        return String.valueOf(mine).charAt(0) - '0';
    }

    /** The net type as the peer is told it: 2G 1, 4G 2, ethernet 11, 3G 12, anything else 0. */
    private static int wireNetType(int netType) {
        switch (netType) {
            case 40:
                return 1;
            case 20:
                return 2;
            case 50:
                return 11;
            case 30:
                return 12;
            default:
                return 0;
        }
    }

    static synchronized long[] leave(State state, int freeze, int gap, int out) {
        final Endpoint self = ENDPOINTS.remove(state);
        if (self == null) {
            return null;
        }
        state.value = 0;
        List<Endpoint> channel = CHANNELS.get(self.config.channel);
        channel.remove(self);
        if (channel.isEmpty()) {
            CHANNELS.remove(self.config.channel);
        }
        for (Endpoint other : channel) {
            post(other, new Event() {
                @Override
                public void deliver(NetService.Callback cb) {
                    cb.onUserLeave(self.uid, 0);
                }
            });
        }
        post(self, new Event() {
            @Override
            public void deliver(NetService.Callback cb) {
                cb.onSelfLeave();
            }
        });
        return new long[] {self.received, self.sent};
    }

    /** Nothing to reconnect in a table on this machine. */
    static void flush(State state) {
    }

    static synchronized void setRtcMode(State state, int mode) {
        Endpoint self = ENDPOINTS.get(state);
        if (self != null) {
            self.config.voip_mode = mode;
        }
    }

    private interface Delivery {
        void deliver(NetService.Callback cb, byte[] data, long from);
    }

    /** Hands a copy of the bytes to the other users of the caller's channel, or to one of them. */
    private static synchronized void send(byte[] data, int length, long to, final Delivery delivery) {
        State state = CURRENT.get();
        final Endpoint self = state == null ? null : ENDPOINTS.get(state);
        if (self == null) {
            return;
        }
        for (Endpoint other : CHANNELS.get(self.config.channel)) {
            if (other == self || (to > 0 && other.uid != to)) {
                continue;
            }
            final byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);
            self.sent += length;
            other.received += length;
            post(other, new Event() {
                @Override
                public void deliver(NetService.Callback cb) {
                    delivery.deliver(cb, copy, self.uid);
                }
            });
        }
    }

    public static void sendAudio(byte[] data, int length, final int sequence) {
        send(data, length, 0, new Delivery() {
            @Override
            public void deliver(NetService.Callback cb, byte[] copy, long from) {
                cb.onReceiveAudio(copy, from, sequence, copy.length);
            }
        });
    }

    public static void sendVideo(byte[] data, int length, final int frameType) {
        send(data, length, 0, new Delivery() {
            @Override
            public void deliver(NetService.Callback cb, byte[] copy, long from) {
                cb.onReceiveVideo(copy, from, frameType, copy.length);
            }
        });
    }

    public static void sendNotify(byte[] data, int length, long uid) {
        send(data, length, uid, new Delivery() {
            @Override
            public void deliver(NetService.Callback cb, byte[] copy, long from) {
                cb.onReceiveNotify(copy, from);
            }
        });
    }

    /** The stand-in has no rate control: the thresholds are accepted and not used. */
    public static void setAudioRateAndRttThreshold(int maxRate, int minRate, int rttMax, int rttMin) {
    }

    public static void setVideoRateThreshold(int mid, int max, int min) {
    }

    public static void setVideoQuality(int quality) {
    }
}
