/*
 * Runs rounds of two singleton managers, the serial com.melvarex.collect one and the
 * com.melvarex.x.collect2 one, using Task objects whose kind decides what startCollect does. Each
 * test first sends a request with a null ReadyMode and checks that the manager is not left
 * collecting. It then runs a real round and waits for the finish callback on a latch. Finally it
 * checks that the manager takes the next start. Because the managers are shared singletons, each
 * test clears its tasks and listener at the end.
 */
package com.melvarex.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Rounds of both collect managers with tasks that signal early, throw, hang or are not ready. */
@RunWith(RobolectricTestRunner.class)
public class CollectManagerTest {

    /**
     * Task kinds: EARLY sets data and finishes inside startCollect, THROWS raises from
     * startCollect, HANGS returns without ever finishing, and OFF reports not ready.
     */
    static final int EARLY = 0, THROWS = 1, HANGS = 2, OFF = 3;

    /** A serial task; an early one finishes, and so signals, before the manager waits for it. */
    static class Task extends CollectTask<String, Object, Object> {
        final int kind;
        /**
         * Counted down on entry to startCollect, before any kind-specific step, so a test can
         * block until the task is really running.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Task(String key, Handler handler, int kind) {
            super(key, handler, true);
            this.kind = kind;
        }

        @Override
        protected void startCollect(CollectRequest request, Object collector) {
            started.countDown();
            if (kind == THROWS) {
                throw new IllegalStateException("broken");
            }
            if (kind == EARLY) {
                // The data is a one-element list holding the task's own key.
                setData(Collections.singletonList(getKey()));
                notifyFinish();
                try {
                    // startCollect stays busy for 200 ms after notifyFinish, so the finish signal
                    // arrives while the task is still running.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread running the task still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public boolean isDataReady() {
            return kind != OFF;
        }

        @Override
        protected void reset() {
        }

        @Override
        protected Object createCollector(CollectRequest request) {
            // Any non-null object works, because startCollect never touches the collector it
            // receives.
            return new Object();
        }

        @Override
        public String[] getDependencies() {
            // An empty dependency list means the tasks need no permissions.
            return new String[0];
        }
    }

    /**
     * Starts a round and blocks for up to 5 seconds for the start callback, failing the test if no
     * answer comes, then returns whether the request was accepted. The one-element array carries
     * the result out of the lambda, and the latch makes the read happen after the write.
     */
    private static boolean start(CollectManager manager, CollectRequest request) throws Exception {
        final boolean[] accepted = new boolean[1];
        final CountDownLatch answered = new CountDownLatch(1);
        manager.start(request, result -> {
            accepted[0] = result;
            answered.countDown();
        });
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        return accepted[0];
    }

    /** This manager tells its listener of the finish just before it clears its collecting flag. */
    private static void awaitIdle(com.melvarex.x.collect2.CollectManager manager) throws Exception {
        // Polls at most 500 times at 10 ms intervals, about five seconds, and then returns even if
        // the manager is still collecting.
        for (int i = 0; i < 500 && manager.isCollecting(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void serialRoundEndsThoughATaskSignalsEarlyOrThrows() throws Exception {
        CollectManager manager = CollectManager.getInstance();
        // Clears tasks left on the shared instance by earlier tests.
        manager.clearTasks();
        final CountDownLatch finished = new CountDownLatch(1);
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        manager.setListener(new CollectManager.CollectListenerAdapter() {
            public void onError(String taskKey, String errorLog) {
                errors.add(taskKey);
            }

            public void onFinish() {
                finished.countDown();
            }
        });
        // The tasks post to the manager's own dispatch handler.
        Handler handler = manager.getDispatchHandler();
        manager.addTask(new Task("early", handler, EARLY));
        manager.addTask(new Task("broken", handler, THROWS));
        manager.addTask(new Task("off", handler, OFF));

        // An unknown mode is refused and leaves the manager free for the next round.
        assertFalse(start(manager, new CollectRequest((CollectRequest.ReadyMode) null)));
        assertFalse(manager.isCollecting());

        // With AT_LEAST_ONE_READY the round is accepted even though the "off" task reports not
        // ready.
        assertTrue(start(manager, new CollectRequest(CollectRequest.ReadyMode.AT_LEAST_ONE_READY)));
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertFalse(manager.isCollecting());
        // The task that was not ready never ran and is not reported as invalid.
        assertEquals(Collections.singletonList("broken"), errors);
        // No signal was lost on the way, so the work thread takes the next start.
        assertTrue(start(manager, new CollectRequest(CollectRequest.ReadyMode.AT_LEAST_ONE_READY)));
        // Resetting the listener and the tasks keeps this test's state out of later tests on the
        // singleton.
        manager.setListener(null);
        manager.clearTasks();
    }

    @Test
    public void asyncRoundEndsThoughACollectorSignalsEarlyAndStopFreesAWaitingRound() throws Exception {
        final com.melvarex.x.collect2.CollectManager manager = com.melvarex.x.collect2.CollectManager.getInstance();
        manager.clearCollectors();
        // The latch is held in an array so that the listener counts down whichever latch is
        // current when a later round replaces it.
        final CountDownLatch[] finished = {new CountDownLatch(1)};
        // Keeps only the most recent progress value reported.
        final float[] progress = new float[1];
        manager.setCollectListener(new com.melvarex.x.collect2.CollectManager.CollectListenerAdapter() {
            public void onProgress(String name, float value) {
                progress[0] = value;
            }

            public void onCollectFinish() {
                finished[0].countDown();
            }
        });
        Handler handler = manager.getCollectHandler();
        manager.addCollector(new Task("early", handler, EARLY));
        manager.addCollector(new Task("off", handler, OFF));

        final CountDownLatch answered = new CountDownLatch(1);
        // The latch only shows that the start callback fired; the accepted flag is not checked for
        // this manager.
        manager.startCollect(new CollectRequest((CollectRequest.ReadyMode) null), result -> answered.countDown());
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertFalse(manager.isCollecting());

        // No start callback is passed, so the round's end is observed through the listener's
        // onCollectFinish.
        manager.startCollect(new CollectRequest(CollectRequest.ReadyMode.AT_LEAST_ONE_READY), null);
        assertTrue(finished[0].await(5, TimeUnit.SECONDS));
        // The collector that was not ready is not counted against the round's progress.
        assertEquals(100f, progress[0], 0f);

        // A stop while a collector is awaited frees the round, and the next one runs.
        Task hangs = new Task("hangs", handler, HANGS);
        // Waits until the manager is no longer collecting, so that clearing the collectors and
        // starting again do not meet the round that just ended.
        awaitIdle(manager);
        manager.clearCollectors();
        manager.addCollector(hangs);
        // A request built without a mode starts a round, which hangs.started confirms.
        manager.startCollect(new CollectRequest(), null);
        assertTrue(hangs.started.await(5, TimeUnit.SECONDS));
        // The hanging task never finishes by itself, so only this stop can end its round.
        manager.stopCollect();
        manager.clearCollectors();
        manager.addCollector(new Task("next", handler, EARLY));
        // A fresh latch is installed before the start, so only this round's finish can release the
        // wait.
        finished[0] = new CountDownLatch(1);
        manager.startCollect(new CollectRequest(), null);
        assertTrue(finished[0].await(5, TimeUnit.SECONDS));
        // Lets the last round settle before the listener and collectors are removed.
        awaitIdle(manager);
        manager.setCollectListener(null);
        manager.clearCollectors();
    }
}
