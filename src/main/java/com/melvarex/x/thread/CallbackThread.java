package com.melvarex.x.thread;

import android.os.HandlerThread;

import com.melvarex.x.looper.LooperListener;

/**
 * HandlerThread that tells an optional LooperListener when its looper is ready and when its loop
 * has ended.
 */
public class CallbackThread extends HandlerThread {

    private LooperListener listener;

    public void setListener(LooperListener listener) {
        this.listener = listener;
    }

    public CallbackThread(String name) {
        super(name);
    }

    public CallbackThread(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void run() {
        // super.run() returns only after the looper quits, so onQuit always follows the end of
        // the loop.
        super.run();
        notifyFinished();
    }

    @Override
    protected void onLooperPrepared() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    protected void notifyFinished() {
        if (listener != null) {
            listener.onQuit();
        }
    }

}
