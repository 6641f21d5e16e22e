/*
 * The constructor sets this object as the recorder of both engines, and VoiceEngine's Sender then
 * passes each sent audio frame to writeAudio. start opens both streams, stop closes both, and
 * every stream access holds this object's lock, so a write cannot interleave with a stop. A failed
 * write closes both streams, and the callback runs only after the lock is released.
 */
package com.netease.nrtc.rec;

import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.video2.core.VideoEngine2;
import com.netease.nrtc.voice.VoiceEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the call's sent media, as the encoded frames, into audio.raw and video.raw in the folder
 * it is given. A write failure stops it and is reported through the callback.
 */
public class LocalRecorder {

    public interface Callback {
        /** Recording stopped on a write failure of that user's media. */
        void onRecordWarning(long uid);
    }

    private final Callback callback;
    private final VideoEngine2 videoEngine;
    private OutputStream audioOut;
    private OutputStream videoOut;

    public LocalRecorder(Callback callback, VideoEngine2 videoEngine, VoiceEngine voiceEngine) {
        this.callback = callback;
        this.videoEngine = videoEngine;
        voiceEngine.recorder = this;
        videoEngine.recorder = this;
    }

    public synchronized boolean isRecording() {
        // Only the audio stream is checked, because start and stop always open or clear the two
        // streams together.
        return audioOut != null;
    }

    public synchronized boolean start(String dir) {
        if (isRecording()) {
            return false;
        }
        try {
            audioOut = new FileOutputStream(new File(dir, "audio.raw"));
            videoOut = new FileOutputStream(new File(dir, "video.raw"));
        } catch (IOException e) {
            OrcTrace.warn("LocalRecorder", "start failed: " + e.getMessage());
            // If the video file fails to open, this closes the audio stream that was already open,
            // so both fields end null.
            stop();
            return false;
        }
        return true;
    }

    public synchronized void stop() {
        // A close error is ignored so that the other stream is still closed and both fields are
        // still cleared.
        for (OutputStream out : new OutputStream[] {audioOut, videoOut}) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        audioOut = null;
        videoOut = null;
    }

    public void writeAudio(byte[] data, int length) {
        write(true, data, length);
    }

    public void writeVideo(byte[] data, int length) {
        write(false, data, length);
    }

    private void write(boolean audio, byte[] data, int length) {
        // The stream is chosen and written under the lock, so a concurrent stop cannot close it
        // between the null check and the write.
        synchronized (this) {
            OutputStream out = audio ? audioOut : videoOut;
            if (out == null) {
                return;
            }
            try {
                out.write(data, 0, length);
                return;
            } catch (IOException e) {
                OrcTrace.warn("LocalRecorder", "write failed: " + e.getMessage());
                stop();
            }
        }
        // Reached only after a failed write, outside the lock; the user id reported is always the
        // video engine's local user, for audio and for video alike.
        callback.onRecordWarning(videoEngine.localUserId);
    }
}
