/*
 * Checks that MessageBus runs the handler registered under a name on a thread named after the bus,
 * in posting order. It also checks that a delayed message whose target has been unregistered is
 * dropped and that later posts still arrive. handlingAllUntilZero lets every message through and
 * opens a latch once message 0 is handled, so each test posts 0 last as its end marker.
 */
package com.melvarex.x.looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    /** Lets every message through; counts done down once message 0 is handled. */
    private static MessageBus.WorkFlowStepListener handlingAllUntilZero(CountDownLatch done) {
        return new MessageBus.WorkFlowStepListener() {
            @Override
            public boolean shouldHandle(int what) {
                return true;
            }

            @Override
            public void onHandled(boolean handled, int what) {
                // Message 0 serves as the end marker, whichever target handles it.
                if (what == 0) {
                    done.countDown();
                }
            }
        };
    }

    @Test
    public void postedMessagesReachTheTargetOnTheBusThread() throws Exception {
        MessageBus<Object> bus = new MessageBus<>("bus");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        MessageBus.WorkFlowStepListener always = handlingAllUntilZero(done);
        // Each entry records the message with the handling thread's name, expected to be "bus".
        bus.register("step", what -> seen.add(what + " " + Thread.currentThread().getName()), always);
        bus.register("other", what -> seen.add("other"), always);
        bus.post("step", 7);
        bus.post("step", 0);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // "other" stays silent, since both posts went to "step".
        assertEquals(Arrays.asList("7 bus", "0 bus"), seen);
        bus.clear();
    }

    @Test
    public void aMessageDelayedPastItsTargetsUnregisterIsDroppedAndTheBusGoesOn() throws Exception {
        MessageBus<Object> bus = new MessageBus<>("bus");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        MessageBus.WorkFlowStepListener always = handlingAllUntilZero(done);
        bus.register("step", what -> seen.add("step " + what), always);
        bus.register("other", what -> seen.add("other " + what), always);
        // Due in 100 ms, after both targets below are gone.
        bus.postDelayed("step", 1, 100);
        bus.unregister("step");
        bus.unregister("other");
        // Robolectric's clock moves only when the main looper is idled past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Gives the bus thread time to act on the expired message before "late" is registered, so
        // a "step 1" delivery would show up in seen.
        Thread.sleep(100);
        bus.register("late", what -> seen.add("late " + what), always);
        bus.post("late", 0);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("late 0"), seen);
        bus.clear();
    }
}
