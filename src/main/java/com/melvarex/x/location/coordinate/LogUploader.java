/*
 * Acts as a logging tree that turns log calls at or above a configured level into Base64 records
 * and queues them to one background HandlerThread. That thread stores each record in a local table
 * and decides whether to upload a batch. It also refreshes the local count, the server-provided
 * limits, today's upload count and the failure count every five minutes. An upload reads up to
 * mLogLimitCount rows and wraps them with device details in mLaunchLog. It then encrypts the JSON
 * and posts it. onSuccess records the upload and deletes exactly the rows in mLaunchLog; onError
 * raises the failure count that blocks further uploads until the next reset.
 */
package com.melvarex.x.location.coordinate;

import android.content.Context;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melvarex.x.log.SWLog;
import com.melvarex.sqlite.DbManager;
import com.melvarex.x.device.DeviceInfoCollector;
import com.melvarex.x.net.HttpRequest;
import com.melvarex.x.collect.configs.Config;
import com.melvarex.location.core.LaunchLog;
import com.melvarex.x.collect.core.cipher.AesCipher;
import com.melvarex.x.collect.core.cipher.AppKeyProvider;
import com.melvarex.x.collect.core.cipher.AppVectorProvider;
import com.melvarex.x.collect.core.cipher.CipherFactory;
import com.melvarex.x.collect.core.cipher.CipherIv;
import com.melvarex.x.collect.core.cipher.CipherKey;
import com.melvarex.x.location.database.ConfigDao;
import com.melvarex.x.location.database.LogEntityDao;
import com.melvarex.x.location.database.LogUploadDao;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.x.collect.entities.LogUpload;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

/**
 * 日志的上传
 */

