/*
 * Runs a background HandlerThread and routes int codes posted for a target object to the
 * MessageCallback and WorkFlowStepListener registered for that target, on that thread. post and
 * postDelayed wrap the target and code in a Message, and handleMessage passes it to
 * dispatchMessage. dispatchMessage looks the target up, asks the listener whether to handle the
 * code, calls onMessage if so, then reports the outcome. A lone target lives in single-entry
 * arrays; several targets live in two maps with the same keys. quit and clear stop the thread and
 * drop the Handler, and the next post starts a new one. Every public method but getHandler takes
 * the bus lock, and handleMessage takes it through dispatchMessage.
 */
package com.melvarex.x.looper;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.melvarex.x.looper.util.SafeMapFactory;

import java.util.Map;

public final class MessageBus<T> implements Handler.Callback {
    /**
     * Filled only from a second registration on. Both maps are written, removed and cleared
     * together, so they hold the same targets.
     */
    private Map<Object, MessageCallback> callbackMap;
    private Map<Object, WorkFlowStepListener> listenerMap;
    private Handler handler;
    /**
     * True while a target is registered; together with singleTarget it tells unregister and
     * register which store to use.
     */
    private boolean hasRegistration = false;
    private boolean singleTarget = false;
    /**
     * Reused as the name whenever startThread creates a replacement thread.
     */
    private final String threadName;
    /**
     * Each holds at most one entry, at index 0, for the sole registered target, and all three
     * become null once the maps take over.
     */
    private Object[] pendingTargets;
    private MessageCallback[] pendingCallbacks;
    private WorkFlowStepListener[] pendingListeners;
    private LooperThread thread;

    public MessageBus(String threadName) {
        this.threadName = threadName;
        startThread(threadName);
    }

    /**
     * Kept so that a thread started again after quit() or clear() gets it too.
     */
    private LooperListener looperListener;

    public synchronized void setListener(LooperListener looperListener) {
        this.looperListener = looperListener;
        if (this.thread != null) {
            this.thread.setListener(looperListener);
        }
    }

    private synchronized void startThread(String name) {
        if (this.thread == null) {
            this.thread = new LooperThread(name, Process.THREAD_PRIORITY_BACKGROUND);
            this.thread.setListener(looperListener);
            this.thread.start();
            // getLooper() blocks until the new thread has prepared its looper, so the Handler is
            // bound before startThread returns.
            this.handler = new Handler(this.thread.getLooper(), this);
        }
    }

