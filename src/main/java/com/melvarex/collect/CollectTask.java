/*
 * Base for one unit of work run by CollectManager, and the source of the messages that drive a
 * round. prepare clears the finished and cancelled flags and builds the collector; collect sets
 * the request as listener on each DataSource, then calls the subclass's startCollect. The subclass
 * stores output through setData and setMeta and calls notifyFinish, which posts WHAT_SIGNAL
 * (notify-first tasks only) and then WHAT_FINISH to the task's handler. The manager then validates
 * the result and, if it passes, operateData loads it into every DataSource. Errors reach the same
 * handler as WHAT_LOG messages.
 */
package com.melvarex.collect;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;
import com.melvarex.collect.operate.DataSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * @param <T> 表示实际操作数据的实体类型
 * @param <C> 在真正执行收集任务开始前创建，
 *            价格参数中可以指定一个特定类型的对象作为任务执行的必要依赖设施，
 *            如网络请求框架实例
 * @param <M> 收集结果中附带的元数据类型
 */
public abstract class CollectTask<T, C, M> implements Future<CollectResult<T, M>> {

    public static final int STATE_IDLE = 0;

    /**
     * 任务完成时，向消息队列发送的消息
     */
    public static final int WHAT_FINISH = 0;

    /**
     * 单次同步时，向消息队列发送的消息
     */
    public static final int WHAT_SIGNAL = 1;

    /**
     * 错误收集时，向消息队列发送的消息
     */
    public static final int WHAT_LOG = 2;

    /**
     * 收集的标识
     */
    private String key;

    /**
     * Target of every message this task sends; the manager acts on them only when this handler
     * dispatches to it.
     */
    protected final Handler handler;
    /**
     * 任务的tag值，随任务标识一起回调给监听者
     */
    private String tag;
    /**
     * 收集结果
     */
    protected volatile CollectResult<T, M> result;
    /**
     * 数据管理器集合
     */
    protected Map<String, DataSource<T, M>> dataOperators;

    /**
     * 数据验证处理器
     */
    private CollectValidator<T, M> validator;

    /**
     * Set by the manager after validate; decides whether operateData runs when the round ends.
     */
    private boolean validated;
    /**
     * 完成时是否额外发送单次同步信号，此类任务会被依次串行执行
     */
    private boolean notifyFirst = false;
    /**
     * 任务执行器
     */
    private C collector;
    /**
     * 任务是否执行完毕的标记
     */
    private boolean finished;

    /**
     * Set by cancel and cleared by prepare.
     */
    private volatile boolean cancelled;

    public CollectTask(@NonNull String nameKey, @NonNull Handler handler) {
        this(nameKey, handler, false);
    }

    public CollectTask(@NonNull String nameKey, @NonNull Handler handler, boolean notify) {
        if (nameKey == null) throw new RuntimeException("nameKey NPE");
        if (handler == null) throw new RuntimeException("Handler NPE");
        this.key = nameKey;
        this.handler = handler;
        this.notifyFirst = notify;
    }

    public boolean isNotifyFirst() {
        return notifyFirst;
    }

    public String getKey() {
        return key;
    }

