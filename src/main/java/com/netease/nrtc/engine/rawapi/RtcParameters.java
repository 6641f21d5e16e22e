package com.netease.nrtc.engine.rawapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A batch of engine parameters by key.
 */
public class RtcParameters {

    /** Keys that a running engine applies at once; the others wait for the next join. */
    private static final Set<String> RUNTIME_KEYS = new HashSet<>(Arrays.asList(
            "key_video_encoder_mode", "key_video_decoder_mode", "key_video_crop_before_send",
            "key_video_rotate_before_rending", "key_video_max_bitrate", "key_video_fps_reported",
            "key_device_rotation_fixed_offset"));

    private final Map<String, Object> values = new HashMap<>();

    public Set<String> keys() {
        return values.keySet();
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public void setObject(String key, Object value) {
        values.put(key, value);
    }

    public static boolean supportRuntime(String key) {
        return RUNTIME_KEYS.contains(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
