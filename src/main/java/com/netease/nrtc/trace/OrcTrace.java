/*
 * A static trace with one filter level and at most one open file writer, all touched under the
 * class lock. info and warn pass through write, which drops lines below the filter, sends the rest
 * to logcat as Log.i or Log.w, and appends a timestamped line to the file when one is open.
 * setTraceFile swaps the file and shutdown closes it.
 */
package com.netease.nrtc.trace;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The engine's trace: lines at or above the filter level go to logcat and to the trace file.
 */
public final class OrcTrace {

    public enum TraceLevel {
        /**
         * A higher number is more severe; a line passes when its level is at least the filter, so
         * a filter of 4 keeps warnings only.
         */
        kTraceInfo(2), kTraceWarning(4);

        public final int level;

        TraceLevel(int level) {
            this.level = level;
        }
    }

    private static int filter = TraceLevel.kTraceInfo.level;
    private static Writer file;

    private OrcTrace() {
    }

    public static synchronized void init() {
        // Only the filter is restored; an open trace file stays open.
        filter = TraceLevel.kTraceInfo.level;
    }

    public static synchronized void setTraceFilter(int level) {
        filter = level;
    }

    /** Writes the trace to this file from now on, after its content or over it. */
    public static synchronized void setTraceFile(String path, boolean append) {
        // The previous file is closed first, so a failed open leaves no file and later lines reach
        // logcat only.
        close();
        try {
            file = new FileWriter(path, append);
        } catch (IOException e) {
            Log.w("OrcTrace", "trace file " + path + " can't be opened: " + e.getMessage());
        }
    }

    public static void info(String tag, String msg) {
        write(TraceLevel.kTraceInfo, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(TraceLevel.kTraceWarning, tag, msg);
    }

    private static synchronized void write(TraceLevel level, String tag, String msg) {
        if (level.level < filter) {
            return;
        }
        if (level == TraceLevel.kTraceWarning) {
            Log.w(tag, msg);
        } else {
            Log.i(tag, msg);
        }
        if (file != null) {
            try {
                // A line reads as the time to the millisecond, then [W] or [I], then [tag], then
                // the message; a new formatter is made per line and each line is flushed at once.
                file.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " ["
                        + (level == TraceLevel.kTraceWarning ? "W" : "I") + "][" + tag + "] " + msg + "\n");
                file.flush();
            } catch (IOException e) {
                Log.w("OrcTrace", "trace file write failed: " + e.getMessage());
            }
        }
    }

    /**
     * Not synchronized itself; every shown call to it comes from the synchronized setTraceFile or
     * shutdown.
     */
    private static void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    public static synchronized void shutdown() {
        close();
    }
}
