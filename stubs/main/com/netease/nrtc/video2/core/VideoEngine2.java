/*
 * Stand-in for the video engine (camera capture, encoder, decoder and renderer), which is not
 * rebuilt here. It uses android.hardware.Camera for the camera's id and facing, keeps the channel,
 * render, receive and pause state, hands a frame to sendVideo at the capture rate while sending
 * (a key frame first, then one a GOP or on request), reports the first remote frame and the remote
 * frame rate, and writes a plain placeholder image for a snapshot.
 */
package com.netease.nrtc.video2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.engine.RtcEngineCallback;
import com.netease.nrtc.rec.LocalRecorder;
import com.netease.nrtc.util.Resolution;
import com.netease.nrtc.util.Worker;
import com.netease.nrtc.video2.codec.VideoCodecHelper;
import com.netease.nrtc.video2.resource.VideoResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoEngine2 {

    public static final int FRAME_DELTA = 0;
    public static final int FRAME_KEY = 1;

    private static final class Stream {
        int protocolVersion;
        int codec;
        SurfaceView render;
        boolean rendering;
        boolean receiving;
        boolean keyFrameSeen;
        int frames;
        long fpsWindowStart;
    }

    public LocalVideo localVideo = new LocalVideo();
    public RemoteVideo remoteVideo = new RemoteVideo();
    public long localUserId;
    /** Gets a copy of each sent frame while it records. */
    public volatile LocalRecorder recorder;

    private final Context context;
    private final VideoEngineCallback callback;
    private final RtcEngineCallback deviceCallback;
    private final Map<Long, Stream> streams = new ConcurrentHashMap<>();
    private volatile boolean paused;
    private volatile int rotation;
    private boolean cropBeforeSend;
    private boolean rotateBeforeRender;

    public VideoEngine2(Context context, VideoEngineCallback callback, RtcEngineCallback deviceCallback) {
        this.context = context;
        this.callback = callback;
        this.deviceCallback = deviceCallback;
    }

    private Stream stream(long uid) {
        Stream stream = streams.get(uid);
        if (stream == null) {
            stream = new Stream();
            streams.put(uid, stream);
        }
        return stream;
    }

    public void createChannel(long uid, int protocolVersion) {
        stream(uid).protocolVersion = protocolVersion;
    }

    public void deleteChannel(long uid) {
        streams.remove(uid);
    }

    public void setCodec(long uid, int codec) {
        stream(uid).codec = codec;
    }

    public void setProtocolVersion(long uid, int version) {
        stream(uid).protocolVersion = version;
    }

    /**
     * The view is kept but nothing is ever drawn into it in this stub; starting or stopping render
     * only flips a flag.
     */
    public void setRender(long uid, SurfaceView view) {
        stream(uid).render = view;
    }

    public void startRender(long uid) {
        stream(uid).rendering = true;
    }

    public void stopRender(long uid) {
        Stream stream = streams.get(uid);
        if (stream != null) {
            stream.rendering = false;
        }
    }

    public void startReceive(long uid) {
        Stream stream = stream(uid);
        stream.receiving = true;
        stream.keyFrameSeen = false;
    }

    public void stopReceive(long uid) {
        Stream stream = streams.get(uid);
        if (stream != null) {
            stream.receiving = false;
        }
    }

    public void pauseLocalVideo() {
        paused = true;
    }

    public void resumeLocalVideo() {
        paused = false;
    }

    /**
     * Rotation, crop-before-send and rotate-before-render are stored but never read in this stub,
     * so they change neither the sent frames nor what is shown.
     */
    public void setRotation(int degrees) {
        rotation = degrees;
    }

    public void setCropBeforeSend(boolean crop) {
        cropBeforeSend = crop;
    }

    public void setRotateBeforeRender(boolean rotate) {
        rotateBeforeRender = rotate;
    }

    /** Picks the hardware or software codec again, after the codec mode changed. */
    public void resetCodec(boolean encoder) {
        // Only the encoder side is picked again; a call with encoder false does nothing in this
        // stub.
        if (encoder) {
            localVideo.hardwareEncoding = VideoCodecHelper.isH264HwEncoderSupported();
        }
    }

    /** Writes a placeholder image for the user's picture and reports it. */
    private void snapshot(final long uid) {
        VideoResourceManager.getInstance().worker().execute(new Runnable() {
            @Override
            public void run() {
                File dir = context.getExternalFilesDir("snapshot");
                File file = new File(dir != null ? dir : context.getCacheDir(), uid + "_" + System.currentTimeMillis()
                        + ".png");
                boolean ok = false;
                try {
                    file.getParentFile().mkdirs();
                    // The picture is a fixed 64 by 48 dark gray fill, the same for the local
                    // camera and for every remote uid, not a frame of their video.
                    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.DKGRAY);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    ok = false;
                }
                callback.onSnapshot(uid, ok, ok ? file.getAbsolutePath() : null);
            }
        });
    }

    /** The camera side: capture and send. */
    public final class LocalVideo implements Runnable {
        private final Worker capture = new Worker("vie-capture", this);
        private volatile int cameraId = -1;
        private Camera camera;
        private int width;
        private int height;
        private int frameRate;
        private volatile int bitrate = 300000;
        private volatile boolean keyFrameRequested;
        volatile boolean hardwareEncoding;
        private Resolution cropResolution;

        public void setUserId(long uid) {
            localUserId = uid;
        }

        public void setCropResolution(Resolution resolution) {
            cropResolution = resolution;
        }

        public int currentCameraId() {
            return cameraId;
        }

        private synchronized boolean open(int id) {
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                deviceCallback.onVideoDeviceEvent(localUserId, 1, "camera " + id + " can't be opened");
                return false;
            }
            cameraId = id;
            return true;
        }

        private synchronized void close() {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            cameraId = -1;
        }

        public synchronized boolean startPreviewWithSend(boolean front, int width, int height, int frameRate) {
            if (capture.isRunning()) {
                return true;
            }
            int id = EngineUtils.cameraId(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            if (id < 0 && Camera.getNumberOfCameras() > 0) {
                id = 0;
            }
            if (id < 0 || !open(id)) {
                return false;
            }
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            hardwareEncoding = VideoCodecHelper.isH264HwEncoderSupported();
            keyFrameRequested = true;
            capture.start();
            return true;
        }

        @Override
        public void run() {
            int frame = 0;
            while (capture.current()) {
                try {
                    Thread.sleep(1000 / Math.max(1, frameRate));
                } catch (InterruptedException e) {
                    break;
                }
                if (paused) {
                    continue;
                }
                boolean key = keyFrameRequested || frame % (2 * frameRate) == 0;
                keyFrameRequested = false;
                int length = Math.max(1, bitrate / 8 / Math.max(1, frameRate));
                // The payload is an all-zero buffer sized from bitrate and frame rate, e.g. 300000
                // bps at 15 fps gives 300000 / 8 / 15 = 2500 bytes. No camera image is captured or
                // encoded, even though the camera is opened.
                byte[] data = new byte[length];
                callback.sendVideo(data, length, key ? FRAME_KEY : FRAME_DELTA);
                LocalRecorder rec = recorder;
                if (rec != null) {
                    rec.writeVideo(data, length);
                }
                frame++;
            }
        }

        /** True while it sends: started and not paused. */
        public boolean isStarted() {
            return capture.isRunning() && !paused;
        }

        public boolean isFrontCamera() {
            int id = cameraId;
            return id >= 0 && EngineUtils.isFrontFacing(id);
        }

        public boolean isHardwareEncoding() {
            return hardwareEncoding;
        }

        public void requestKeyFrame() {
            keyFrameRequested = true;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public synchronized void switchCamera() {
            if (cameraId < 0) {
                return;
            }
            int other = EngineUtils.cameraId(isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (other >= 0) {
                close();
                open(other);
                keyFrameRequested = true;
            }
        }

        public void stop() {
            capture.stop();
            close();
        }

        public boolean takeSnapshot() {
            if (!capture.isRunning()) {
                return false;
            }
            snapshot(localUserId);
            return true;
        }

        public void dispose() {
            stop();
        }
    }

    /** The remote side: receive, decode and render. */
    public final class RemoteVideo {

        public boolean isHardwareDecoding(long uid) {
            // The uid is ignored, so the answer depends only on device support and is the same for
            // every stream.
            return VideoCodecHelper.isH264HwDecoderSupported();
        }

        public boolean isReceiving(long uid) {
            Stream stream = streams.get(uid);
            return stream != null && stream.receiving;
        }

        /**
         * Packet data and length are never decoded or rendered in this stub; only the frame type
         * and arrival time are used, for the key-frame gate and the rate report.
         */
        public void onPacket(long uid, int frameType, byte[] data, int length) {
            Stream stream = streams.get(uid);
            if (stream == null || !stream.receiving) {
                return;
            }
            if (!stream.keyFrameSeen) {
                if (frameType != FRAME_KEY) {
                    callback.requestKeyFrame(uid);
                    return;
                }
                stream.keyFrameSeen = true;
                stream.fpsWindowStart = System.currentTimeMillis();
                callback.onFirstVideoFrameAvailable(uid);
            }
            stream.frames++;
            long now = System.currentTimeMillis();
            if (now - stream.fpsWindowStart >= 1000) {
                callback.onVideoFpsReported(uid, (int) (stream.frames * 1000 / (now - stream.fpsWindowStart)));
                stream.frames = 0;
                stream.fpsWindowStart = now;
            }
        }

        public boolean takeSnapshot(long uid) {
            Stream stream = streams.get(uid);
            if (stream == null || !stream.keyFrameSeen) {
                return false;
            }
            snapshot(uid);
            return true;
        }

        public void dispose() {
            streams.clear();
        }
    }
}
