/*
 * HandlerThread that tells an optional listener when its looper is ready and again after the loop
 * ends. The listener can be replaced or cleared at any time.
 */
package com.melvarex.x.looper;

import android.os.HandlerThread;

public class LooperThread extends HandlerThread {
    private LooperListener listener;

    public void setListener(LooperListener looperListener) {
        this.listener = looperListener;
    }

    public LooperThread(String name) {
        super(name);
    }

    public LooperThread(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void run() {
        // super.run() returns only after the looper quits, so onQuit follows the end of all
        // message processing.
        super.run();
        notifyQuit();
    }

    protected void onLooperPrepared() {
        if (this.listener != null) {
            this.listener.onPrepared();
        }
    }

    protected void notifyQuit() {
        if (this.listener != null) {
            this.listener.onQuit();
        }
    }
}
