/*
 * Runs callbacks on a dedicated looper thread, keyed by arbitrary objects: send posts an int
 * message for a key, and when the looper handles it, the callback registered for that key runs if
 * its DispatchListener agrees. The thread starts in the constructor and starts again on the next
 * send after quit. A single registration is held in one-element arrays, a second moves all entries
 * into two concurrent maps, and emptying the maps returns to single mode. Registration changes and
 * dispatch share the instance lock.
 */
package com.melvarex.x.thread;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.looper.LooperListener;
import com.melvarex.x.thread.util.MapFactory;

import java.util.Map;

public final class MessageDispatcher<T> implements Handler.Callback {

    private final String threadName;
    /**
     * Both thread and handler are null after quit until the next sendDelayed starts a new thread.
     */
    private CallbackThread thread;
    private Handler handler;

    //字段读写由 synchronized 加持
    private Map<Object, MessageCallback> callbacks;
    /**
     * Kept in step with callbacks: the same keys, added and removed together.
     */
    private Map<Object, DispatchListener> listeners;

    /**
     * True once anything is registered; reset when the last registration goes away, so the next
     * register starts single mode again.
     */
    private boolean started = false;

    //单一模式：只有一个对象注册时直接存入数组，注册超过一个时改用Map
    private boolean singleMode = false;
    /**
     * One-element arrays while singleMode holds; null once the entry moves to the maps or is
     * removed.
     */
    private Object[] singleKeys;
    private MessageCallback[] singleCallbacks;
    private DispatchListener[] singleListeners;

    /**
     * The thread starts here, so a dispatcher has a live looper from construction onward.
     */
    public MessageDispatcher(String threadName) {
        this.threadName = threadName;
        startThread(threadName);

    }


    /**
     * Kept so that a thread started again after quit() gets it too.
     */
    private LooperListener listener;

    /**
     * A thread already running gets only the listener calls still ahead of it; threads created
     * later by startThread get it before start().
     */
    public synchronized void setListener(LooperListener listener) {
        this.listener = listener;
        if (this.thread != null) {
            this.thread.setListener(listener);
        }
    }

