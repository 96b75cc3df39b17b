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

/**
 * Starts TaskService tasks either at once or through AlarmManager. Each pending alarm is tracked
 * under the task key followed by the task type.
 */
public final class TaskScheduler {

    private static final String TAG = "AlarmTimer--";
    private final AlarmManager alarmManager;
    private final Map<String, TaskRecord> scheduledTasks;
    private final Map<String, TaskRecord> pausedTasks;
    private final Context context;
    private boolean started = false;
    private String defaultTaskType;
    private final Class<? extends TaskService> serviceClass;

    private class TaskRecord {
        PendingIntent pendingIntent;
        long delay;

        private TaskRecord() {
        }
    }

    private class TaskReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // TaskService sends this after running a task. The record is removed under the same
            // key that scheduleAlarm used.
            if (intent.getAction().equals(TaskService.ACTION_TASK_EXECUTE)) {
                String stringExtra = intent.getStringExtra(TaskService.KEY_NEW_TASK);
                String stringExtra2 = intent.getStringExtra(TaskService.KEY_DEFAULT_TASK_TYPE);
                if (!TextUtils.isEmpty(stringExtra2)) {
                    TaskScheduler.this.defaultTaskType = stringExtra2;
                }
                if (!TextUtils.isEmpty(stringExtra)) {
                    // For example, key "sync" with type 3 gives "sync3".
                    TaskScheduler.this.scheduledTasks.remove(stringExtra + intent.getIntExtra(stringExtra, -1));
                }
            }
        }
    }

    public TaskScheduler(Context context, Class<? extends TaskService> cls) {
        this.context = context;
        this.serviceClass = cls;
        this.alarmManager = (AlarmManager) this.context.getSystemService("alarm");
        this.scheduledTasks = ParcelableUtils.newMap(String.class, TaskRecord.class);
        this.pausedTasks = ParcelableUtils.newMap(String.class, TaskRecord.class);
        this.defaultTaskType = "X_" + TaskService.class.getSimpleName();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TaskService.ACTION_TASK_EXECUTE);
        LocalBroadcastManager.getInstance(context).registerReceiver(new TaskReceiver(), intentFilter);
    }

    public void start() {
        // Only the first call starts the service, because started is never reset in this class.
        if (!this.started) {
            this.started = true;
            Intent a = TaskService.withInitStartType(new Intent(this.context, this.serviceClass));
            try {
                this.context.startService(a);
            } catch (Exception e) {
                SWLog.d(e, "startService failed");
            }
        }
    }

    // Parcelables are marshalled to bytes when the intent goes through a PendingIntent
    private void putExtraData(String str, Object obj, Intent intent, boolean z) {
        if (str != null && !"".equals(str) && obj != null) {
            intent.putExtra(TaskService.KEY_NEW_TASK_EXTRA_DATA, str);
            // Serializable is checked first, so an object that is both goes as Serializable. An
            // object of any other type removes both payload extras.
            if (obj instanceof Serializable) {
                intent.putExtra(str, (Serializable) obj);
            } else if (obj instanceof Parcelable) {
                if (!z) {
                    intent.putExtra(str, ParcelableUtils.parcelToBytes((Parcelable) obj));
                } else {
                    intent.putExtra(str, (Parcelable) obj);
                }
            } else {
                intent.removeExtra(str);
                intent.removeExtra(TaskService.KEY_NEW_TASK_EXTRA_DATA);
            }
        }
    }

    private void schedule(String str, int i, String str2, Object obj, long j) {
        checkTask(str, i);
        Intent a = TaskService.withTaskStartType(new Intent(this.context, this.serviceClass));
        if (str != null) {
            // The task key is both the name of the extra that holds the type and the value of
            // KEY_NEW_TASK.
            putTaskKey(str, i, a);
            // j <= 0 means the intent goes straight to startService, so Parcelables stay
            // unmarshalled.
            putExtraData(str2, obj, a, j <= 0);
        }
        // FLAG_CANCEL_CURRENT makes a later call with the same key and type replace the earlier
        // PendingIntent and its extras.
        PendingIntent a2 = createPendingIntent(a, requestCode(str, i));
        if (j <= 0) {
            // Drops an alarm still pending for the same key and type before running now.
            this.alarmManager.cancel(a2);
            try {
                this.context.startService(a);
            } catch (Exception e) {
                SWLog.d(e, "startService failed");
                // If the service cannot be started now, the task is retried by alarm after 5000
                // ms.
                scheduleAlarm(str, i, 5000, a2);
            }
        } else {
            scheduleAlarm(str, i, j, a2);
        }
    }

    private void scheduleAlarm(String str, int i, long j, PendingIntent pendingIntent) {
        TaskRecord taskRecord = new TaskRecord();
        taskRecord.pendingIntent = pendingIntent;
        taskRecord.delay = j;
        // Overwrites any earlier record for the same key and type.
        this.scheduledTasks.put(str + i, taskRecord);
        setAlarm(j, taskRecord.pendingIntent);
    }

    // The key's hash in the high bits, task type in the low 15 bits
    private int requestCode(String str, int i) {
        // Unlike a sum of the chars, the hash tells anagrams such as "ab" and "ba" apart.
        int i2 = str.hashCode();
        return (i2 << 15) | i;
    }

    private void checkTask(String str, int i) {
        // Keys over 128 chars are rejected, and so are types outside 1..32767. The type bound
        // keeps the type inside the low 15 bits of the request code.
        if (str.length() > 128) {
            throw new IllegalArgumentException("taskTypeKey.length() is out of 128.");
        } else if (i <= 0 || i > 32767) {
            throw new IllegalArgumentException(String.format("taskType==%d, taskType must between (0,32767].", new Object[]{Integer.valueOf(i)}));
        }
    }

    private void putTaskKey(String str, int i, Intent intent) {
        intent.putExtra(str, i);
        intent.putExtra(TaskService.KEY_NEW_TASK, str);
    }

    public void startTask(int i) {
        schedule(this.defaultTaskType, i, null, null, 0);
    }

    public void startTaskDelayed(int i, long j) {
        schedule(this.defaultTaskType, i, null, null, j);
    }

    public void startKeyedTask(String str, int i) {
        schedule(str, i, null, null, 0);
    }

    public void startKeyedTaskDelayed(String str, int i, long j) {
        schedule(str, i, null, null, j);
    }

    public <T extends Serializable> void startTaskWithSerializable(int i, String str, T t) {
        schedule(this.defaultTaskType, i, str, (Object) t, 0);
    }

    public <T extends Serializable> void startTaskWithSerializableDelayed(int i, String str, T t, long j) {
        schedule(this.defaultTaskType, i, str, (Object) t, j);
    }

    public <T extends Serializable> void startKeyedTaskWithSerializable(String str, int i, String str2, T t) {
        schedule(str, i, str2, (Object) t, 0);
    }

    public <T extends Serializable> void startKeyedTaskWithSerializableDelayed(String str, int i, String str2, T t, long j) {
        schedule(str, i, str2, (Object) t, j);
    }

    public <T extends Parcelable> void startTaskWithParcelable(int i, String str, T t) {
        schedule(this.defaultTaskType, i, str, (Object) t, 0);
    }

    public <T extends Parcelable> void startTaskWithParcelableDelayed(int i, String str, T t, long j) {
        schedule(this.defaultTaskType, i, str, (Object) t, j);
    }

    public <T extends Parcelable> void startKeyedTaskWithParcelable(String str, int i, String str2, T t) {
        schedule(str, i, str2, (Object) t, 0);
    }

    public <T extends Parcelable> void startKeyedTaskWithParcelableDelayed(String str, int i, String str2, T t, long j) {
        schedule(str, i, str2, (Object) t, j);
    }

    private void setAlarm(long j, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= 23) {
            // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device. From API 23 the alarm also fires while idle, and from API 19 it asks for
            // an exact time.
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + j, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + j, pendingIntent);
        } else {
            this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + j, pendingIntent);
        }
    }

    public void cancelTask(String str, int i) {
        // Paused tasks are held in pausedTasks, not scheduledTasks, so this leaves them untouched.
        TaskRecord taskRecord = this.scheduledTasks.remove(str + i);
        if (taskRecord != null) {
            this.alarmManager.cancel(taskRecord.pendingIntent);
        }
    }

    public void cancelAllTasks() {
        if (null != this.scheduledTasks && !this.scheduledTasks.isEmpty()) {
            // Loops over a copy of the keys because entries are removed while looping. pausedTasks
            // is left as it is.
            for (String key2 : new ArrayList<>(this.scheduledTasks.keySet())) {
                TaskRecord taskRecord = this.scheduledTasks.remove(key2);
                if (taskRecord != null) {
                    this.alarmManager.cancel(taskRecord.pendingIntent);
                }
            }
        }
    }

    public void pauseTask(String str, int i) {
        // Only a scheduled record can be paused. Its alarm is cancelled, but the record keeps its
        // PendingIntent and delay for resuming.
        TaskRecord taskRecord = this.scheduledTasks.remove(str + i);
        if (taskRecord != null) {
            this.alarmManager.cancel(taskRecord.pendingIntent);
            this.pausedTasks.put(str + i, taskRecord);
        }
    }

    public void resumeTaskNow(String str, int i) {
        resumeTask(str, i, true);
    }

    public void resumeTask(String str, int i, boolean z) {
        TaskRecord taskRecord = this.pausedTasks.remove(str + i);
        if (taskRecord != null) {
            // Back among the scheduled records, so the resumed task can be cancelled or paused again.
            this.scheduledTasks.put(str + i, taskRecord);
            // Resuming now fires at once. Otherwise the full original delay starts again from now,
            // not the time that was left.
            if (z) {
                setAlarm(0, taskRecord.pendingIntent);
            } else {
                setAlarm(taskRecord.delay, taskRecord.pendingIntent);
            }
        }
    }

    private PendingIntent createPendingIntent(Intent intent, int i) {
        return PendingIntent.getService(this.context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public final String getDefaultTaskType() {
        return this.defaultTaskType;
    }
}
