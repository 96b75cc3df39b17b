package com.melvarex.x.thread;

import android.os.HandlerThread;

/**
 * HandlerThread that tells an optional ThreadListener when its looper is ready and when its loop
 * has ended.
 */
public class CallbackThread extends HandlerThread {

    private ThreadListener listener;

    public void setListener(ThreadListener listener) {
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
        // super.run() returns only after the looper quits, so onFinished always follows the end of
        // the loop.
        super.run();
        notifyFinished();
    }

    @Override
    protected void onLooperPrepared() {
        if (listener != null) {
            listener.onLooperPrepared();
        }
    }

    protected void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

}