    private synchronized void startThread(String threadName) {
        if (this.thread == null) {
            this.thread = new CallbackThread(threadName, Thread.NORM_PRIORITY + 5);
            this.thread.setListener(listener);
            this.thread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // usable on return; this dispatcher is its Handler.Callback.
            this.handler = new Handler(this.thread.getLooper(), this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        dispatch(msg);
        // Returning false lets Handler.handleMessage run as well, which does nothing on a plain
        // Handler.
        return false;
    }

    public synchronized void quit() {
        if (handler != null) {
            // Pending messages and runnables for this handler are dropped before the looper is
            // told to quit.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (thread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
            // Clearing the field lets the next sendDelayed start a fresh thread.
            thread = null;
        }

    }

    public synchronized void cancelAll() {
        // The thread keeps running and registrations are kept; only queued messages go.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Not synchronized, and null after quit until the next send.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 注册某个key的回调，DispatchListener决定回调是否被触发
     */
    public synchronized void register(Object key, MessageCallback callback, DispatchListener dispatchListener) {
        // A null callback or listener throws before any state changes.
        if (callback == null || dispatchListener == null) {
            throw new RuntimeException("Do not pass null for register");
        }

        // The first registration, or the first after everything was unregistered, goes into the
        // single arrays.
        if (!started) {
            singleKeys = new Object[]{key};
            singleCallbacks = new MessageCallback[]{callback};
            singleListeners = new DispatchListener[]{dispatchListener};
            started = true;
            singleMode = true;
        } else {
            if (callbacks == null) {
                callbacks = MapFactory.createConcurrentMap(Object.class, MessageCallback.class);
                listeners = MapFactory.createConcurrentMap(Object.class, DispatchListener.class);
            }

            try {
                // Worked case: register A, then B; A moves from the arrays into the maps, the
                // arrays are cleared, and B is added, leaving two entries. Registering a key that
                // is already present replaces its callback and listener.
                if (singleKeys != null && singleKeys.length > 0) {
                    // 将单例集成到Map中
                    for (int i = 0; i < singleKeys.length; i++) {
                        callbacks.put(singleKeys[i], singleCallbacks[i]);
                        listeners.put(singleKeys[i], singleListeners[i]);
                    }

                    singleKeys = null;
                    singleCallbacks = null;
                    singleListeners = null;

                    singleMode = false;

                    callbacks.put(key, callback);
                    listeners.put(key, dispatchListener);

                } else {
                    callbacks.put(key, callback);
                    listeners.put(key, dispatchListener);
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "registerCall fail");
            }

        }
    }

    /**
     * 反注册掉某一个事件
     */
    public synchronized void unregister(Object key) {
        try {
            // Map mode removes the key from both maps; once they are empty, started resets so the
            // next register uses single mode.
            if (!started || !singleMode) {
                if (callbacks == null || callbacks.isEmpty()) {
                    return;
                }

                try {
                    callbacks.remove(key);
                    listeners.remove(key);
                } catch (Exception e) {
                    SWLog.tag("e").w(e, "unregisterCall fail");
                }

                if (callbacks.size() <= 0) {
                    callbacks = null;
                    listeners = null;
                    started = false;
                }
            } else {
                //存在未集成的
                if (singleKeys == null || singleKeys.length == 0) {
                    return;
                }

                // In single mode only the one stored key clears the arrays; any other key is
                // ignored.
                if (singleKeys[0].equals(key)){
                    singleKeys = null;
                    singleCallbacks = null;
                    singleListeners = null;
                    singleMode = false;
                    started = false;
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "unregisterCall");
        }
    }


    /**
     * msg becomes Message.what and key becomes Message.obj, which dispatch matches against
     * registered keys with equals. Returns false when the looper is already quitting.
     */
    public boolean sendDelayed(Object key, int msg, long delayMillis) {

        // Read under the lock, so a quit() on another thread cannot null it between the two.
        Handler handler;
        synchronized (this) {
            startThread(threadName);
            handler = this.handler;
        }

        Message message = handler.obtainMessage(msg, key);
        return handler.sendMessageDelayed(message, delayMillis);
    }

    public boolean send(Object key, int msg) {

        return sendDelayed(key, msg, 0);
    }

    /**
     * Clears the state of both modes and stops the thread; a later send starts a new thread, so
     * the dispatcher can be used again.
     */
    public synchronized void releaseAndQuit() {

        try {

            if(callbacks != null){
                callbacks.clear();
                callbacks = null;
                listeners.clear();
                listeners = null;
            }else{
                singleKeys = null;
                singleCallbacks = null;
                singleListeners = null;
            }
            started = false;
            singleMode = false;
             quit();
        } catch (Exception e) {
            SWLog.tag("e").w(e, "releaseAndQuit");
        }
    }

    /**
     * Runs the callback while holding the dispatcher lock, so register, unregister and quit on
     * other threads wait until it returns. A message whose key matches no registration is dropped.
     */
    private synchronized void dispatch(Message msg) {
        switch (msg.what) {

            default:
                MessageCallback callback = null;
                DispatchListener listener = null;
                // The single arrays take priority; the maps are searched only when the arrays are
                // null.
                if (singleKeys != null && singleKeys.length > 0) {
                    if (singleKeys[0].equals(msg.obj)) {
                        callback = singleCallbacks[0];
                        listener = singleListeners[0];
                    }
                } else {

                    try {
                        if (callbacks != null && listeners != null) {
                            callback = callbacks.get(msg.obj);
                            listener = listeners.get(msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.tag("e").w(e, "dispatchMessageInternal fail");
                    }
                }

                if(callback != null){
                    boolean shouldDispatch = true;
                    boolean hasListener = listener != null;
                    if (hasListener) {
                        // The listener decides first: if shouldDispatch returns false the callback
                        // is skipped, and onDispatched is told the answer either way, for example
                        // onDispatched(false, what).
                        shouldDispatch = listener.shouldDispatch(msg.what);
                    }
                    if (shouldDispatch) {
                        callback.onMessage(msg.what);
                    }
                    if (hasListener) {
                        listener.onDispatched(shouldDispatch, msg.what);
                    }

                }

                break;
        }
    }

    public interface DispatchListener {
        /**
         * 触发目标回调前的检测，返回是否触发
         */
        boolean shouldDispatch(int msg);

        /**
         * 分发的时候是否被触发了
         */
        void onDispatched(boolean dispatched, int msg);

    }

}
