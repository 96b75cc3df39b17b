/*
 * Runs rounds of data collection over one static set of CollectTask objects, using a dispatch
 * looper thread and a work looper thread whose handlers both pass messages to handleMessage. start
 * posts to the work thread, which prepares every task, sorts it into a ready, notify-first or
 * waiting list, and by the request's ReadyMode either begins the round or reports failure.
 * Notify-first tasks are collected one at a time on a single-thread executor, each followed by a
 * counted signal wait; the ready tasks are then collected on the work thread. Tasks report back
 * through WHAT_SIGNAL, WHAT_FINISH and WHAT_LOG messages. When every started task has finished,
 * valid results go to their data sources and the round ends.
 */
package com.melvarex.collect;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;
import com.melvarex.collect.report.EventSink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public final class CollectManager implements Handler.Callback, Thread.UncaughtExceptionHandler,
        RejectedExecutionHandler {
    
    /**
     * Sent first to each looper thread so that thread installs this manager as its uncaught
     * exception handler; -1 keeps it apart from the task message codes 0, 1 and 2.
     */
    public static final int WHAT_INIT = -1;

    /**
     * Name suffixes for the dispatch and work threads; uncaughtException finds the crashed thread
     * by the full name built from these.
     */
    public static final String THREAD_SUFFIX_SIGNAL = "1";
    public static final String THREAD_SUFFIX_WORK = "2";
    /**
     * Built eagerly when the class loads, so both looper threads exist from the first use of the
     * class.
     */
    private static volatile CollectManager INSTANCE = new CollectManager();
    /**
     * With signalCondition and pendingSignals this forms a counting signal: signal() runs on
     * whichever looper thread gets WHAT_SIGNAL, and awaitSignal() runs on the executor thread.
     */
    private final Lock signalLock;
    private final Condition signalCondition;
    /**
     * Signals not yet taken by awaitSignal, guarded by signalLock.
     */
    private int pendingSignals;
    /**
     * One thread with a one-slot queue; it runs the serial notify-first loop, and a task it cannot
     * accept goes to rejectedExecution.
     */
    private final ExecutorService singleExecutor;
    private CollectListener listener;
    /**
     * Callback of the most recent start call, overwritten by each call and read by
     * rejectedExecution.
     */
    private StartCallback startCallback;
    private HandlerThread dispatchThread;
    private Handler dispatchHandler;
    private HandlerThread workThread;
    /**
     * 负责各任务对应收集器的创建，初始化和执行
     */
    private Handler workHandler;
    /**
     * This map is static and shared, and is made when the manager is built.
     */
    private static Map<String, CollectTask<?, ?, ?>> tasks;

    /**
     * Receives WHAT_LOG errors; while null they are dropped.
     */
    private EventSink reporter;
    /**
     * True from an accepted start until the round finishes, fails to start, or a looper thread
     * crashes; while true, task changes are refused.
     */
    private AtomicBoolean collecting = new AtomicBoolean(false);

    /**
     * Each thread gets WHAT_INIT before the handlers are reachable from outside, so the uncaught
     * exception handler is installed before any start work runs there.
     */
    private CollectManager() {
        dispatchThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" +
                THREAD_SUFFIX_SIGNAL);
        dispatchThread.start();
        dispatchHandler = new Handler(dispatchThread.getLooper(), this);
        dispatchHandler.sendEmptyMessage(WHAT_INIT);
        workThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" +
                THREAD_SUFFIX_WORK);
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), this);
        workHandler.sendEmptyMessage(WHAT_INIT);
        singleExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1), this);
        signalLock = new ReentrantLock();
        signalCondition = signalLock.newCondition();
        initTasks();
    }

    /**
     * 当{@code singleExecutor}无法添加新任务时触发，通知启动回调失败
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // Fails the callback of the latest start call; the rejected runnable itself is not run.
        if (startCallback != null) startCallback.onResult(false);
    }

    public static CollectManager getInstance() {
        return INSTANCE;
    }

    public Handler getDispatchHandler() {
        return dispatchHandler;
    }

    /**
     * Starts a new looper thread on each call, named with the current time in milliseconds, and
     * returns a Handler with no callback, so its messages never reach handleMessage here.
     */
    public static Handler createHandler() {
        HandlerThread handlerThread = new HandlerThread(
                CollectManager.class.getSimpleName() + "_" + System.currentTimeMillis());
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    public boolean isCollecting() {
        return collecting.get();
    }

    public void setReporter(EventSink reporter) {
        this.reporter = reporter;
    }

    /**
     * tasks is static, so a map made earlier is kept. Tries the support ArrayMap first, then on
     * KitKat or later the platform ArrayMap, and falls back to HashMap.
     */
    private void initTasks() {
        if (tasks == null) {
            try {
                tasks = new ArrayMap<>();
            } catch (Exception e) {
                SWLog.info(e, "iniTaskMapIfNeeded failed");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        tasks = new android.util.ArrayMap<>();
                    } catch (Exception e1) {
                        SWLog.info(e1, "iniTaskMapIfNeeded failed");
                        tasks = new HashMap<>();
                    }
                } else {
                    tasks = new HashMap<>();
                }
            }
        }
    }

    /**
     * 添加收集任务
     *
     * @param task 目标任务
     */
    public synchronized boolean addTask(CollectTask task) {
        if (collecting.get()) {
            return false;
        }
        initTasks();
        if (task != null) {
            tasks.put(task.getKey(), task);
            return true;
        }
        return false;
    }

    /**
     * Ignored while collecting or for null; removal is by the task's key.
     */
    public synchronized void removeTask(CollectTask task) {
        if (collecting.get()) {
            return;
        }
        if (task != null) {
            tasks.remove(task.getKey());
        }
    }

    /**
     * Ignored while collecting or for a null key.
     */
    public synchronized void removeTaskByKey(String key) {
        if (collecting.get()) {
            return;
        }
        if (key != null) {
            tasks.remove(key);
        }
    }

    /**
     * 清空所有任务，收集进行中时忽略
     *
     */
    public synchronized void clearTasks() {
        if (collecting.get()) {
            return;
        }
        if (tasks != null) {
            tasks.clear();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CollectTask.WHAT_SIGNAL:
                SWLog.info("handleMessage: forSingleSignal");
                // Releases one waiter in awaitSignal, so the serial executor loop can start the
                // next notify-first task.
                signal();
                break;
            case CollectTask.WHAT_FINISH:
                // Finish messages that arrive outside a round are ignored.
                if (!collecting.get()) return false;
                SWLog.info("handleMessage: WHAT_COLLECT_FINISH");
                //当msg.obj不为null个，是单个任务执行完毕
                String key = msg.obj == null ? "" : (String) msg.obj;
                // A live view of the map, not a copy; both loops below walk the same tasks.
                Collection<CollectTask<?, ?, ?>> taskClones = tasks.values();
                int doneCount = 0;
                // Each finish message recounts and revalidates every finished task, because
                // CollectTask.obtainMessage drops earlier finish messages still queued on the same
                // handler.
                for (CollectTask task : taskClones) {
                    if (task.isFinished()) {
                        ++doneCount;
                        SWLog.info("handleMessage: " + task.getKey());
                        /**
                         * 对已经完成的任务进行数据校验，
                         * 如果校验失败，跳过{@code CollectTask#operateData}调用，
                         * 否则执行结果操作
                         */
                        try {
                            // A task that never called setData or setMeta has a null result. The
                            // next line then throws, and the error goes out as WHAT_LOG instead of
                            // marking the task.
                            CollectResult taskResult = task.getResult();
                            boolean checked = task.validate(taskResult.data, taskResult.meta);
                            if (checked) {
                                task.setValidated(true);
                            } else {
                                task.setValidated(false);
                            }

                        } catch (Exception e) {
                            SWLog.warn(e, "WHAT_COLLECT_FINISH failed");
                            postError(task.getKey(), e);

                        }
                    }
                }

                /**
                 * 当任一收集结束，都需要展示当前整体收集进度
                 *
                 */
                if (doneCount == readyTasks.size() + notifyFirstTasks.size()) {
                    for (CollectTask task : taskClones) {
                        // Only validated tasks load data into their sources. A throw here is
                        // logged, sent to the reporter and passed to onError.
                        if (task.isValidated()) {
                            try {
                                CollectResult result = task.getResult();
                                task.operateData(result.data, result.meta);
                                task.getKey();
                            } catch (Exception e) {
                                SWLog.warn(e, "WHAT_COLLECT_FINISH failed");
                                postError(task.getKey(), e);

                                if (listener != null) {
                                    listener.onError(task.getKey(), e.getMessage());
                                }
                            }
                        } else if (!waitingTasks.contains(task)) {
                            // Tasks that were not ready never ran and are not reported.
                            if (listener != null) listener.onError(task.getKey(), "DATA IS INVALID");
                        }
                    }
                    // Cleared before the listener calls, so addTask and start are accepted again
                    // from inside onFinish.
                    collecting.set(false);
                    if (listener != null) {
                        // Percent of all registered tasks, truncated: 2 finished of 3 registered
                        // gives (int) 66.6 = 66.
                        int percent = (int) ((float) doneCount / (float) tasks.size() * 100);

                        listener.onProgress(key, percent);
                        SWLog.info("handleMessage: onCollectFinish_doneCount:" + doneCount);
                        listener.onFinish();

                        resetTasks();
                    }
                } else {
                    if (listener != null) {
                        // The same truncated percent for a round still running: 1 finished of 4
                        // gives 25.
                        int percent = (int) ((float) doneCount / (float) tasks.size() * 100);
                        listener.onProgress(key, percent);
                    }
                }
                break;
            case CollectTask.WHAT_LOG:
                if (reporter != null) {
                    // peekData returns null when no Bundle was attached; both postError methods
                    // attach one. The manager's postError sets no type, so the reporter gets -1
                    // for its errors.
                    Bundle data = msg.peekData();
                    if (data != null) {
                        String nameKey_ = data.getString("nameKey", "");
                        int type_ = data.getInt("type", -1);
                        String msg_ = data.getString("msg", "");
                        String log_ = data.getString("LOG", "");
                        Object value = msg.obj;
                        reporter.report(nameKey_, type_, msg_, log_, value);
                    }
                }
                break;
            case WHAT_INIT:
                // Runs on whichever looper thread received it and installs uncaughtException for
                // that thread.
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Queues a WHAT_LOG message on the dispatch thread with the exception as obj and the current
     * log text, for handleMessage to pass to the reporter.
     */
    private final void postError(String key, Exception e) {
        Message message = dispatchHandler.obtainMessage(CollectTask.WHAT_LOG);
        message.obj = e;
        Bundle logData = message.getData();
        logData.putString("nameKey", key);
        logData.putString("msg", e.getMessage());
        logData.putString("LOG", SWLog.getLogs());
        message.sendToTarget();
    }

    public void setListener(CollectListener listener) {
        this.listener = listener;
    }

    public int getTaskCount() {
        return tasks != null ? tasks.size() : 0;
    }

    /**
     * CollectManager中两个消息线程的未捕获异常会在这里处理：
     * 结束当前收集，并重新生成对应线程实例。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        SWLog.error(t, "occur uncaught exception at thread: " + thread.getName());
        collecting.set(false);
        if (null != listener) {
            listener.onFinish();
            resetTasks();
        }
        if (thread.getName().equals(CollectManager.class.getSimpleName() + "_" +
                THREAD_SUFFIX_SIGNAL)) {
            // Messages still queued on the dead looper are dropped, not moved. The replacement
            // thread reuses the same name and receives WHAT_INIT again, so a later crash is
            // handled the same way.
            dispatchHandler.removeCallbacksAndMessages(null);
            dispatchThread.quit();
            dispatchThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" +
                    THREAD_SUFFIX_SIGNAL);
            dispatchThread.start();
            dispatchHandler = new Handler(dispatchThread.getLooper(), this);
            dispatchHandler.sendEmptyMessage(WHAT_INIT);
        } else if (thread.getName().equals(CollectManager.class.getSimpleName() + "_" +
                THREAD_SUFFIX_WORK)) {
            workHandler.removeCallbacksAndMessages(null);
            workThread.quit();
            workThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" +
                    THREAD_SUFFIX_WORK);
            workThread.start();
            workHandler = new Handler(workThread.getLooper(), this);
            workHandler.sendEmptyMessage(WHAT_INIT);
        }
    }

    /**
     * 收集失败的回调需要放到收集任务准备的过程中，
     * 因为在达不到{@link CollectRequest#mode}要求的情况下，
     * 收集任务不会被派发到子线程进行任务执行
     *
     * @param request  收集管理任务的请求条件
     * @param callback 针对上述任务请求的回调
     */
    public void start(final CollectRequest request, final StartCallback callback) {
        // Stored before any work runs so rejectedExecution can report to this caller.
        startCallback = callback;
        // All start work runs on the work thread, so callback is called from there, not from the
        // caller's thread.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null request, or a round already running, fails at once without touching
                // tasks.
                if (request == null || collecting.get()) {
                    if (callback != null) callback.onResult(false);
                    return;
                }
                // The check and the set both run on the work thread, so start calls are
                // serialized. The set holds the manager's lock, so no addTask or removeTask is
                // halfway through while the tasks are read below.
                synchronized (CollectManager.this) {
                    collecting.set(true);
                }
                Iterator<CollectTask<?, ?, ?>> iterator = tasks.values().iterator();
                // The three lists are kept across rounds and cleared here; handleMessage reads
                // their sizes to tell when the round is over.
                if (readyTasks == null) {
                    readyTasks = new ArrayList<>(tasks.size());
                } else {
                    readyTasks.clear();
                }
                if (notifyFirstTasks == null) {
                    notifyFirstTasks = new ArrayList<>(tasks.size());
                } else {
                    notifyFirstTasks.clear();
                }
                if (waitingTasks == null) {
                    waitingTasks = new ArrayList<>(tasks.size());
                } else {
                    waitingTasks.clear();
                }
                /**
                 * 进行任务准备，主要实现各任务收集器的初始化
                 */
                CollectRequest.ReadyMode mode = request.getMode();
                while (iterator.hasNext()) {
                    CollectTask task = iterator.next();
                    // prepare throws when createCollector returns null. That exception leaves this
                    // runnable, ends the work thread's loop and reaches uncaughtException.
                    task.prepare(request);
                    boolean dataReady = task.isDataReady();
                    // A task that is not ready is only listed and does not collect in this round.
                    if (!dataReady) {
                        waitingTasks.add(task);
                        continue;
                    }
                    if (task.isNotifyFirst()) {
                        notifyFirstTasks.add(task);
                    } else {
                        readyTasks.add(task);
                    }

                }
                // Every task must be ready: with three tasks and one waiting, 2 != 3, so the round
                // fails and onFailure gets the waiting task's key and tag.
                if (mode == CollectRequest.ReadyMode.NEED_ALL_READY) {
                    if ((readyTasks.size() + notifyFirstTasks.size()) == tasks.size()) {
                        notifyStart();
                        // Collection is posted as a separate message, so callback reports true
                        // before any task collects.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                collectTasks(request, readyTasks, notifyFirstTasks);
                            }
                        });
                        if (callback != null) callback.onResult(true);
                    } else {
                        collecting.set(false);
                        notifyFailure(waitingTasks);
                        resetTasks();
                        if (callback != null) callback.onResult(false);
                    }
                } else if (mode == CollectRequest.ReadyMode.AT_LEAST_ONE_READY) {
                    // Fails only when no task can run; otherwise waiting tasks are reported
                    // through onSuccess and the rest start.
                    if (readyTasks.isEmpty() && notifyFirstTasks.isEmpty()) {
                        collecting.set(false);
                        notifyFailure(waitingTasks);
                        resetTasks();
                        if (callback != null) callback.onResult(false);
                    } else {
                        if (!waitingTasks.isEmpty()) {
                            notifySuccess(waitingTasks);
                        }
                        notifyStart();
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                collectTasks(request, readyTasks, notifyFirstTasks);
                            }
                        });
                        if (callback != null) callback.onResult(true);
                    }
                } else {
                    //其他模式不支持
                    collecting.set(false);
                    // Reached when the mode is neither value, for example after setMode(null);
                    // onFailure then gets null keys and tags.
                    if (callback != null) callback.onResult(false);
                    resetTasks();
                    notifyFailure(null);
                }
            }
        });
    }

    /**
     * Calls reset on every registered task, waiting ones included.
     */
    private void resetTasks() {
        if (null != tasks && !tasks.isEmpty()) {
            Iterator<CollectTask<?, ?, ?>> iterator = tasks.values().iterator();
            CollectTask task;
            while (iterator.hasNext()) {
                task = iterator.next();
                task.reset();
            }
        }
    }

    /**
     * Uses a new request with a random id and NEED_ALL_READY.
     */
    public void start(StartCallback startCallback) {
        start(new CollectRequest(), startCallback);
    }

    public void start() {
        start((StartCallback) null);
    }

    /**
     * 通知收集失败
     *
     * @param noDepKeysList 未就绪的任务，可能为{@code null}
     */
    private void notifyFailure(List<CollectTask<?, ?, ?>> noDepKeysList) {
        // keys and tags stay null when the list is null or empty.
        if (listener == null) return;
        String[] tags = null;
        String[] keys = null;
        if (null != noDepKeysList && !noDepKeysList.isEmpty()) {
            keys = new String[noDepKeysList.size()];
            tags = new String[noDepKeysList.size()];
            for (int i = 0; i < noDepKeysList.size(); i++) {
                keys[i] = noDepKeysList.get(i).getKey();
                tags[i] = noDepKeysList.get(i).getTag();
            }
        }
        listener.onFailure(keys, tags);
    }

    /**
     * 部分任务未就绪但收集仍可开始时通知
     *
     * @param readyTasks 未就绪的任务
     */
    private void notifySuccess(List<CollectTask<?, ?, ?>> readyTasks) {
        // start passes the waiting list here, so the keys are those of tasks that will not run in
        // this round.
        if (listener == null) return;
        String[] keys = new String[readyTasks.size()];
        String[] tags = new String[readyTasks.size()];
        for (int i = 0; i < readyTasks.size(); i++) {
            keys[i] = readyTasks.get(i).getKey();
            tags[i] = readyTasks.get(i).getTag();
        }
        listener.onSuccess(keys, tags);
    }

    /**
     * Ready tasks that are not notify-first; collected on the work thread after the serial group.
     */
    private List<CollectTask<?, ?, ?>> readyTasks;
    /**
     * Ready notify-first tasks, collected one at a time on singleExecutor.
     */
    private List<CollectTask<?, ?, ?>> notifyFirstTasks;
    /**
     * Tasks whose isDataReady was false after prepare.
     */
    private List<CollectTask<?, ?, ?>> waitingTasks;

    /**
     * Runs on the work thread. get() blocks it until the executor loop has collected every task in
     * other and taken one signal after each; only then are the ready tasks collected in list
     * order.
     */
    private void collectTasks(final CollectRequest request,
                              final List<CollectTask<?, ?, ?>> readyTasks,
                              final List<CollectTask<?, ?, ?>> other) {
        if (!other.isEmpty()) {
            try {
                singleExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < other.size(); i++) {
                            CollectTask task = other.get(i);
                            try {
                                task.collect(request);
                            } catch (Exception e) {
                                SWLog.warn(e, "collect failed");
                                postError(task.getKey(), e);
                                // A task that throws never finishes by itself; finishing it here
                                // lets the next serial task and the round go on.
                                task.notifyFinish();
                            }
                            SWLog.trace("handleMessage: wait");
                            // A task's notifyFinish sends WHAT_SIGNAL, which reaches signal() when
                            // that task's handler uses this manager as callback; until then the
                            // next task is held back.
                            CollectManager.this.awaitSignal();
                        }
                    }
                }).get();
            } catch (ExecutionException e) {
                // Failures of the serial loop are only logged; the ready tasks below still run.
                SWLog.warn(e, "mSingleThreadExecutor submit failed");
            } catch (InterruptedException e) {
                SWLog.warn(e, "mSingleThreadExecutor submit failed");
            }
        }
        for (int i = 0; i < readyTasks.size(); i++) {
            CollectTask task = readyTasks.get(i);
            // An exception from collect here is not caught, so it ends the work thread's loop and
            // reaches uncaughtException.
            task.collect(request);
        }
    }

    /**
     * This blocks until signal() is called. A signal sent with no waiter is kept and taken by the
     * next wait.
     */
    public void awaitSignal() {
        // Example: if signal runs first, pendingSignals goes from 0 to 1, and the next awaitSignal
        // returns at once, leaving 0. On interrupt it logs and returns without taking a signal.
        try {
            signalLock.lock();
            while (pendingSignals == 0) {
                signalCondition.await();
            }
            pendingSignals--;
        } catch (InterruptedException e) {
            SWLog.warn(e, "forSingleAwait failed with InterruptedException");
        } finally {
            signalLock.unlock();
        }
    }

    /**
     * Wakes at most one waiter; the count stays raised until an awaitSignal call takes it.
     */
    public void signal() {
        try {
            signalLock.lock();
            pendingSignals++;
            signalCondition.signal();
        } catch (Exception e) {
            SWLog.warn(e, "forSingleSignal failed");
        } finally {
            signalLock.unlock();
        }
    }

    private void notifyStart() {
        if (listener != null) listener.onStart();

    }

    /**
     * Empty defaults, so a listener overrides only the callbacks it needs.
     */
    public static abstract class CollectListenerAdapter implements CollectListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String[] keys, String[] tags) {

        }

        @Override
        public void onFailure(String[] notReadyKeys, String[] tags) {

        }

        @Override
        public void onProgress(String key, float progress) {

        }

        @Override
        public void onError(String taskKey, String errorLog) {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * 监听收集进度等情况的回调。
     */
    public interface CollectListener {
        /**
         * Called on the work thread once a round is accepted, before any task collects.
         */
        void onStart();
        /**
         * 当库允许部分任务执行
         *
         * @param keys 未就绪任务的键集合
         * @param tags 同上
         */
        void onSuccess(String[] keys, String[] tags);

        /**
         * 收集无法开始时回调
         *
         * @param keys 未就绪任务的键集合，可能为{@code null}
         * @param tags 同上
         */
        void onFailure(String[] keys, String[] tags);

        /**
         * progress is a whole percent from 0 to 100 computed in handleMessage; key is the
         * finishing task's key, or empty.
         */
        void onProgress(String key, float progress);

        /**
         * Called for a task that finished without passing validation (log "DATA IS INVALID") or
         * whose data loading threw (log is the exception message).
         */
        void onError(String key, String log);

        /**
         * Called when every started task has finished, or after a looper thread crash.
         */
        void onFinish();
    }
}