    public boolean handleMessage(Message message) {
        dispatchMessage(message);
        // Returning false lets Handler go on to its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    public synchronized void quit() {
        if (this.handler != null) {
            // Queued messages are dropped before the thread is asked to stop, and the next post
            // starts a new thread through startThread.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.thread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.thread.quitSafely();
            } else {
                this.thread.quit();
            }
            this.thread = null;
        }
    }

    /**
     * Returns null after quit() or clear() until the next post restarts the thread.
     */
    public Handler getHandler() {
        return this.handler;
    }

    // The first target is kept in single-entry arrays; a later registration moves everything into maps.
    public synchronized void register(Object target, MessageCallback messageCallback, WorkFlowStepListener workFlowStepListener) {
        if (messageCallback == null || workFlowStepListener == null) {
            throw new RuntimeException("Do not pass null for register");
        }
        if (!this.hasRegistration) {
            this.pendingTargets = new Object[]{target};
            this.pendingCallbacks = new MessageCallback[]{messageCallback};
            this.pendingListeners = new WorkFlowStepListener[]{workFlowStepListener};
            this.hasRegistration = true;
            this.singleTarget = true;
        } else {
            if (this.callbackMap == null) {
                this.callbackMap = SafeMapFactory.createMap(Object.class, MessageCallback.class);
                this.listenerMap = SafeMapFactory.createMap(Object.class, WorkFlowStepListener.class);
            }
            // On the second registration the single entry is copied into the maps and the arrays
            // are nulled, so later registrations skip this block. Example: registering A and then
            // B gives maps {A, B}, while registering A twice keeps only the newer pair for A.
            if (this.pendingTargets != null && this.pendingTargets.length > 0) {
                for (int i = 0; i < this.pendingTargets.length; i++) {
                    this.callbackMap.put(this.pendingTargets[i], this.pendingCallbacks[i]);
                    this.listenerMap.put(this.pendingTargets[i], this.pendingListeners[i]);
                }
                this.pendingTargets = null;
                this.pendingCallbacks = null;
                this.pendingListeners = null;
                this.singleTarget = false;
            }
            this.callbackMap.put(target, messageCallback);
            this.listenerMap.put(target, workFlowStepListener);
        }
    }

    public synchronized void unregister(Object target) {
        if (this.hasRegistration && this.singleTarget) {
            if (this.pendingTargets != null && this.pendingTargets.length != 0) {
                // In single mode only the one registered target can be removed; any other target
                // is ignored.
                if (this.pendingTargets[0].equals(target)) {
                    this.pendingTargets = null;
                    this.pendingCallbacks = null;
                    this.pendingListeners = null;
                    this.singleTarget = false;
                    this.hasRegistration = false;
                }
            } else {
                return;
            }
        } else if (this.callbackMap != null && !this.callbackMap.isEmpty()) {
            this.callbackMap.remove(target);
            this.listenerMap.remove(target);
            // Removing the last target drops both maps, so the next register starts again with
            // single-entry arrays.
            if (this.callbackMap.size() <= 0) {
                this.callbackMap = null;
                this.listenerMap = null;
                this.hasRegistration = false;
            }
        }
    }

    public boolean postDelayed(Object target, int what, long delayMillis) {
        // Read under the lock, so a quit() or clear() on another thread cannot null it between
        // the two.
        Handler handler;
        synchronized (this) {
            // Restarts the thread if quit() or clear() stopped it.
            startThread(this.threadName);
            handler = this.handler;
        }
        // obtainMessage stores the target as message.obj, which dispatchMessage uses as the lookup key.
        return handler.sendMessageDelayed(handler.obtainMessage(what, target), delayMillis);
    }

    public boolean post(Object target, int what) {
        return postDelayed(target, what, 0);
    }

    /**
     * Unlike quit(), this also forgets every registration, and it stops the thread with quit()
     * whatever the API level.
     */
    public synchronized void clear() {
        if (this.callbackMap != null) {
            this.callbackMap.clear();
            this.callbackMap = null;
            this.listenerMap.clear();
            this.listenerMap = null;
        } else {
            this.pendingTargets = null;
            this.pendingCallbacks = null;
            this.pendingListeners = null;
        }
        this.hasRegistration = false;
        this.singleTarget = false;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.thread != null) {
            this.thread.quit();
            this.thread = null;
        }
    }

    /**
     * Runs on the looper thread with the bus lock held. Callbacks may call back into the bus from
     * this thread, while register, unregister and post from other threads wait until dispatch
     * returns.
     */
    private synchronized void dispatchMessage(Message message) {
        boolean shouldHandle;
        MessageCallback messageCallback = null;
        WorkFlowStepListener workFlowStepListener = null;
        if (this.pendingTargets == null || this.pendingTargets.length <= 0) {
            // After the last unregister the maps are gone, and the message is not handled.
            if (this.callbackMap != null) {
                messageCallback = this.callbackMap.get(message.obj);
                workFlowStepListener = this.listenerMap.get(message.obj);
            }
        } else if (this.pendingTargets[0].equals(message.obj)) {
            messageCallback = this.pendingCallbacks[0];
            workFlowStepListener = this.pendingListeners[0];
        }
        // Example: if shouldHandle(3) returns false, onMessage is skipped, but onHandled(false, 3)
        // still runs.
        if (messageCallback != null) {
            boolean hasListener = workFlowStepListener != null;
            if (hasListener) {
                shouldHandle = workFlowStepListener.shouldHandle(message.what);
            } else {
                shouldHandle = true;
            }
            if (shouldHandle) {
                messageCallback.onMessage(message.what);
            }
            if (hasListener) {
                workFlowStepListener.onHandled(shouldHandle, message.what);
            }
        }
    }

    /**
     * Lets a registered target veto a code before onMessage and see each outcome afterwards.
     */
    public interface WorkFlowStepListener {
        boolean shouldHandle(int what);

        void onHandled(boolean handled, int what);
    }
}
