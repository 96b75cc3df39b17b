package com.melvarex.x.looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    @Test
    public void postedMessagesReachTheTargetOnTheBusThread() throws Exception {
        MessageBus<Object> bus = new MessageBus<>("bus");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        MessageBus.WorkFlowStepListener always = new MessageBus.WorkFlowStepListener() {
            @Override
            public boolean shouldHandle(int what) {
                return true;
            }

            @Override
            public void onHandled(boolean handled, int what) {
                if (what == 0) {
                    done.countDown();
                }
            }
        };
        bus.register("step", what -> seen.add(what + " " + Thread.currentThread().getName()), always);
        bus.register("other", what -> seen.add("other"), always);
        bus.post("step", 7);
        bus.post("step", 0);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("7 bus", "0 bus"), seen);
        bus.clear();
    }
}
