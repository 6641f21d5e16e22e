/*
 * A process-wide logger that forwards info, error and status calls to one LogRecorder, which init
 * creates with the version and the ucgamesdk file tag. Until init runs, every call is dropped.
 */
package cn.uc.gamesdk.log;

import android.content.Context;

/**
 * SDK的日志入口：init之后把日志交给同一个LogRecorder记录。
 */
public class SdkLogger {

    private static final String FILE_TAG = "ucgamesdk";

    private static final SdkLogger INSTANCE = new SdkLogger();

    /**
     * The field is volatile, so a recorder set by init on one thread is seen by logging calls on
     * other threads; a later init replaces it.
     */
    private volatile LogRecorder recorder = null;

    private SdkLogger() {
    }

    public static SdkLogger getInstance() {
        return INSTANCE;
    }

    public static void init(Context ctx, String version) {
        INSTANCE.recorder = LogRecorder.createInstance(ctx, version, FILE_TAG);
    }

    public void i(String tag, String method, String text) {
        if (recorder != null) {
            recorder.i(tag, method, text);
        }
    }

    public void e(String tag, String method, String text, Exception e, int code) {
        if (recorder != null) {
            recorder.e(tag, method, text, e, code);
        }
    }

    public void stat(int status) {
        if (recorder != null) {
            recorder.recordStatus(status);
        }
    }
}