public class LogUploader extends SWLog.Tree
        implements Handler.Callback,HttpRequest.TextCallback {

    /**
     * STACK_DEPTH is the stack-trace index getCallerInfo reports. Adding or removing a call layer
     * between the logging call and getCallerInfo shifts which frame is shown. After
     * MAX_RETRY_COUNT failures, uploads stop until MSG_RESET_FAILED clears the count.
     */
    private static final int STACK_DEPTH = 6, MAX_LOG_LENGTH = 4000, MAX_RETRY_COUNT = 3;
    /**
     * Message codes dispatched by handleMessage. The last four reschedule themselves every five
     * minutes.
     */
    public static final int MSG_UPLOAD = 1, MSG_CHECK_LOG_COUNT = 2, MSG_CHECK_CONFIG = 3,
            MSG_CHECK_UPLOAD_COUNT = 4, MSG_RESET_FAILED = 5;
    public static final int ONE_HOUR_MS = 60 * 60 * 1000;
    /**
     * 86,400,000 ms, which still fits in an int. isToday uses it to floor a timestamp to a day
     * boundary.
     */
    public static final int ONE_DAY_MS = 24 * ONE_HOUR_MS;

    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static LogUploader INSTANCE;
    private HandlerThread mWorkerThread;
    private Handler mHandler;
    /**
     * Holds the batch being sent, so that clearLogDb deletes only the rows that were actually
     * uploaded.
     */
    private LaunchLog mLaunchLog;
    private int mLogLevel = 5;//网络配置等级
    private int mLogLimitCount = 30;//网络配置日志上传条数
    private int mUploadCount = 0;//今天上传次数
    private int mLocalLogCount = 0;//本地保存日志数量
    private int mLimitUploadNumber = 10;//最大上传次数,默认10次
    private int mFailedCount = 0;//上传失败次数

    public static final LogUploader getInstance() {
        if (null == INSTANCE) {
            synchronized (LogUploader.class) {
                if (null == INSTANCE) {
                    INSTANCE = new LogUploader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The four check messages are queued before any caller can send MSG_UPLOAD. Because the queue
     * is FIFO, counts and config are loaded before the first upload decision.
     */
    private LogUploader() {
        mWorkerThread = new HandlerThread("SW_Logger", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper(), this);
        mHandler.sendEmptyMessage(MSG_CHECK_LOG_COUNT);
        mHandler.sendEmptyMessage(MSG_CHECK_CONFIG);
        mHandler.sendEmptyMessage(MSG_CHECK_UPLOAD_COUNT);
        mHandler.sendEmptyMessage(MSG_RESET_FAILED);
    }

    @Override
    protected boolean isLoggable(@Nullable String tag, int level) {
        // mLogLevel defaults to 5 and is replaced by config.logLevel in checkLogConfig.
        return level >= mLogLevel;
    }

    /**
     * Runs on the logging caller's thread and only builds the entity. Storage and upload happen on
     * the worker. After release mHandler is null, so the send throws, and the catch logs it.
     */
    @Override
    protected void log(int level, @Nullable String tag, String log, @Nullable Throwable throwable) {
        String msg;
        try {
            LogEntity entity = new LogEntity();
            entity.setLogLevel(level);
            // getCallerInfo is called from this frame, which is what STACK_DEPTH is counted
            // against.
            msg = base64Encode(getCallerInfo() + " --> " + log);
            entity.setLogMsg(msg);
            entity.setOccurTime(System.currentTimeMillis());
            Message message = Message.obtain(mHandler, MSG_UPLOAD, entity);
            mHandler.sendMessage(message);
        } catch (Exception e) {
            SWLog.error(e, null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD:
                LogEntity entity = (LogEntity) msg.obj;
                // The insert comes before the trim, so the new record counts toward the ten-times
                // limit.
                saveLog2Db(entity);
                deleteLogOverLimit();
                if (mFailedCount < MAX_RETRY_COUNT && checkUploadTimes()) {
                    // ERROR entries upload on any connection right away. Other entries wait for
                    // Wi-Fi and at least mLogLimitCount stored rows. Both paths need fewer than
                    // three recent failures and remaining daily quota.
                    if (entity.getLogLevel() == Log.ERROR) {
                        if (isNetworkConnected()) {
                            uploadLogToServer();
                        }
                    } else if (checkIsWifiNetwork()) {
                        if (checkLogNum()) {
                            uploadLogToServer();
                        }
                    }
                }
                break;
            case MSG_CHECK_LOG_COUNT:
                checkLocalLogCount();
                break;
            case MSG_CHECK_CONFIG:
                checkLogConfig();
                break;
            case MSG_CHECK_UPLOAD_COUNT:
                checkTodayUploadCount();
                break;
            case MSG_RESET_FAILED:
                checkUploadFailedCount();
                break;
        }
        return false;
    }

    /**
     * Once stored rows reach ten times mLogLimitCount, only the mLogLimitCount rows returned in
     * _id order are kept. The table is cleared and refilled with them. Example: with a limit of
     * 30, reaching 300 rows cuts the table back to 30.
     */
    private void deleteLogOverLimit() {
        try {
            if (mLocalLogCount >= mLogLimitCount * 10) {
                List<LogEntity> logEntityList = DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5).query(false, null, new String[0], true, false, "_id", true, mLogLimitCount);
                DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5).deleteAll();
                DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5).insertAll(logEntityList);
                mLocalLogCount = logEntityList.size();
            }
        } catch (SQLException e) {
            SWLog.error(e, "deleteLogOverLimit failed");
        }
    }


    private void checkLocalLogCount() {
        try {
            // Re-syncs the in-memory counter with the table, correcting any drift from failed
            // inserts or deletes.
            mLocalLogCount = DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5).countAll();
            if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_LOG_COUNT, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.error("checkLocalLogCount failed");
        }
    }

    /**
     * Reads the first config row; when the table is empty, the current level and limits stay as
     * they are.
     */
    private void checkLogConfig() {
        try {
            List<Config> configs = DbManager.obtain(ConfigDao.class, DeviceInfo.getContext(), 5).query(false, null, new String[0], true, false, "_id", true, 1);
            if (null != configs && !configs.isEmpty()) {
                Config config = configs.get(0);
                mLogLevel = config.logLevel;
                mLogLimitCount = config.logNumber;
                mLimitUploadNumber = config.logUploadNumber;
            }
            if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_CONFIG, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.error(e, "checkLogConfig failed");
        }
    }

    /**
     * Restores the daily count from the single persisted upload row. A row from an earlier day
     * resets the count to 0, reopening the daily quota.
     */
    private void checkTodayUploadCount() {
        try {
            List<LogUpload> logUploads = DbManager.obtain(LogUploadDao.class, DeviceInfo.getContext(), 5).query(false, null, new String[0], true, false, "_id", true, 1);
            if (null != logUploads && !logUploads.isEmpty()) {
                LogUpload logUpload = logUploads.get(0);
                if (isToday(logUpload.getTime())) {
                    mUploadCount = logUpload.getCount();
                } else {
                    mUploadCount = 0;
                }
            }
            if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPLOAD_COUNT, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.error("checkTodayUploadCount failed");
        }
    }

    /**
     * Clearing the count every five minutes means three failures pause uploads for at most about
     * five minutes.
     */
    private void checkUploadFailedCount() {
        try {
            mFailedCount = 0;
            if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(MSG_RESET_FAILED, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.error("checkUploadFailedCount failed");
        }
    }

    /**
     * With the default limit of 10, the tenth successful upload today makes this false until the
     * day changes.
     */
    private boolean checkUploadTimes() {
        try {
            SWLog.debug("checkUploadTimes with mUploadCount = " + mUploadCount + ", mLimitUploadNumber = " + mLimitUploadNumber);
            if (mUploadCount < mLimitUploadNumber) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            SWLog.error(e, "checkUploadTimes failed");
            return true;
        }
    }

    /**
     * Uses a fixed UTC+8 day. Example: now = 44 h after epoch UTC; +8 h = 52 h, floored to 48 h,
     * −8 h = 40 h. Today thus runs from 40 h to 64 h UTC.
     */
    public static boolean isToday(long when) {
        long timeZone = 8 * 60 * 60 * 1000;
        long todayStartTime = ((System.currentTimeMillis() + timeZone) / ONE_DAY_MS) * ONE_DAY_MS - timeZone;
        return (when >= todayStartTime && when < (todayStartTime + ONE_DAY_MS));
    }

    private boolean checkLogNum() {
        SWLog.debug("checkLogNum with mDdLogCount = " + mLocalLogCount +
                ", mLogLimitCount = " + mLogLimitCount);
        boolean needUpload = false;
        try {
            // Becomes true once the stored rows reach the batch size, e.g. 30 rows with the
            // default limit.
            if (mLocalLogCount >= mLogLimitCount) {
                needUpload = true;
            }
        } catch (Exception e) {
            SWLog.error(e, "checkLogNum failed");
        }
        return needUpload;
    }

    private void uploadLogToServer() {
        try {
            // Fetches at most one batch ordered by column "t". Rows beyond it wait for a later
            // upload.
            List<LogEntity> logEntityList = DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5).query(false, null, new String[0], true, false, "t", true, mLogLimitCount);
            // Drops the previous batch so buildLaunchLog starts from a new LaunchLog.
            if (null != mLaunchLog) mLaunchLog = null;
            buildLaunchLog(logEntityList);
            uploadLog(mLaunchLog);
        } catch (Exception e) {
            SWLog.error("uploadLogToServer failed");
        }
    }

    /**
     * True only for a connected active network of Wi-Fi type; a missing network or any exception
     * gives false.
     */
    private boolean checkIsWifiNetwork() {
        try {
            ConnectivityManager manager = (ConnectivityManager) DeviceInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) return true;
            }
        } catch (Exception e) {
            SWLog.error("checkIsWifiNetwork failed");
        }
        return false;
    }

    /**
     * Accepts any connected active network; only ERROR entries use this looser check.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) DeviceInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info) {
                return info.isConnected();
            }
        } catch (Exception e) {
            SWLog.error("checkIsWifiNetwork failed with Exception");
        }
        return false;
    }

    private void saveLog2Db(LogEntity entity) {
        try {
            DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5).insertAndGetId(entity);
            // The counter rises only after the insert succeeds.
            ++mLocalLogCount;
        } catch (Exception e) {
            SWLog.error("saveLog2Db failed with Exception");
        }
    }

    /**
     * Fills mLaunchLog with device state and the given rows. The setter names do not match what
     * they receive, so go by the values passed.
     */
    private void buildLaunchLog(List<LogEntity> logs) {
        if (mLaunchLog == null) {
            mLaunchLog = new LaunchLog();
        }

        DeviceInfoCollector collector = new DeviceInfoCollector.Builder(DeviceInfo.getContext())
                .enableAppInfo(false)
                .enableCellInfos(false)
                .build();

        com.melvarex.x.device.DeviceInfo deviceInfo = collector.collect();

        //设备标识
        mLaunchLog.setOrigin(collector.getDeviceIdentity(DeviceInfo.getContext()));

        mLaunchLog.setConnectType(0);

        NetworkInfo networkInfo = ((ConnectivityManager) DeviceInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (null != networkInfo) {
            String type = DeviceInfo.getNetworkType(networkInfo);
            mLaunchLog.setNetworkName(type);
        } else {
            mLaunchLog.setNetworkName("0");
        }
        // Receives 1 when the app is in the background.
        mLaunchLog.setIsBackground(DeviceInfo.isAppInForeground(DeviceInfo.getContext()) ? 0 : 1);

        // The phone info keeps the carrier code ("0" to "3") where the request's "c" key reads it.
        mLaunchLog.setChannel(Integer.valueOf(deviceInfo.getPhoneInfo().getPostalCode()));

        mLaunchLog.setIsGpsEnabled(DeviceInfo.isGpsEnabled(DeviceInfo.getContext()) ? 1 : 0);

        StringBuilder builder = new StringBuilder();
        // Multiplying by 1.0f first makes the division floating point. Example: 1.5 GB free of 4
        // GB formats as "37.50".
        float memory = 1.0f * DeviceInfo.getAvailableMemoryBytes(DeviceInfo.getContext()) / DeviceInfo.getTotalMemoryBytes(DeviceInfo.getContext()) * 100;
        builder.append(DeviceInfo.getAvailableMemory(DeviceInfo.getContext()))
                .append(" (").append(String.format("%.2f",memory)).append("%)");
        // setAppRegion receives the available-memory text with its percentage.
        mLaunchLog.setAppRegion(builder.toString());

        // Empties the builder so the next field does not include the previous text.
        builder.delete(0,builder.length());

        float internal = 1.0f * DeviceInfo.getDataAvailableStorageBytes(DeviceInfo.getContext()) / DeviceInfo.getDataTotalStorageBytes(DeviceInfo.getContext()) * 100;
        builder.append(DeviceInfo.getDataAvailableStorage(DeviceInfo.getContext()))
                .append(" (").append(String.format("%.2f",internal)).append("%)");
        // setAccessType receives the internal data storage text and percentage.
        mLaunchLog.setAccessType(builder.toString());

        builder.delete(0,builder.length());

        float external = 1.0f * DeviceInfo.getExternalAvailableStorageBytes(DeviceInfo.getContext()) / DeviceInfo.getExternalTotalStorageBytes(DeviceInfo.getContext()) * 100;
        builder.append(DeviceInfo.getExternalAvailableStorage(DeviceInfo.getContext()))
                .append(" (").append(String.format("%.2f",external)).append("%)");
        // setAdId receives the external storage text and percentage.
        mLaunchLog.setAdId(builder.toString());

        // setAppUid receives milliseconds elapsed since DeviceInfo.getLastUpdate().
        mLaunchLog.setAppUid(System.currentTimeMillis() - DeviceInfo.getLastUpdate());

        // These same entity objects are later passed to dao.delete in clearLogDb.
        mLaunchLog.setLogEntities(logs);

        mLaunchLog.setTimestamp(System.currentTimeMillis());
    }

    /**
     * The summary goes in the Authorization header and the encrypted JSON is the body. An empty
     * header or body ends the attempt without a request and without counting a failure. The
     * response arrives through onSuccess or onError.
     */
    private void uploadLog(LaunchLog log) {
        try {
            String header = log.toSummary(log);
            if (TextUtils.isEmpty(header)) {
                return;
            }
            String originBody = log.toJson(log);
            String body = encryptLog(originBody);
            if (TextUtils.isEmpty(body)) {
                return;
            }

            String url = "https://api.locator.example/v3/elbs/log/collect";

            SWLog.debug("HTTP for log upload with url = " + url + "\noriginBody = " + originBody);

            new HttpRequest.HttpRequestBuilder(url)
                    .usePost()
                    .contentType("application/json; charset=utf-8")
                    .header("Authorization", header)
                    .jsonBody(body)
                    .timeout(30 * 1000)
                    .textCallback(this)
                    .build()
                    .execute();
        } catch (JSONException e) {
            SWLog.error(e, null);
        } catch (NullPointerException e) {
            SWLog.error(e, null);
        } catch (Exception e) {
            SWLog.error(e, null);
        }
    }

    /**
     * The key and IV come from providers built with the application context. The encrypted UTF-8
     * bytes are Base64 encoded without line breaks. Any exception returns an empty string, which
     * uploadLog treats as a reason to skip the request.
     */
    private String encryptLog(String log) {
        SWLog.info("execute taskEncrypt");
        try {
            CipherIv context =
                    CipherFactory.createIv(AppVectorProvider.class,
                            new Object[]{DeviceInfo.getContext()}, Context.class);

            CipherKey key =
                    CipherFactory.createKey(AppKeyProvider.class,
                            new Object[]{DeviceInfo.getContext()}, Context.class);

            byte[] data = CipherFactory.create(AesCipher.class,
                    new Object[]{key, context},
                    CipherKey.class,
                    CipherIv.class)
                    .encrypt(log.getBytes("UTF-8"));

            String encodeResult = Base64.encodeToString(data, Base64.NO_WRAP);
            if (encodeResult != null) {
                return encodeResult;
            }
        } catch (UnsupportedEncodingException e) {
            SWLog.error(e, "log execute taskEncrypt failed");
        } catch (Exception e) {
            SWLog.error(e, "log execute taskEncrypt failed");
        }
        return "";
    }

    /**
     * Replaces the single upload row with the current time and the new count, which is what
     * checkTodayUploadCount reads back.
     */
    @Override
    public void onSuccess(int code, String message, int reqId) {
        SWLog.debug("upload log success with code = " + code + ", response = " + message);
        try {
            ++mUploadCount;
            DbManager.obtain(LogUploadDao.class, DeviceInfo.getContext(), 5).deleteAll();
            DbManager.obtain(LogUploadDao.class, DeviceInfo.getContext(), 5).save(new LogUpload(System.currentTimeMillis(), mUploadCount));
        } catch (Exception e) {
            SWLog.error(e, "update uploadCountDao failed");
        }

        // Runs even if saving the upload row failed. It deletes the rows that were sent; rows
        // beyond the mLogLimitCount stay for the next upload.
        clearLogDb();
    }

    /**
     * Deletes the uploaded rows one by one, then recounts the table. A null mLaunchLog skips the
     * deletes but still refreshes the count.
     */
    private void clearLogDb() {
        try {
            LogEntityDao dao = DbManager.obtain(LogEntityDao.class, DeviceInfo.getContext(), 5);
            if (null != mLaunchLog) {
                for (LogEntity entity : mLaunchLog.getLogEntities()) {
                    dao.delete(entity);
                }
                mLaunchLog.release();
                mLaunchLog = null;
            }
            mLocalLogCount = dao.countAll();

            SWLog.debug("clear log db success.");
        } catch (Exception e) {
            SWLog.error(e, "clear LogEntityDao failed.");
        }
    }

    @Override
    public void onError(int code, String message, int reqId) {
        SWLog.debug("upload log failed with type = " + code +
                ", message = " + message);
        // The third failure makes handleMessage skip uploads until MSG_RESET_FAILED runs.
        ++mFailedCount;
    }

    /**
     * Formats the chosen frame as thread name and id, then file, line and method, e.g. "[main(1):
     * MainActivity.java:42:onCreate]". A stack no deeper than STACK_DEPTH gives an empty string.
     */
    public static String getCallerInfo() {
        try {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            if (stackTraces == null || stackTraces.length <= STACK_DEPTH) {
                return "";
            }
            StackTraceElement caller = stackTraces[STACK_DEPTH];
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append(Thread.currentThread().getName());
            builder.append("(");
            builder.append(Thread.currentThread().getId());
            builder.append("): ");
            builder.append(caller.getFileName());
            builder.append(":");
            builder.append(caller.getLineNumber());
            builder.append(":");
            builder.append(caller.getMethodName());
            builder.append("]");
            return builder.toString();
        } catch (Exception e) {
            SWLog.error("getFunctionName failed with Exception");
            return "";
        }
    }

    /**
     * Clears all pending messages, including the self-rescheduling checks, and stops the thread.
     * Clearing INSTANCE makes the next getInstance build a new thread.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mWorkerThread != null) {
            mWorkerThread.quit();
            mWorkerThread = null;
        }
        if(null != INSTANCE){
            INSTANCE = null;
        }
    }

    /**
     * Returns an empty string if UTF-8 encoding fails.
     */
    private static String base64Encode(String data) {
        String str = "";
        try {
            str = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            SWLog.error("base64Encode failed with UnsupportedEncodingException");
        }
        return str;
    }
}
