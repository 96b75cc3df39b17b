/*
 * Runs TaskScheduler against a TaskService subclass using Robolectric's alarm and service shadows.
 * The scheduler starts the service and arms wake-up alarms; when one fires, the service is started
 * again with the task's key and id. The service hands every start to its callback and flags the
 * first one. Robolectric, not the test, creates the service instance, so the callback records into
 * static lists that the test reads.
 */
package com.melvarex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    /**
     * Static so the service instance Robolectric creates can reach them; the test that reads them
     * clears them first.
     */
    static final List<Intent> handled = new ArrayList<>();
    static final List<Boolean> firstStarts = new ArrayList<>();

    /** An app's task service: records what its callback is handed. */
    public static class AppTaskService extends TaskService {
        @Override
        protected TaskCallback createCallback() {
            return (first, intent) -> {
                firstStarts.add(first);
                handled.add(intent);
            };
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void alarmStartsTheServiceWhichRunsTheTask() {
        handled.clear();
        firstStarts.clear();
        TaskScheduler scheduler = new TaskScheduler(app, AppTaskService.class);
        scheduler.start();
        // start() only asks for the service; building it from the recorded intent and calling
        // startCommand is what delivers its first start.
        ServiceController<AppTaskService> service = Robolectric.buildService(AppTaskService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(service.get().isStarted());

        // Key "sync" with id 3, delayed 60 000 ms: this arms an alarm instead of running the task
        // at once.
        scheduler.startKeyedTaskDelayed("sync", 3, 60_000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm wakes a sleeping device.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Firing the alarm sends its pending intent, which appears as another service start that
        // the test delivers by hand.
        alarms.fireAlarm(alarm);
        Intent fired = shadowOf(app).getNextStartedService();
        service.withIntent(fired).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Both starts reached the callback: the first is flagged as first, and the alarm's start
        // carries the key as KEY_NEW_TASK and the id under the key itself.
        assertEquals(2, handled.size());
        assertTrue(firstStarts.get(0));
        assertFalse(firstStarts.get(1));
        assertEquals("sync", handled.get(1).getStringExtra(TaskService.KEY_NEW_TASK));
        assertEquals(3, handled.get(1).getIntExtra("sync", -1));

        // The service's broadcast dropped the scheduler's record: nothing is left to pause and resume.
        scheduler.pauseTask("sync", 3);
        scheduler.resumeTaskNow("sync", 3);
        assertNull(alarms.peekNextScheduledAlarm());

        // A stop start ends the initialised service.
        service.withIntent(TaskService.withStopStartType(new Intent(app, AppTaskService.class))).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void pauseResumeAndCancel() {
        TaskScheduler scheduler = new TaskScheduler(app, AppTaskService.class);
        scheduler.startKeyedTaskDelayed("sync", 3, 60_000);
        // Pausing cancels the armed alarm, and resuming with false arms one again.
        scheduler.pauseTask("sync", 3);
        assertNull(alarms.peekNextScheduledAlarm());

        scheduler.resumeTask("sync", 3, false);
        assertNotNull(alarms.peekNextScheduledAlarm());

        // A resumed task can still be cancelled.
        scheduler.cancelTask("sync", 3);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
