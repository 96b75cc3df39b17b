/*
 * Checks MessageDispatcher routing. Messages sent under a key run that key's callback on a thread
 * named after the dispatcher, and a DispatchListener can veto a message and is told so. A key with
 * no callback is ignored, and delayed sends run once Robolectric's clock is moved. quit ends with
 * the LooperListener's onQuit.
 */
package com.melvarex.x.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarex.x.looper.LooperListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    @Test
    public void messagesReachTheCallbackOfTheirKeyOnTheDispatcherThread() throws Exception {
        MessageDispatcher<Object> dispatcher = new MessageDispatcher<>("workflow");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        CountDownLatch quit = new CountDownLatch(1);
        dispatcher.setListener(new LooperListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onQuit() {
                quit.countDown();
            }
        });
        MessageDispatcher.DispatchListener onlyEven = new MessageDispatcher.DispatchListener() {
            @Override
            public boolean shouldDispatch(int msg) {
                // Even numbers pass; an odd one, such as 5, is vetoed.
                return msg % 2 == 0;
            }

            @Override
            public void onDispatched(boolean dispatched, int msg) {
                // dispatched is false for a vetoed message, which is the only case recorded here.
                if (!dispatched) {
                    seen.add("vetoed " + msg);
                }
            }
        };
        dispatcher.register("a", msg -> seen.add("a" + msg + " " + Thread.currentThread().getName()), onlyEven);
        dispatcher.register("b", msg -> seen.add("b" + msg + " " + Thread.currentThread().getName()), onlyEven);
        dispatcher.register("done", msg -> done.countDown(), onlyEven);
        dispatcher.send("a", 2);
        dispatcher.send("b", 5);
        // No callback is registered for "nobody", so nothing reaches seen.
        dispatcher.send("nobody", 6);
        // Due at 50 and 100 ms; advancing the clock by 100 ms makes both due, and "b" 4 comes
        // before "done".
        dispatcher.sendDelayed("b", 4, 50);
        dispatcher.sendDelayed("done", 0, 100);
        // Robolectric's clock stands still until it is moved.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // 2 passes on "a", 5 is vetoed on "b", and the delayed 4 reaches "b"; "done" 0 adds
        // nothing to the list.
        assertEquals(Arrays.asList("a2 workflow", "vetoed 5", "b4 workflow"), seen);

        dispatcher.quit();
        // onQuit is the signal that the dispatcher's looper has ended.
        assertTrue(quit.await(5, TimeUnit.SECONDS));
    }
}
