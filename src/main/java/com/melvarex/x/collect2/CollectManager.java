/*
 * Runs the registered collection tasks as one pass and reports its progress to a single listener.
 * startCollect posts to the post thread, which prepares every task, sorts it into ready,
 * notify-first or not-ready lists, applies the request's ready mode and then posts runCollectors.
 * Notify-first tasks run one at a time on a single-thread executor, each waiting for one
 * WHAT_SIGNAL, before ready tasks are collected in order. WHAT_FINISH messages recount finished
 * tasks, store validation results and end the pass; the shared collecting flag freezes the task
 * map and lets stopCollect cut both loops short.
 */
package com.melvarex.x.collect2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectResult;
import com.melvarex.collect.CollectTask;
import com.melvarex.collect.StartCallback;
import com.melvarex.collect.report.EventSink;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 收集管理工具类, 用于管理收集器列表,收集的并发执行,回调等操作
 * </p>
 */
@SuppressLint("NewApi")
public final class CollectManager implements Handler.Callback, Thread.UncaughtExceptionHandler, RejectedExecutionHandler {
    /**
     * Message codes handled in handleMessage: WHAT_INIT installs the crash handler, and
     * CollectTask's WHAT_FINISH reports a finished collector, WHAT_SIGNAL wakes the async thread
     * and WHAT_LOG forwards an error report.
     */
    public final static int WHAT_INIT = -1;
    /**
     * 信号线程的线程后缀
     */
    public final static String THREAD_SUFFIX_1 = "1";
    /**
     * 收集线程的线程后缀
     */
    public final static String THREAD_SUFFIX_2 = "2";
    /**
     * 收集管理工具类实例
     */
    private static volatile CollectManager INSTANCE = new CollectManager();

    /**
     * 收集器列表
     */
    private static Map<String, CollectTask<?, ?, ?>> collectors;
    /**
     * 异步列表
     */
    private List<CollectTask<?, ?, ?>> asyncCollectors;
    /**
     * 已准备好的同步收集器列表
     */
    private List<CollectTask<?, ?, ?>> readyCollectors;
    /**
     * 未准备好的收集器列表
     */
    private List<CollectTask<?, ?, ?>> notReadyCollectors;

    /**
     * 开始收集标志位
     */
    private AtomicBoolean collecting = new AtomicBoolean(false);
    /**
     * 信号线程
     */
    private HandlerThread collectThread;
    /**
     * 信号线程的handler
     */
    private Handler collectHandler;

    /**
     * 收集线程
     */
    private HandlerThread postThread;
    /**
     * 收集线程的handler
     */
    private Handler postHandler;

    /**
     * 收集状态回调
     */
    private CollectManager.CollectListener listener;

    /**
     * 单线程异步执行器
     */
    private final ExecutorService singleThreadExecutor;

    /**
     * 用于同步信号线程的锁
     */
    private final Lock signalLock;

    /**
     * 用于同步信号线程的条件
     */
    private final Condition signalCondition;

    /**
     * Signals not yet taken by awaitSingleThread, guarded by signalLock.
     */
    private int pendingSignals;

    /**
     * 获取CollectManager实例对象
     * <br>使用单例模式
     *
     * @return CollectManager对象
     */
    public static CollectManager getInstance() {
        // The instance is built when the class initializes, so the two looper threads start then,
        // not at first use.
        return INSTANCE;
    }

