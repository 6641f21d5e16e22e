package com.netease.nrtc.voice;

/**
 * Where the voice engine hands its encoded audio.
 */
public interface VoiceEventListener {

    void sendAudio(byte[] data, int length, int sequence);
}
