/*
 * Calls AppStartTracker's activity callbacks by hand and checks the start count it keeps in
 * DeviceInfo and in shared preferences. The first start gives status 1, and a return after more
 * than a minute in the background counts a second start.
 */
package com.melvarex.x.collect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.melvarex.location.collect.util.DeviceInfo;
import com.melvarex.location.collect.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTrackerTest {

    @Test
    public void returnAfterAMinuteInTheBackgroundCountsOneStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo.setAppContext(app);
        DeviceInfo.setLastFixTime(-1L);
        AppStartTracker tracker = new AppStartTracker();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        tracker.onActivityCreated(activity, null);
        tracker.onActivityStarted(activity);
        tracker.onActivityStopped(activity);
        assertEquals(1, DeviceInfo.getStatusCode());

        // Two minutes in the background, then back on the same day.
        Field lastStop = AppStartTracker.class.getDeclaredField("lastStopTime");
        lastStop.setAccessible(true);
        // Setting lastStopTime to 120 000 ms ago makes the next start look like a return after two
        // minutes away, with no real wait.
        lastStop.setLong(tracker, System.currentTimeMillis() - 120_000L);
        tracker.onActivityStarted(activity);

        assertEquals(2, DeviceInfo.getStatusCode());
        assertEquals(2, SpUtils.getInstance("swmaplesssdk").getInt("app_start_count", 0));
    }
}