    private synchronized final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean acceptsPartial(boolean isFirstRequesting) {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * For WHAT_FINISH, removes every finish message still queued on this handler, from any task,
     * so at most one waits. The manager recounts finished tasks from their flags, so the count
     * survives, but a dropped message's key never reaches onProgress.
     */
    protected final Message obtainMessage(int what) {
        if (what == -1) {
            return handler.obtainMessage();
        }
        if (what == WHAT_FINISH) {
            if (handler.hasMessages(WHAT_FINISH)) {
                handler.removeMessages(WHAT_FINISH);
            }
        }
        return handler.obtainMessage(what);
    }

    protected final Message obtainMessage() {
        return obtainMessage(-1);
    }


    /**
     * 向消息队列发送收集任务的完成信号通知
     */
    protected final void notifyFinish() {
        // Marked finished before sending, so the manager counts this task when the message
        // arrives.
        setFinished(true);
        // The signal goes before the finish message and lets the manager's serial loop start the
        // next notify-first task.
        if (notifyFirst) {
            Message notifyMsg = obtainMessage(WHAT_SIGNAL);
            notifyMsg.sendToTarget();
        }
        Message message = obtainMessage(WHAT_FINISH);
        message.obj = getKey();
        message.sendToTarget();
    }

    public final void operateData(List<T> data, M meta) {
        // Each source loads on its own; one that throws is reported and the rest still load. The
        // map must exist, which collect ensures.
        for (DataSource operator : dataOperators.values()) {
            try {
                operator.load(data, meta);
            } catch (Exception e) {
                SWLog.warn(e, "dataOperate failed");
                reportError(e);
            }
        }
    }

    /**
     * 设置数据校验器，当外部需要对收集数据进行验证时，
     *
     * @param validator 验证回调接口实现
     */
    public void setValidator(CollectValidator<T, M> validator) {
        this.validator = validator;
    }

    /**
     * 对数据进行校验
     *
     * @param data 子类任务收集道门数据
     * @param meta 子类任务收集到的原数据
     * @return 校验结果
     */
    public boolean validate(List<T> data, Object meta) {
        // With no validator every result passes.
        if (validator != null) {
            return validator.validate(data, (M) meta);
        }
        return true;
    }

    /**
     * 记录收集结果的校验情况，收集结束后，
     * 框架通过这个配置决定是否将数据回调到{@link DataSource }
     *
     * @param validated {@code true} 校验通过，将数据回调到DataSource；{@code false} 不回调
     */
    public final void setValidated(boolean validated) {
        this.validated = validated;
    }

    public final boolean isValidated() {
        return this.validated;
    }

    /**
     * 库内部执行任务的方法，由x.collect2.CollectManager在其工作线程上调用
     */
    public final void collect(CollectRequest request) {
        //清空旧数据源
        clearOldData(request);

        // Uses the collector made by the latest prepare; before any prepare it is null.
        startCollect(request, collector);
    }

    /**
     * 每次执行收集前被调用，用于移除旧数据和赋予监听事件
     */
    private final void clearOldData(CollectRequest request) {
        // Creating the map here lets a task with no data sources still run. Every source gets the
        // request as its listener before startCollect starts.
        initDataOperators();
        // Each source's listener is replaced by this request before collection begins; a source
        // that throws is reported and skipped.
        Iterator<Map.Entry<String, DataSource<T, M>>> iterator = dataOperators.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DataSource<T, M>> entry = iterator.next();
            DataSource dataOperator = entry.getValue();
            try {
                dataOperator.setListener(request);
            } catch (Exception e) {
                SWLog.warn(e, "removeOldDataIfNeeded failed with Exception");
                reportError(e);
            }
        }
    }

    /**
     * 各子类真正执行数据收集逻辑的方法。
     */
    protected abstract void startCollect(CollectRequest request, C collector);

    /**
     * Stops a running collection. Does nothing before prepare() has made the collector.
     */
    public final void stop() {
        if (collector != null) stopCollect();
    }

    /**
     * 子类在此停止正在进行的收集，默认不做任何事。
     */
    protected void stopCollect() {
    }

    /**
     * Frees what the task holds, through {@link #reset()}.
     */
    public final void release() {
        reset();
    }

    /**
     * 给任务注册数据监听管理器
     */
    public final void addDataOperators(DataSource<T, M>... dataOperator) {
        // Sources are keyed by getName, so a source with a name already present replaces the
        // earlier one.
        initDataOperators();
        for (int i = 0; i < dataOperator.length; i++) {
            dataOperators.put(dataOperator[i].getName(), dataOperator[i]);
        }
    }

