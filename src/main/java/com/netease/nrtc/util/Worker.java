package com.netease.nrtc.util;

/**
 * A restartable loop on its own thread: stop interrupts and waits for it.
 */
public final class Worker {
    private final String name;
    private final Runnable body;
    private volatile Thread thread;

    public Worker(String name, Runnable body) {
        this.name = name;
        this.body = body;
    }

    public boolean isRunning() {
        return thread != null;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(body, name);
            thread.start();
        }
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether the calling thread is the one this worker runs now: the loop goes on while it is. */
    public boolean current() {
        return thread == Thread.currentThread();
    }
}
