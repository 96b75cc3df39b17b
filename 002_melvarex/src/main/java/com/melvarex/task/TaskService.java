package com.melvarex.task;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Runs tasks handed over by TaskScheduler. Each handled start goes to the callback and is then
 * rebroadcast locally with ACTION_TASK_EXECUTE, so the scheduler can drop its record for that
 * task.
 */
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
    private TaskCallback callback;
    private boolean started = false;

    public interface TaskCallback {
        void handle(boolean z, Intent intent);
    }

    protected abstract TaskCallback createCallback();

    public final boolean isStarted() {
        return this.started;
    }

    public void onCreate() {
        super.onCreate();
        this.callback = createCallback();
    }

    public int onStartCommand(Intent intent, int i, int i2) {
        if (intent == null) {
            // A null intent comes from a sticky restart. 1 is START_STICKY, so the system restarts
            // the service after killing it.
            return 1;
        }
        int intExtra = intent.getIntExtra(KEY_SERVICE_START_TYPE, -1);
        // Until the service has been initialised every start is treated as the init start
        if (!this.started) {
            intExtra = 0;
        }
        switch (intExtra) {
            case 0:
                if (!this.started) {
                    boolean z = !this.started;
                    // The default task type rides on the broadcast so TaskScheduler learns it. The
                    // callback gets true only on this first start, and started is set after it
                    // returns.
                    intent.putExtra(KEY_DEFAULT_TASK_TYPE, getDefaultTaskTypeKey());
                    this.callback.handle(z, intent);
                    if (z) {
                        this.started = true;
                    }
                    Intent intent2 = new Intent(intent);
                    intent2.setAction(ACTION_TASK_EXECUTE);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                    break;
                }
                break;
            case 1:
                // started is always true here, because an unstarted service is forced into case 0,
                // so the callback is told this is not the first start.
                boolean z2 = !this.started;
                this.callback.handle(z2, intent);
                Intent intent3 = new Intent(intent);
                intent3.setAction(ACTION_TASK_EXECUTE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);
                break;
            default:
                if (this.started) {
                    stopSelf();
                    break;
                }
                break;
        }
        return 1;
    }

    protected String getDefaultTaskTypeKey() {
        // Built from TaskService rather than the subclass, so it matches the scheduler's initial
        // default unless overridden.
        return "X_" + TaskService.class.getSimpleName();
    }

    static Intent withTaskStartType(Intent intent) {
        if (intent == null) {
            return intent;
        }
        intent.putExtra(KEY_SERVICE_START_TYPE, 1);
        return intent;
    }

    public static Intent withInitStartType(Intent intent) {
        if (intent == null) {
            return intent;
        }
        intent.putExtra(KEY_SERVICE_START_TYPE, 0);
        return intent;
    }

    public static Intent withStopStartType(Intent intent) {
        if (intent == null) {
            return intent;
        }
        intent.putExtra(KEY_SERVICE_START_TYPE, 2);
        return intent;
    }

    public void onDestroy() {
        super.onDestroy();
        // Lets the next start run the init branch again.
        this.started = false;
    }
}