    /**
     * Tries the support ArrayMap, then on KitKat or later the platform ArrayMap, then HashMap; an
     * existing map is kept.
     */
    private void initDataOperators(){
        if (dataOperators == null) {
            try {
                dataOperators = new ArrayMap<>();
            } catch (Exception e) {
                SWLog.info(e, "initDataOperatorMapIfNeeded failed");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        dataOperators = new android.util.ArrayMap<>();
                    } catch (Exception e1) {
                        SWLog.info(e1, "initDataOperatorMapIfNeeded failed");
                        dataOperators = new HashMap<>();
                    }
                } else {
                    dataOperators = new HashMap<>();
                }
            }
        }
    }

    public final void removeDataOperators(DataSource<T, M>... dataOperator) {
        // Expects the map to exist; it is null until addDataOperators or collect has run.
        for (int i = 0; i < dataOperator.length; i++) {
            dataOperators.remove(dataOperator[i].getName());
        }
    }

    public final void clearDataOperators() {
        if (dataOperators != null) {
            dataOperators.clear();
        }
    }

    /**
     * 返回各任务准备情况，当返回{@code false}时，该任务对应的收集器不会执行任何操作，
     * 可以用于对一些额外配置逻辑的支持。
     */
    public abstract boolean isDataReady();

    /**
     * 收集结束或无法开始时被调用，子类在此做清理工作。
     */
    protected abstract void reset();

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    protected final void setCollector(C collector) {
        this.collector = collector;
    }

    public final C getCollector() {
        return this.collector;
    }

    /**
     * 创建执行数据收集逻辑的执行器，并需要在该方法实现中处理完类容收集器的预设置
     *
     * @return C类型的对象实例，不能为{@code null}
     */
    protected abstract C createCollector(CollectRequest request);

    /**
     * 收集开始前重置完成标记并创建收集器
     */
    public final void prepare(CollectRequest request) {
        setFinished(false);
        cancelled = false;
        // createCollector must not return null; null throws here, out of the manager's start work.
        collector = createCollector(request);
        if (collector == null) {
            throw new RuntimeException("Plz correctly handle createCollecterInstance()");
        }
    }

    protected final void setData(List<T> data) {
        // result is made on first use and kept; setData and setMeta each fill one of its fields.
        if (result == null) {
            result = new CollectResult<T, M>();
        }
        result.data = data;
    }

    protected final void setMeta(M meta) {
        if (result == null) {
            result = new CollectResult<T, M>();
        }
        result.meta = meta;
    }

    /**
     * 向消息队列发送错误信息。
     *
     */
    protected final void reportError(Exception cause) {
        // Reports with type 0 and the exception's message.
        postError(0, cause.getMessage(), cause);
    }

    protected final void postError(int type, String msg, Object obj) {
        // WHAT_LOG messages are not removed the way WHAT_FINISH ones are, so every error is
        // delivered. The manager reads these four bundle keys and obj for its reporter.
        Message errorMsg = obtainMessage(WHAT_LOG);
        errorMsg.obj = obj;
        Bundle bundle = errorMsg.getData();
        bundle.clear();
        bundle.putString("nameKey", getKey());
        bundle.putInt("type", type);
        bundle.putString("msg", msg);
        bundle.putString("LOG", SWLog.getLogs());
        errorMsg.sendToTarget();
    }

    /**
     * 收集结束后，可以通过该方法获取任务执行后的最终结果
     *
     * @return 任务执行的最终结果，
     */
    public CollectResult<T, M> getResult() {
        return result;
    }

    public abstract String[] getDependencies();

    public Object getWithTimeout(long timeout, @NonNull TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        return get(timeout, unit);
    }

    /**
     * Stops the collection unless it has already finished.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A finished task cannot be cancelled. Otherwise stop runs, which does nothing before
        // prepare, and the task is marked cancelled. mayInterruptIfRunning is not used.
        if (isFinished()) return false;
        stop();
        cancelled = true;
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        // Done means notifyFinish has run since the last prepare.
        return isFinished();
    }

    @Override
    public CollectResult<T, M> get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return null;
    }

    @Override
    public CollectResult<T, M> get() throws ExecutionException, InterruptedException {
        // Returns the current result without waiting; it is null until setData or setMeta runs.
        return getResult();
    }

}
