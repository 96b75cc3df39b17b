/*
 * Base service that runs tasks sent by TaskScheduler. A subclass supplies the callback through
 * createCallback, which onCreate calls, and each start intent is routed by a start-type extra set
 * with the static with-helpers. The first intent after creation is always handled as the init
 * start, whatever type it carries. Later task intents go to the callback, and intents with the
 * stop type or no type stop the service. Each handled intent is copied and broadcast locally with
 * ACTION_TASK_EXECUTE, so the scheduler can update its records.
 */
package com.melvarex.task;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class TaskService extends Service {

    private static final int START_TYPE_INIT = 0;
    private static final int START_TYPE_TASK = 1;
    public static final String ACTION_TASK_EXECUTE = "TASK_EXECUTE_BROADCAST_SIGNAL";
    public static final String KEY_DEFAULT_TASK_TYPE = "DEFAULT_TASK_TYPE_KEY";
    public static final String KEY_NEW_TASK = "NEW_TASK_KEY";
    public static final String KEY_NEW_TASK_EXTRA_DATA = "NEW_TASK_EXTRA_DATA_KEY";
    private static final String KEY_SERVICE_START_TYPE = "service_start_type";
    private static final int START_TYPE_NONE = -1;
    private static final int START_TYPE_STOP = 2;
    /**
     * Created once per service instance in onCreate, before any onStartCommand call.
     */
    private TaskCallback callback;
    /**
     * Set by the first handled start and cleared in onDestroy; it decides how each later intent is
     * routed.
     */
    private boolean started = false;

    public interface TaskCallback {
        void handle(boolean firstStart, Intent intent);
    }

    protected abstract TaskCallback createCallback();

    public final boolean isStarted() {
        return this.started;
    }

    public void onCreate() {
        super.onCreate();
        this.callback = createCallback();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent comes from a sticky restart. START_STICKY has the system restart the
            // service after killing it.
            return START_STICKY;
        }
        int startType = intent.getIntExtra(KEY_SERVICE_START_TYPE, START_TYPE_NONE);
        // Until the service has been initialised every start is treated as the init start
        if (!this.started) {
            startType = START_TYPE_INIT;
        }
        switch (startType) {
            case START_TYPE_INIT:
                if (!this.started) {
                    boolean firstStart = !this.started;
                    // The broadcast copy carries this key, which the scheduler adopts as its
                    // default task key.
                    intent.putExtra(KEY_DEFAULT_TASK_TYPE, getDefaultTaskTypeKey());
                    // firstStart is always true here. A task intent arriving first is passed in as
                    // the init intent, so its task key still reaches the broadcast and clears its
                    // record.
                    this.callback.handle(firstStart, intent);
                    if (firstStart) {
                        this.started = true;
                    }
                    Intent executed = new Intent(intent);
                    executed.setAction(ACTION_TASK_EXECUTE);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(executed);
                    break;
                }
                break;
            // started is always true when this case is reached, so the callback gets firstStart
            // false.
            case START_TYPE_TASK:
                boolean firstStart = !this.started;
                this.callback.handle(firstStart, intent);
                Intent executed = new Intent(intent);
                executed.setAction(ACTION_TASK_EXECUTE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(executed);
                break;
            // Covers the stop type and intents without a type; a repeated init start falls into
            // the init case above and does nothing.
            default:
                if (this.started) {
                    stopSelf();
                    break;
                }
                break;
        }
        return START_STICKY;
    }

    /**
     * Subclasses may override this; the value reaches the scheduler's default key through the init
     * broadcast.
     */
    protected String getDefaultTaskTypeKey() {
        return "X_" + TaskService.class.getSimpleName();
    }

    /**
     * A null intent passes through unchanged; otherwise the same intent is changed and returned,
     * as in the two helpers below.
     */
    static Intent withTaskStartType(Intent intent) {
        if (intent == null) {
            return intent;
        }
        intent.putExtra(KEY_SERVICE_START_TYPE, START_TYPE_TASK);
        return intent;
    }

    public static Intent withInitStartType(Intent intent) {
        if (intent == null) {
            return intent;
        }
        intent.putExtra(KEY_SERVICE_START_TYPE, START_TYPE_INIT);
        return intent;
    }

    public static Intent withStopStartType(Intent intent) {
        if (intent == null) {
            return intent;
        }
        intent.putExtra(KEY_SERVICE_START_TYPE, START_TYPE_STOP);
        return intent;
    }

    public void onDestroy() {
        super.onDestroy();
        this.started = false;
    }
}
