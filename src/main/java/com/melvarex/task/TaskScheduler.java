/*
 * Schedules numbered tasks for a TaskService subclass, either starting the service at once or
 * setting an exact wake-up alarm whose PendingIntent starts it later. Each task is named by a key
 * string and a type number; schedule validates them, writes them into the service intent, and
 * records each alarm under the key followed by the type, so it can be cancelled, paused and
 * resumed. A local broadcast receiver registered in the constructor hears the service echo each
 * handled intent, drops the matching record and adopts the default key the service reports. start
 * sends the service its init start, at most once per scheduler.
 */
package com.melvarex.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvarex.x.log.SWLog;
import com.melvarex.task.util.ParcelableUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public final class TaskScheduler {

    private static final String TAG = "AlarmTimer--";
    private final AlarmManager alarmManager;
    /**
     * Alarms set and not yet reported as run, keyed by task key followed by task type; key "sync"
     * with type 3 is stored as "sync3".
     */
    private final Map<String, TaskRecord> scheduledTasks;
    /**
     * Records taken out by pauseTask, under the same key form, waiting for resumeTask.
     */
    private final Map<String, TaskRecord> pausedTasks;
    private final Context context;
    /**
     * Guards start so only its first call sends the init intent.
     */
    private boolean started = false;
    /**
     * Key used by the overloads without a taskKey; it starts as "X_TaskService" and is replaced by
     * the value the service reports in its init broadcast.
     */
    private String defaultTaskType;
    private final Class<? extends TaskService> serviceClass;

    /**
     * One alarm: its PendingIntent, kept for cancelling, and the delay it was set with, which
     * resumeTask reuses.
     */
    private class TaskRecord {
        PendingIntent pendingIntent;
        long delay;

        private TaskRecord() {
        }
    }

    /**
     * Runs for each local broadcast the service sends after handling a start intent.
     */
    private class TaskReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TaskService.ACTION_TASK_EXECUTE)) {
                String taskKey = intent.getStringExtra(TaskService.KEY_NEW_TASK);
                String defaultTaskType = intent.getStringExtra(TaskService.KEY_DEFAULT_TASK_TYPE);
                if (!TextUtils.isEmpty(defaultTaskType)) {
                    TaskScheduler.this.defaultTaskType = defaultTaskType;
                }
                // putTaskKey stored the type under the key itself, so key plus that extra rebuilds
                // the map key; a missing extra gives -1, which no valid type has.
                if (!TextUtils.isEmpty(taskKey)) {
                    TaskScheduler.this.scheduledTasks.remove(taskKey + intent.getIntExtra(taskKey, -1));
                }
            }
        }
    }

    /**
     * The receiver is registered here rather than in start, so reports from the service are heard
     * even before start is called.
     */
    public TaskScheduler(Context context, Class<? extends TaskService> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.scheduledTasks = ParcelableUtils.newMap(String.class, TaskRecord.class);
        this.pausedTasks = ParcelableUtils.newMap(String.class, TaskRecord.class);
        this.defaultTaskType = "X_" + TaskService.class.getSimpleName();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TaskService.ACTION_TASK_EXECUTE);
        LocalBroadcastManager.getInstance(context).registerReceiver(new TaskReceiver(), intentFilter);
    }

    /**
     * A failed startService is only logged, yet started stays true, so later calls do not retry
     * the init start.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            Intent intent = TaskService.withInitStartType(new Intent(this.context, this.serviceClass));
            try {
                this.context.startService(intent);
            } catch (Exception e) {
                SWLog.d(e, "startService failed");
            }
        }
    }

    // Parcelables are marshalled to bytes when the intent goes through a PendingIntent
    private void putExtraData(String extraKey, Object data, Intent intent, boolean direct) {
        // Nothing is written when the extra key is null or empty or the data is null. A value that
        // is both Serializable and Parcelable is stored as Serializable.
        if (extraKey != null && !"".equals(extraKey) && data != null) {
            intent.putExtra(TaskService.KEY_NEW_TASK_EXTRA_DATA, extraKey);
            if (data instanceof Serializable) {
                intent.putExtra(extraKey, (Serializable) data);
            } else if (data instanceof Parcelable) {
                if (!direct) {
                    intent.putExtra(extraKey, ParcelableUtils.parcelToBytes((Parcelable) data));
                } else {
                    intent.putExtra(extraKey, (Parcelable) data);
                }
            } else {
                // Other data types are not stored, and the extra-data marker is removed so the
                // service finds no extra.
                intent.removeExtra(extraKey);
                intent.removeExtra(TaskService.KEY_NEW_TASK_EXTRA_DATA);
            }
        }
    }

    /**
     * The request code and the map key both derive from taskKey and taskType, so scheduling the
     * same pair again replaces the earlier PendingIntent and record.
     */
    private void schedule(String taskKey, int taskType, String extraKey, Object data, long delayMillis) {
        // Validation runs first because requestCode packs the type into 15 bits.
        checkTask(taskKey, taskType);
        Intent intent = TaskService.withTaskStartType(new Intent(this.context, this.serviceClass));
        if (taskKey != null) {
            putTaskKey(taskKey, taskType, intent);
            // delayMillis <= 0 means the intent goes straight to startService, so Parcelables stay
            // unmarshalled.
            putExtraData(extraKey, data, intent, delayMillis <= 0);
        }
        // FLAG_CANCEL_CURRENT cancels any PendingIntent already made for this request code, so an
        // alarm set earlier for the same key and type can no longer fire.
        PendingIntent pendingIntent = createPendingIntent(intent, requestCode(taskKey, taskType));
        if (delayMillis <= 0) {
            // An immediate start first cancels any pending alarm for this pair, so the task does
            // not run twice.
            this.alarmManager.cancel(pendingIntent);
            try {
                this.context.startService(intent);
            } catch (Exception e) {
                SWLog.d(e, "startService failed");
                // If the service cannot be started now, the task is retried by an alarm 5000 ms
                // later and recorded like a delayed task.
                scheduleAlarm(taskKey, taskType, 5000, pendingIntent);
            }
        } else {
            scheduleAlarm(taskKey, taskType, delayMillis, pendingIntent);
        }
    }

    /**
     * The record is stored before arming, so cancelTask and pauseTask can find the alarm under key
     * plus type.
     */
    private void scheduleAlarm(String taskKey, int taskType, long delayMillis, PendingIntent pendingIntent) {
        TaskRecord taskRecord = new TaskRecord();
        taskRecord.pendingIntent = pendingIntent;
        taskRecord.delay = delayMillis;
        this.scheduledTasks.put(taskKey + taskType, taskRecord);
        setAlarm(delayMillis, taskRecord.pendingIntent);
    }

    // The key's hash in the high bits, task type in the low 15 bits
    private int requestCode(String taskKey, int taskType) {
        // Unlike a sum of the chars, the hash tells anagrams such as "ab" and "ba" apart.
        return (taskKey.hashCode() << 15) | taskType;
    }

    /**
     * The 32767 bound keeps the type inside the 15 low bits requestCode uses; key "a" (hash 97)
     * with type 5 gives (97 << 15) | 5 = 3178501.
     */
    private void checkTask(String taskKey, int taskType) {
        if (taskKey.length() > 128) {
            throw new IllegalArgumentException("taskTypeKey.length() is out of 128.");
        } else if (taskType <= 0 || taskType > 32767) {
            throw new IllegalArgumentException(String.format("taskType==%d, taskType must between (0,32767].", taskType));
        }
    }

    /**
     * The key also goes under KEY_NEW_TASK, so the receiver can read it from the echoed intent and
     * then look up the type stored under it.
     */
    private void putTaskKey(String taskKey, int taskType, Intent intent) {
        intent.putExtra(taskKey, taskType);
        intent.putExtra(TaskService.KEY_NEW_TASK, taskKey);
    }

    /**
     * Overloads without a taskKey use the current default key. A delay of 0 or less starts the
     * service at once; a positive delay sets an alarm.
     */
    public void startTask(int taskType) {
        schedule(this.defaultTaskType, taskType, null, null, 0);
    }

    public void startTaskDelayed(int taskType, long delayMillis) {
        schedule(this.defaultTaskType, taskType, null, null, delayMillis);
    }

    public void startKeyedTask(String taskKey, int taskType) {
        schedule(taskKey, taskType, null, null, 0);
    }

    public void startKeyedTaskDelayed(String taskKey, int taskType, long delayMillis) {
        schedule(taskKey, taskType, null, null, delayMillis);
    }

    /**
     * The data overloads hand extraKey and data to putExtraData, which stores them on the service
     * intent.
     */
    public <T extends Serializable> void startTaskWithSerializable(int taskType, String extraKey, T data) {
        schedule(this.defaultTaskType, taskType, extraKey, data, 0);
    }

    public <T extends Serializable> void startTaskWithSerializableDelayed(int taskType, String extraKey, T data, long delayMillis) {
        schedule(this.defaultTaskType, taskType, extraKey, data, delayMillis);
    }

    public <T extends Serializable> void startKeyedTaskWithSerializable(String taskKey, int taskType, String extraKey, T data) {
        schedule(taskKey, taskType, extraKey, data, 0);
    }

    public <T extends Serializable> void startKeyedTaskWithSerializableDelayed(String taskKey, int taskType, String extraKey, T data, long delayMillis) {
        schedule(taskKey, taskType, extraKey, data, delayMillis);
    }

    public <T extends Parcelable> void startTaskWithParcelable(int taskType, String extraKey, T data) {
        schedule(this.defaultTaskType, taskType, extraKey, data, 0);
    }

    public <T extends Parcelable> void startTaskWithParcelableDelayed(int taskType, String extraKey, T data, long delayMillis) {
        schedule(this.defaultTaskType, taskType, extraKey, data, delayMillis);
    }

    public <T extends Parcelable> void startKeyedTaskWithParcelable(String taskKey, int taskType, String extraKey, T data) {
        schedule(taskKey, taskType, extraKey, data, 0);
    }

    public <T extends Parcelable> void startKeyedTaskWithParcelableDelayed(String taskKey, int taskType, String extraKey, T data, long delayMillis) {
        schedule(taskKey, taskType, extraKey, data, delayMillis);
    }

    private void setAlarm(long delayMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device. From API 23 the alarm also fires while idle, and from API 19 it asks for
            // an exact time.
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        } else {
            this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        }
    }

    /**
     * Only scheduled records are touched; a paused task with this key and type stays in
     * pausedTasks.
     */
    public void cancelTask(String taskKey, int taskType) {
        TaskRecord taskRecord = this.scheduledTasks.remove(taskKey + taskType);
        if (taskRecord != null) {
            this.alarmManager.cancel(taskRecord.pendingIntent);
        }
    }

    public void cancelAllTasks() {
        if (null != this.scheduledTasks && !this.scheduledTasks.isEmpty()) {
            // Loops over a copy of the keys because entries are removed while looping; paused
            // records are left alone.
            for (String key : new ArrayList<>(this.scheduledTasks.keySet())) {
                TaskRecord taskRecord = this.scheduledTasks.remove(key);
                if (taskRecord != null) {
                    this.alarmManager.cancel(taskRecord.pendingIntent);
                }
            }
        }
    }

    /**
     * Cancels the alarm but keeps the record, so resumeTask can set it again; an unknown pair is
     * ignored.
     */
    public void pauseTask(String taskKey, int taskType) {
        TaskRecord taskRecord = this.scheduledTasks.remove(taskKey + taskType);
        if (taskRecord != null) {
            this.alarmManager.cancel(taskRecord.pendingIntent);
            this.pausedTasks.put(taskKey + taskType, taskRecord);
        }
    }

    public void resumeTaskNow(String taskKey, int taskType) {
        resumeTask(taskKey, taskType, true);
    }

    /**
     * With now false, the stored delay is counted again in full from the resume time, not the time
     * left when paused; with now true, the alarm is set for the current time.
     */
    public void resumeTask(String taskKey, int taskType, boolean now) {
        TaskRecord taskRecord = this.pausedTasks.remove(taskKey + taskType);
        if (taskRecord != null) {
            // Back among the scheduled records, so the resumed task can be cancelled or paused again.
            this.scheduledTasks.put(taskKey + taskType, taskRecord);
            if (now) {
                setAlarm(0, taskRecord.pendingIntent);
            } else {
                setAlarm(taskRecord.delay, taskRecord.pendingIntent);
            }
        }
    }

    private PendingIntent createPendingIntent(Intent intent, int requestCode) {
        return PendingIntent.getService(this.context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns the constructor value until the receiver adopts the one the service reports.
     */
    public final String getDefaultTaskType() {
        return this.defaultTaskType;
    }
}