    /**
     * 构造函数,初始化时创建信号线程和收集线程
     */
    private CollectManager() {
        this.collectThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" + THREAD_SUFFIX_1);
        this.collectThread.start();
        this.collectHandler = new Handler(collectThread.getLooper(), this);
        // WHAT_INIT goes first so that handleMessage, which uses Thread.currentThread(), installs
        // this object as the uncaught-exception handler of the looper thread itself.
        this.collectHandler.sendEmptyMessage(WHAT_INIT);

        this.postThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" + THREAD_SUFFIX_2);
        this.postThread.start();
        this.postHandler = new Handler(postThread.getLooper(), this);
        this.postHandler.sendEmptyMessage(WHAT_INIT);

        // One worker, no extra threads and a queue of one: a task can run while one more waits,
        // and any further submit goes to rejectedExecution, which answers the last start callback
        // with false.
        this.singleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1), this);

        this.signalLock = new ReentrantLock();
        this.signalCondition = signalLock.newCondition();

        // collectors is static and created only when null; INSTANCE is the only instance, so this
        // creates the map once, at class initialization.
        this.initCollectors();
    }

    public Handler getCollectHandler() {
        // The field is replaced when the signal thread is recreated after an uncaught exception,
        // so a handler fetched earlier may belong to a quit looper.
        return collectHandler;
    }

    /**
     * 创建一个处理子线程
     *
     * @return Handler对象
     */
    public static Handler createHandler() {
        // Each call starts a new looper thread with a timestamp name that nothing here quits; its
        // handler has no callback and its name never matches the suffixes checked in
        // uncaughtException.
        HandlerThread thread = new HandlerThread(CollectManager.class.getSimpleName() + "_" + System.currentTimeMillis());
        thread.start();
        return new Handler(thread.getLooper());
    }

    public interface CollectListener {
        /**
         * 回调方法,收集继续进行时未准备好的Collector
         *
         * @param names 收集器名字
         * @param descriptions 收集器描述
         */
        void onSkipped(String[] names, String[] descriptions);

        /**
         * 回调方法,无法开始收集时未准备好的Collector
         *
         * @param names 收集器名字
         * @param descriptions 收集器描述
         */
        void onNotReady(String[] names, String[] descriptions);

        /**
         * 回调方法,收集完成进度
         *
         * @param name 收集器名字
         * @param progress 进度
         */
        void onProgress(String name, float progress);

        /**
         * 回调方法,收集器消息
         *
         * @param name 收集器名字
         * @param msg 信息
         */
        void onMessage(String name, String msg);

        /**
         * 回调方法,全部收集完成
         */
        void onCollectFinish();

        /**
         * 回调方法,开始收集
         */
        void onCollectStart();
    }

    public boolean isCollecting() {
        // True from the moment the post thread accepts a start until the last WHAT_FINISH, a stop,
        // an uncaught exception reported here, or a failed ready check.
        return collecting.get();
    }

    public static abstract class CollectListenerAdapter implements CollectListener {
        /**
         * 回调方法,收集继续进行时未准备好的Collector
         *
         * @param names 收集器名字
         * @param descriptions 收集器描述
         */
        @Override
        public void onSkipped(String[] names, String[] descriptions) {

        }

        /**
         * 回调方法,无法开始收集时未准备好的Collector
         *
         * @param names 收集器名字
         * @param descriptions 收集器描述
         */
        @Override
        public void onNotReady(String[] names, String[] descriptions) {

        }

        /**
         * 回调方法,收集完成进度
         *
         * @param name 收集器名字
         * @param progress 进度
         */
        @Override
        public void onProgress(String name, float progress) {

        }

        /**
         * 回调方法,收集器消息
         *
         * @param name 收集器名字
         * @param msg 信息
         */
        @Override
        public void onMessage(String name, String msg) {

        }

        /**
         * 回调方法,全部收集完成
         */
        @Override
        public void onCollectFinish() {

        }

        /**
         * 回调方法,开始收集
         */
        @Override
        public void onCollectStart() {

        }
    }

    public void setErrorReporter(EventSink errorReporter) {
        this.errorReporter = errorReporter;
    }


    /**
     * Only the WHAT_LOG case reads this; while it is null, error reports are dropped.
     */
    private EventSink errorReporter;

    /**
     * 初始化收集器列表
     */
    private synchronized void initCollectors() {
        if (collectors == null) {
            collectors = new ConcurrentHashMap<>();
        }
    }

    /**
     * 添加收集器到列表中
     *
     * @param collector 收集器
     * @return 是否添加成功
     */
    public synchronized boolean addCollector(CollectTask collector) {
        // The collector set is frozen while a collection runs. Collectors are keyed by getKey, so
        // a second collector with the same name replaces the first.
        if (collecting.get()) {
            return false;
        }
        initCollectors();
        if (collector != null) {
            try {
                // ConcurrentHashMap rejects null keys, so a collector whose getKey returns null
                // throws here; the catch logs it and the method returns false.
                collectors.put(collector.getKey(), collector);
                return true;
            } catch (Exception e) {
                SWLog.tag("e").w(e, "addCollecter fail");
            }
        }
        return false;
    }

    /**
     * 移除收集器
     *
     * @param collector 收集器
     */
    public synchronized void removeCollector(CollectTask collector) {
        if (collecting.get()) {
            return;
        }
        if (collector != null) {
            try {
                // ConcurrentHashMap.remove throws on a null key, which the catch logs, leaving the
                // map unchanged.
                collectors.remove(collector.getKey());
            } catch (Exception e) {
                SWLog.tag("e").w(e, "removeCollecter fail 1");
            }
        }
    }

    /**
     * 根据收集器名字从列表中移除
     *
     * @param name 收集器名字
     */
    public synchronized void removeCollectorByName(String name) {
        if (collecting.get()) {
            return;
        }
        if (name != null) {
            try {
                collectors.remove(name);
            } catch (Exception e) {
                SWLog.tag("e").w(e, "removeCollecter fail 2");
            }
        }
    }

    /**
     * Like the removals, this does nothing while a pass runs; stopCollect clears the flag, after
     * which clearing works.
     */
    public synchronized void clearCollectors() {
        if (collecting.get()) {
            return;
        }
        if (collectors != null) {
            try {
                // 清空收集器列表
                collectors.clear();
            } catch (Exception e) {
                SWLog.tag("e").w(e, "clearCollecter fail");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both collectHandler and postHandler use this callback, so these cases run on whichever
        // of the two looper threads the message was sent to.
        switch (msg.what) {
            case WHAT_INIT:
                // 为当前线程设置未捕获异常处理
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            case CollectTask.WHAT_SIGNAL:
                // 通知等待中的线程继续执行
                SWLog.d("handleMessage: forSingleSignal");
                // Each WHAT_SIGNAL releases at most one async collector waiting in
                // awaitSingleThread.
                signalSingleThread();
                break;

            case CollectTask.WHAT_LOG:
                if (errorReporter != null) {
                    // peekData returns null when no Bundle was attached, and such a message is
                    // dropped; a missing key or a null string falls back to the defaults, so a
                    // report from sendError, which sets no type, arrives with type -1.
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        String name = bundle.getString("nameKey", "");
                        int type = bundle.getInt("type", -1);
                        String errorMessage = bundle.getString("msg", "");
                        String log = bundle.getString("LOG", "");
                        Object exception = msg.obj;

                        if (exception != null) {
                            errorReporter.report(name, type, errorMessage, log, exception);
                        } else {
                            errorReporter.report(name, type, errorMessage, log, null);
                        }
                    }
                }
                break;
            case CollectTask.WHAT_FINISH:
                // Returning false leaves a late WHAT_FINISH, one arriving after a stop or a
                // finished pass, to the Handler's own handleMessage, which these plain Handlers do
                // not override.
                if (!collecting.get()) {
                    return false;
                }
                SWLog.i("handleMessage: WHAT_COLLECT_FINISH");
                String name = msg.obj != null ? (String) msg.obj : "";

                int doneCount = 0;
                // doneCount covers every collector in the map whose isDone is true, not only those
                // started in this pass; a done collector whose getResult or validate throws is
                // still counted, but its validated flag is not updated.
                Iterator<CollectTask<?, ?, ?>> iter = collectors.values().iterator();
                // 迭代收集器列表
                while (iter.hasNext()) {
                    try {
                        CollectTask collector = iter.next();
                        // 如果收集器执行完成
                        if (collector.isDone()) {
                            doneCount++;
                            SWLog.d("handleMessage: " + collector.getKey());
                            CollectResult result = collector.getResult();
                            // 交给收集器校验结果
                            boolean valid = collector.validate(result.data, result.meta);
                            if (!valid) {
                                collector.setValidated(false);
                                continue;
                            }
                            collector.setValidated(true);
                        }
                    } catch (Exception e) {
                        SWLog.tag("e").w(e, "WHAT_COLLECT_FINISH fail 1");
                    }
                }
                // 判断是否已经全部执行完成
                int startedCount = readyCollectors.size() + asyncCollectors.size();
                // Started means the ready and notify-first lists, and the pass ends only when
                // doneCount equals their sum; with 3 started and 2 done, progress is (int)(2 / 3f
                // * 100) = 66 and the pass goes on.
                if (doneCount != startedCount) {
                    if (listener != null) {
                        int progress = (int) ((doneCount / (float) startedCount) * 100);
                        listener.onProgress(name, progress);
                    }
                    break;
                }
                if (listener != null) {
                    // On the last WHAT_FINISH progress comes to 100, then onCollectFinish runs;
                    // collecting is cleared only afterwards, so isCollecting still returns true
                    // inside that callback.
                    int progress = (int) ((doneCount / (float) startedCount) * 100);
                    listener.onProgress(name, progress);
                    SWLog.i("handleMessage: onCollectFinish_doneCount:" + doneCount);
                    listener.onCollectFinish();
                }

                collecting.set(false);

                break;
            default:
                break;
        }
        return true;
    }

    private final void sendError(String nameKey, Exception ex) {
        // The exception rides in obj and the strings in the data Bundle under the keys WHAT_LOG
        // reads; a null exception message becomes "" on the reading side.
        Message msg = collectHandler.obtainMessage(CollectTask.WHAT_LOG);
        msg.obj = ex;
        Bundle bundle = msg.getData();
        bundle.putString("nameKey", nameKey);
        bundle.putString("msg", ex.getMessage());
        bundle.putString("LOG", com.melvarex.x.log.SWLog.getLog());
        msg.sendToTarget();
    }

    public void setCollectListener(CollectListener listener) {
        this.listener = listener;
    }

    /**
     * 获取收集器的数量
     *
     * @return 收集器列表的大小
     */
    public int getCollectorCount() {
        return collectors != null ? collectors.size() : 0;
    }

    /**
     * 捕获信号线程和收集线程的未处理异常
     *
     * @param t 出现异常的线程
     * @param e 异常信息
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Runs on the failing thread as it ends: it stops the pass, tells the listener it
        // finished, then replaces only a thread whose name matches one of the two suffixes.
        SWLog.tag("e").e(e, "occur uncaught exception at thread: " + t.getName());
        // 出现异常,结束收集
        collecting.set(false);
        if (null != listener) {
            listener.onCollectFinish();
        }

        // 判断是哪个线程出现的异常
        if (t.getName().equals(CollectManager.class.getSimpleName() + "_" + THREAD_SUFFIX_1)) {
            // 信号线程抛出异常销毁信号线程,并重新创建新的线程
            collectHandler.removeCallbacksAndMessages(null);
            // Queued messages of the old handler are dropped first, and the new thread gets its
            // own WHAT_INIT so this handler is installed on it again.
            collectThread.quit();
            collectThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" + THREAD_SUFFIX_1);
            collectThread.start();
            collectHandler = new Handler(collectThread.getLooper(), this);
            collectHandler.sendEmptyMessage(WHAT_INIT);
        } else if (t.getName().equals(CollectManager.class.getSimpleName() + "_" + THREAD_SUFFIX_2)) {
            // 收集线程抛出异常销毁收集线程,并重新创建新的线程
            postHandler.removeCallbacksAndMessages(null);
            postThread.quit();
            postThread = new HandlerThread(CollectManager.class.getSimpleName() + "_" + THREAD_SUFFIX_2);
            postThread.start();
            postHandler = new Handler(postThread.getLooper(), this);
            postHandler.sendEmptyMessage(WHAT_INIT);
        }
    }


    // 添加进队列超出限制的回调
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // doneCallback is whichever callback the most recent startCollect stored, so a rejection
        // reaches that caller, possibly after it already received true.
        if (doneCallback != null) {
            doneCallback.onResult(false);
        }
    }

    /**
     * Written by each startCollect and read only by rejectedExecution.
     */
    private StartCallback doneCallback;

    /**
     * 开始并发收集数据,提交到收集线程
     *
     * @param callback 异步回调
     */
    public void startCollect(final CollectRequest config, final StartCallback callback) {
        // Stored on the calling thread before posting, so a later startCollect replaces the
        // callback rejectedExecution reports to even while this one is still pending.
        doneCallback = callback;
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                // Everything in this runnable runs on the post thread. A null config always ends
                // in onResult(false); the overloads without a config pass a default one.
                if (config != null && !collecting.get()) {
                    // Only this post-thread runnable sets collecting to true, so this
                    // check-then-set cannot race another start; the three lists are reused and
                    // cleared rather than rebuilt.
                    collecting.set(true);

                    Iterator<CollectTask<?, ?, ?>> iterator = collectors.values().iterator();
                    if (readyCollectors == null) {
                        readyCollectors = new ArrayList<>(collectors.size());
                    } else {
                        readyCollectors.clear();
                    }
                    if (asyncCollectors == null) {
                        asyncCollectors = new ArrayList<>(collectors.size());
                    } else {
                        asyncCollectors.clear();
                    }
                    if (notReadyCollectors == null) {
                        notReadyCollectors = new ArrayList<>(collectors.size());
                    } else {
                        notReadyCollectors.clear();
                    }
                    CollectRequest.ReadyMode readyMode = config.getMode();
                    // 迭代收集器列表,准备是否可用
                    while (iterator.hasNext()) {
                        try {
                            CollectTask collector = iterator.next();
                            // A collector whose prepare, isDataReady or isNotifyFirst throws is
                            // logged and lands in none of the lists, so under NEED_ALL_READY it
                            // makes the count fall short yet is missing from the not-ready names.
                            collector.prepare(config);
                            if (!collector.isDataReady()) {
                                notReadyCollectors.add(collector);
                                continue;
                            }
                            // 如果该Collector已经准备好,判断是否为异步
                            if (collector.isNotifyFirst()) {
                                asyncCollectors.add(collector);
                            } else {
                                readyCollectors.add(collector);
                            }
                        } catch (Exception e) {
                            SWLog.tag("e").w(e, "startCollect fail");
                        }
                    }

                    // 收集模式:
                    // 1.needAllReady 全部准备好才进行收集
                    // 2.atLeastOneReady 至少一个准备好了就进行收集

                    if (readyMode == CollectRequest.ReadyMode.NEED_ALL_READY) {
                        // 如果可用列表的个数与收集器列表个数相等,说明全都可用
                        // 否则使用回调通知不可用的收集器
                        if (readyCollectors.size() + asyncCollectors.size() == collectors.size()) {
                            notifyCollectStart();
                            // 非阻塞执行收集数据操作
                            postHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // runCollectors is posted rather than called, so it starts
                                    // only after this runnable returns; onCollectStart and the
                                    // callback's true therefore come before any collect call.
                                    runCollectors(config, readyCollectors, asyncCollectors);
                                }
                            });
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            // Example: 4 collectors, 3 ready or notify-first and 1 not ready; 3 is
                            // not 4, so the flag is dropped, onNotReady lists the one and the
                            // callback gets false.
                            collecting.set(false);
                            notifyNotReady(notReadyCollectors);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else if (readyMode == CollectRequest.ReadyMode.AT_LEAST_ONE_READY) {
                        if (!readyCollectors.isEmpty() || !asyncCollectors.isEmpty()) {
                            // 部分收集器不可用时,使用回调通知不可用的收集器
                            if (!notReadyCollectors.isEmpty()) {
                                // The not-ready collectors are reported through onSkipped here,
                                // and the pass goes ahead with the rest.
                                notifyReady(notReadyCollectors);
                            }
                            notifyCollectStart();
                            postHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    runCollectors(config, readyCollectors, asyncCollectors);
                                }
                            });
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            collecting.set(false);
                            notifyNotReady(notReadyCollectors);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        // Reached when the request's mode is neither value, for instance null;
                        // here the callback hears false before onNotReady, which gets two null
                        // arrays.
                        collecting.set(false);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        notifyNotReady(null);
                    }
                } else {
                    // A null request or a pass already running ends here with false and no
                    // listener call.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * 释放资源,调用各收集器的release方法
     */
    public synchronized void releaseResources() {
        // The try encloses the whole loop, so the first release that throws stops it and the
        // remaining collectors are not released.
        if (null != collectors && !collectors.isEmpty()) {

            try {
                for (CollectTask collect : collectors.values()) {
                    collect.release();
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "releaseResource fail");
            }
        }
    }

    public void startCollect(StartCallback callback) {
        // A default CollectRequest is used; its mode decides which branch startCollect takes.
        startCollect(new CollectRequest(), callback);
    }

    public void startCollect() {
        startCollect((StartCallback) null);
    }

    /**
     * 停止收集数据,调用各收集器的stop方法
     */
    public void stopCollect() {
        // stop is called on every collector in the map, started or not, from the caller's thread.
        if (null != collectors && !collectors.isEmpty()) {
            for (CollectTask collect : collectors.values()) {
                collect.stop();
            }
        }
        // 空置收集标志位
        collecting.set(false);
        if (null != collectHandler) {
            // Drops every queued message of the signal thread, including pending WHAT_FINISH,
            // WHAT_SIGNAL and WHAT_LOG messages.
            collectHandler.removeCallbacksAndMessages(null);
        }
        // Wakes an async collector's wait, which ends now that collecting is false.
        signalLock.lock();
        try {
            // Resetting the count discards signals no wait took, so the next pass does not begin
            // with a stale one.
            pendingSignals = 0;
            signalCondition.signalAll();
        } finally {
            signalLock.unlock();
        }
    }

    /**
     * 通过回调通知哪些收集器无法使用
     *
     * @param notReadyCollectors 无法使用的收集器列表
     */
    private void notifyNotReady(List<CollectTask<?, ?, ?>> notReadyCollectors) {
        if (listener != null) {
            String[] names = null;
            String[] descriptions = null;
            // An empty or null list gives onNotReady null arrays, not empty ones.
            if (null != notReadyCollectors && !notReadyCollectors.isEmpty()) {
                names = new String[notReadyCollectors.size()];
                descriptions = new String[notReadyCollectors.size()];
                for (int i = 0; i < notReadyCollectors.size(); i++) {
                    // names[i] and descriptions[i] describe the same collector, taken from getKey
                    // and getTag.
                    names[i] = notReadyCollectors.get(i).getKey();
                    descriptions[i] = notReadyCollectors.get(i).getTag();
                }
            }
            listener.onNotReady(names, descriptions);
        }
    }

    /**
     * 收集继续进行时,通过回调通知被跳过的收集器
     *
     * @param readyList 被跳过的收集器列表
     */
    private void notifyReady(List<CollectTask<?, ?, ?>> readyList) {
        if (listener != null) {
            String[] names = new String[readyList.size()];
            String[] descriptions = new String[readyList.size()];
            for (int i = 0; i < readyList.size(); i++) {
                names[i] = readyList.get(i).getKey();
                descriptions[i] = readyList.get(i).getTag();
            }
            listener.onSkipped(names, descriptions);
        }
    }

    private void runCollectors(final CollectRequest config, final List<CollectTask<?, ?, ?>> readyCollectors, final List<CollectTask<?, ?, ?>> asyncCollectors) {
        if (!asyncCollectors.isEmpty()) {
            try {
                // Notify-first collectors run in list order on the executor's single worker; after
                // each collect the worker blocks until one WHAT_SIGNAL has been counted, and the
                // loop stops early once collecting goes false.
                Future tt = singleThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < asyncCollectors.size() && collecting.get(); i++) {
                            // 尝试使用该收集器进行收集
                            asyncCollectors.get(i).collect(config);
                            SWLog.d("handleMessage: wait");
                            awaitSingleThread();
                        }
                    }
                });
                // get blocks the post thread until the async loop ends, so ready collectors start
                // only after every notify-first collector has signalled or the pass was stopped;
                // an interrupt or a failure inside the loop is logged and the ready loop still
                // follows.
                tt.get();
            } catch (ExecutionException e) {
                SWLog.tag("e").w(e, "singleThreadExecutor submit fail");
            } catch (InterruptedException e) {
                SWLog.tag("e").w(e, "singleThreadExecutor submit fail");
            }
        }

        // Ready collectors run one after another on the post thread, each collect call returning
        // before the next starts; a stop ends the loop at the next index.
        for (int i = 0; i < readyCollectors.size() && collecting.get(); i++) {
            // 尝试使用该收集器进行收集
            readyCollectors.get(i).collect(config);
        }
    }

    /**
     * 阻塞当前线程,等待signalSingleThread的通知
     */
    public void awaitSingleThread() {
        try {
            signalLock.lock();
            // A signal sent before this wait began is kept in pendingSignals and taken here. A stop
            // or an interrupt ends the wait and moves on.
            while (pendingSignals == 0 && collecting.get()) {
                signalCondition.await();
            }
            // Example: a WHAT_SIGNAL handled before the wait leaves pendingSignals at 1, so the
            // loop is skipped and the count drops back to 0; after a stop with nothing pending the
            // method returns without taking anything.
            if (pendingSignals > 0) {
                pendingSignals--;
            }
        } catch (InterruptedException e) {
            SWLog.tag("e").w(e, "forSingleAwait fail");
        } finally {
            signalLock.unlock();
        }
    }

    /**
     * 通知等待中的线程继续执行
     */
    public void signalSingleThread() {
        try {
            signalLock.lock();
            // The counter makes signals add up: two WHAT_SIGNALs before any wait let the next two
            // waits pass, while signal wakes at most one waiter.
            pendingSignals++;
            signalCondition.signal();
        } catch (Exception e) {
            SWLog.tag("e").w(e, "forSingleSignal fail");
        } finally {
            signalLock.unlock();
        }
    }

    /**
     * 回调方法,通知开始收集
     */
    private void notifyCollectStart() {
        // Called on the post thread before runCollectors is posted and before the start callback
        // hears true.
        if (listener != null) {
            listener.onCollectStart();
        }
    }
}
