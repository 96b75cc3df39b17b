/*
 * Tracks app starts and foreground state from activity lifecycle callbacks, keeping the running
 * start count in DeviceInfo and saving it with SpUtils. onActivityCreated seeds the count only
 * while DeviceInfo.getLastFixTime returns -1, and it sets that time in the process.
 * onActivityStarted raises the count when the app returns after more than FOREGROUND_TIMEOUT_MS in
 * the background on the same day. It resets the count to 1 when DeviceInfo.isToday is false.
 * onActivityStopped marks the app as background once the started-activity counter reaches zero.
 * The counter, first-start flag and last stop time live only in this instance.
 */
package com.melvarex.x.collect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melvarex.location.collect.util.DeviceInfo;
import com.melvarex.location.collect.util.SpUtils;
import com.melvarex.x.log.SWLog;

public class AppStartTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * How long the app must stay in the background before a return counts as a new start.
     */
    public static final long FOREGROUND_TIMEOUT_MS = 60000L;
    /**
     * Stays true until the first onActivityStarted, which seeds activityCount instead of
     * incrementing it.
     */
    private boolean isFirstStart = true;
    /**
     * When onActivityStopped brings this to zero or below, the app is marked as background.
     */
    private int activityCount = 0;
    /**
     * Holds -1 until the first stop, so before any stop, now minus this value always exceeds the
     * timeout.
     */
    private long lastStopTime = -1L;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            if (DeviceInfo.getLastFixTime() == -1L) {
                long now = System.currentTimeMillis();
                DeviceInfo.setLastFixTime(now);
                DeviceInfo.setLastUpdateTime(now);
                // A stored count of 3 becomes 4; if reading preferences fails, the -1 from
                // getStartCount restarts the count at 1.
                int startCount = this.getStartCount();
                if (startCount != -1) {
                    DeviceInfo.setStatusCode(startCount + 1);
                    this.saveStartCount(startCount + 1);
                } else {
                    DeviceInfo.setStatusCode(1);
                    this.saveStartCount(1);
                }

                DeviceInfo.setEnabled(true);
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "onActivityCreated fail");
        }

    }

    private int getStartCount() {
        try {
            SpUtils sp = SpUtils.getInstance("swmaplesssdk");
            return sp.getInt("app_start_count", 0);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "get st fail");
            return -1;
        }
    }

    private void saveStartCount(int count) {
        try {
            SpUtils.getInstance("swmaplesssdk").putInt("app_start_count", count);
            SpUtils.getInstance("swmaplesssdk").putLong("app_start_time", System.currentTimeMillis());
        } catch (Exception e) {
            SWLog.tag("e").w(e, "set st fail");
        }

    }

    public void onActivityStarted(Activity activity) {
        try {
            long now;
            if (this.isFirstStart) {
                this.isFirstStart = false;
                this.activityCount = DeviceInfo.getActivities(activity.getApplication()).size();
            } else {
                ++this.activityCount;
            }

            now = System.currentTimeMillis();
            if (!DeviceInfo.isEnabled()) {
                if (DeviceInfo.isToday(now)) {
                    // If the app stopped at t, starting again at t + 30000 is not a new start, but
                    // starting at t + 90000 is.
                    if (now - this.lastStopTime > FOREGROUND_TIMEOUT_MS) {
                        DeviceInfo.setLastUpdateTime(now);
                        DeviceInfo.setStatusCode(DeviceInfo.getStatusCode() + 1);
                        this.saveStartCount(DeviceInfo.getStatusCode());
                    }
                } else {
                    DeviceInfo.setLastUpdateTime(now);
                    DeviceInfo.setStatusCode(1);
                    this.saveStartCount(1);
                }
            } else if (!DeviceInfo.isToday(now)) {
                DeviceInfo.setLastUpdateTime(now);
                DeviceInfo.setStatusCode(1);
                this.saveStartCount(1);
            }

            DeviceInfo.setEnabled(true);
            // The startTime value in this log is seconds since the last update, from milliseconds
            // divided by 1000.
            SWLog.d("onActivityStarted with activityCount = %d, startCount = %d, startTime = %d", this.activityCount, DeviceInfo.getStatusCode(), (System.currentTimeMillis() - DeviceInfo.getLastUpdateTime()) / 1000L);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "onActivityStarted fail");
        }

    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        try {
            --this.activityCount;
            if (this.activityCount <= 0) {
                DeviceInfo.setEnabled(false);
                this.lastStopTime = System.currentTimeMillis();
            }

            SWLog.d("onActivityStopped with isForeground = " + DeviceInfo.isEnabled());
        } catch (Exception e) {
            SWLog.tag("e").w(e, "onActivityStopped fail");
        }

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
