/*
 * Collects log records passed to this SWLog tree, stores them in a local table and uploads them in
 * encrypted batches to a collection server. log() only wraps each message in a LogEntity and posts
 * MSG_SAVE_LOG to a background HandlerThread. On that thread, handleMessage saves the row, trims
 * the table and decides whether to upload. That decision reads fields the same thread refreshes by
 * messages that re-post themselves every five minutes: the stored row count, today's upload count,
 * the failure count and the limits from the config table. A successful upload deletes the sent
 * rows and raises the daily count kept in SpUtils; a failed one only raises the failure count.
 */
package com.melvarex.location.collect.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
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

import com.melvarex.x.collect.configs.Config;
import com.melvarex.location.collect.core.LaunchLog;
import com.melvarex.x.collect.core.cipher.AesCipher;
import com.melvarex.x.collect.core.cipher.AppKeyProvider;
import com.melvarex.x.collect.core.cipher.AppVectorProvider;
import com.melvarex.x.collect.core.cipher.CipherFactory;
import com.melvarex.x.collect.core.cipher.CipherIv;
import com.melvarex.x.collect.core.cipher.CipherKey;
import com.melvarex.x.location.database.ConfigDao;
import com.melvarex.x.location.database.LogEntityDao;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.location.db.DaoManager;
import com.melvarex.x.device.DeviceInfoCollector;
import com.melvarex.x.log.SWLog;
import com.melvarex.x.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

/**
 * Serves three roles at once: the SWLog tree that receives log calls, the Handler.Callback of its
 * own worker thread, and the text callback of the upload requests it starts.
 */
public class LogUploader extends SWLog.Tree implements Handler.Callback, HttpRequest.TextCallback {

    /**
     * Message codes handled in handleMessage; codes 2 to 5 each start a loop that re-posts itself.
     */
    public static final int MSG_SAVE_LOG = 1;
    public static final int MSG_CHECK_LOG_COUNT = 2;
    public static final int MSG_CHECK_CONFIG = 3;
    public static final int MSG_CHECK_UPLOAD_COUNT = 4;
    public static final int MSG_CHECK_FAILED_COUNT = 5;

    private static volatile LogUploader instance;
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * The default of 5 equals android.util.Log.WARN, so only WARN and ERROR pass isLoggable until
     * checkLogConfig loads a value from the config table.
     */
    private int logLevelLimit = 5;
    /**
     * Used as the upload batch size, as the stored-row threshold for non-error uploads, and times
     * 10 as the trimming threshold.
     */
    private int logLimitCount = 30;
    /**
     * Uploads done today; onSuccess persists it and checkTodayUploadCount restores it or resets it
     * to 0.
     */
    private int uploadCount = 0;
    private int localLogCount = 0;
    private int uploadLimit = 10;
    /**
     * Failed uploads since the last five-minute reset; uploads stop once it reaches 3.
     */
    private int uploadFailedCount = 0;

    /**
     * Shares the value 3 with MSG_CHECK_CONFIG, so the constructor's MSG_INIT is handled as a
     * config check and starts that loop.
     */
    private static final int MSG_INIT = 3;

    private LaunchLog launchLog;

    /**
     * Double-checked locking; instance is volatile so a second thread never sees a half-built
     * object. After release() clears it, the next call builds a new worker thread.
     */
    public static final LogUploader getInstance() {
        if (null == instance) {
            synchronized (LogUploader.class) {
                if (null == instance) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the worker thread at background priority and queues the four check messages. Each
     * handler re-posts its own message with a five-minute delay, so these four sends start all the
     * periodic loops.
     */
    private LogUploader() {
        handlerThread = new HandlerThread("SW_Logger", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        handler.sendEmptyMessage(MSG_CHECK_LOG_COUNT);//获取数据库log数量
        handler.sendEmptyMessage(MSG_INIT);//平台配置信息
        handler.sendEmptyMessage(MSG_CHECK_UPLOAD_COUNT);//获取今天上传的数量
        handler.sendEmptyMessage(MSG_CHECK_FAILED_COUNT);//失败3次后重新发送
    }

    @Override
    protected boolean isLoggable(@Nullable String tag, int priority) {
        // Android priorities rise with severity, so with the default limit 5 a DEBUG (3) call is
        // dropped and an ERROR (6) call is kept.
        if (priority >= logLevelLimit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the request object only; uploadLog sends it afterwards. Device, network, memory and
     * storage values go into the LaunchLog setters as written below, and the batch list is kept on
     * it so clearLogDb can delete those rows later.
     */
    private void uploadLogs(List<LogEntity> list) {
        if (null == launchLog) {
            launchLog = new LaunchLog();
        }
        // The snapshot skips app info and cell info and is used here only for the device identity
        // and the phone info.
        DeviceInfoCollector collector = new DeviceInfoCollector.Builder(DeviceInfo.getAppContext())
                .enableAppInfo(false)
                .enableCellInfos(false)
                .build();
        com.melvarex.x.device.DeviceInfo deviceSnapshot = collector.collect();
        launchLog.setOrigin(collector.getDeviceIdentity(DeviceInfo.getAppContext()));
        launchLog.setConnectType(0);
        ConnectivityManager cm = (ConnectivityManager) DeviceInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        // With no active network the field is set to "0" instead of a network type.
        if (null != netWorkInfo) {
            launchLog.setAppName(DeviceInfo.getNetworkType(netWorkInfo));
        } else {
            launchLog.setAppName("0");
        }
        // Sends 0 when DeviceInfo.isEnabled() returns true and 1 otherwise.
        launchLog.setBackground(DeviceInfo.isEnabled() ? 0 : 1);
        // The phone info keeps the carrier code ("0" to "3") where the request's "c" key reads it.
        launchLog.setChannel(Integer.valueOf(deviceSnapshot.getPhoneInfo().getPostalCode()));
        launchLog.setGpsEnabled(DeviceInfo.isGpsEnabled(DeviceInfo.getAppContext()) ? 1 : 0);
        StringBuilder stringBuilder = new StringBuilder();
        // Available divided by total, times 100: for 1.5 GB free of 4 GB this gives 37.5, and with
        // the formatted text it becomes e.g. "1.5 GB (37.50%)".
        float memoryRatio = DeviceInfo.getMemAvailableBytes(DeviceInfo.getAppContext())
                * 1.0f / DeviceInfo.getMemTotalBytes(DeviceInfo.getAppContext()) * 100;
        stringBuilder.append(DeviceInfo.getMemAvailableFormatted(DeviceInfo.getAppContext()))
                .append(" (").append(String.format("%.2f", memoryRatio)).append("%)");
        launchLog.setArch(stringBuilder.toString());
        // The builder is emptied after each use so the storage text does not start with the memory
        // text.
        stringBuilder.delete(0, stringBuilder.length());
        float storageRatio = DeviceInfo.getDataStorageAvailableBytes(DeviceInfo.getAppContext())
                * 1.0f / DeviceInfo.getDataStorageTotalBytes(DeviceInfo.getAppContext()) * 100;
        stringBuilder.append(DeviceInfo.getDataStorageAvailableText(DeviceInfo.getAppContext()))
                .append(" (").append(String.format("%.2f", storageRatio)).append("%)");
        launchLog.setAppType(stringBuilder.toString());
        stringBuilder.delete(0, stringBuilder.length());
        float externalStorageRatio = DeviceInfo.getExternalStorageAvailableBytes(DeviceInfo.getAppContext())
                * 1.0f / DeviceInfo.getExternalStorageTotalBytes(DeviceInfo.getAppContext()) * 100;
        stringBuilder.append(DeviceInfo.getExternalStorageAvailableText(DeviceInfo.getAppContext()))
                .append(" (").append(String.format("%.2f", externalStorageRatio)).append("%)");
        launchLog.setAdInfo(stringBuilder.toString());
        // Whole seconds since the last fix, from integer division: 90,500 ms gives 90.
        launchLog.setAppUid((System.currentTimeMillis() - DeviceInfo.getLastFixTime()) / 1000);
        launchLog.setLogs(list);
        launchLog.setTime(System.currentTimeMillis());
    }


    /**
     * Names the calling thread, e.g. "[main(2)]"; log() prefixes each message with it.
     */
    public static String getFunctionName() {
        try {
            return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + ")]";
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getFunctionName fail");
            return "";
        }
    }

    @Override
    protected void log(int priority, @Nullable String tag, String message, @Nullable Throwable t) {
        try {
            LogEntity entity = new LogEntity();
            entity.setLogLevel(priority);
            // The thread prefix and message are stored Base64-encoded through ResponseParser.
            entity.setLogMsg(ResponseParser.base64Encode(getFunctionName() + " --> " + message));
            entity.setOccurTime(System.currentTimeMillis());
            // Only the tags "e", "d" and "u" are kept; any other tag leaves the entity's tag
            // unset.
            if (!TextUtils.isEmpty(tag) && ("e".equals(tag) || "d".equals(tag) || "u".equals(tag))) {
                entity.setLogTag(tag);
            }
            // Message.obtain binds the message to handler, so sendMessage delivers the entity to
            // MSG_SAVE_LOG on the worker thread.
            Message msg = Message.obtain(handler, MSG_SAVE_LOG, entity);
            handler.sendMessage(msg);
        } catch (Exception e) {
            SWLog.tag("e").w(e, null);
        }
    }

    /**
     * Turns the filled LaunchLog into an Authorization header and an encrypted JSON body, then
     * posts them. An empty header or an empty body ends the upload with no request, and neither
     * the success nor the failure count changes.
     */
    private void uploadLog(LaunchLog launchLog) {
        try {
            String header = launchLog.toLogString(launchLog);
            if (TextUtils.isEmpty(header)) {
                return;
            }
            String url = launchLog.toJson(launchLog);
            String body = encryptLog(url);
            if (TextUtils.isEmpty(body)) {
                return;
            }
            String address = "https://api.collector.example/v3/elbs/log/collect";
            // The debug line prints the body before and after encryption but masks the header.
            SWLog.d("HTTP for log upload with url = " + address + "\n"
                    + "header = ***" + "\n"
                    + "originBody = " + url + "\n"
                    + "requestBody = " + body);
            // POST with a 30-second timeout; the result arrives in onSuccess or onError of this
            // object.
            new HttpRequest.HttpRequestBuilder(address)
                    .usePost()
                    .contentType("application/json; charset=utf-8")
                    .header("Authorization", header)
                    .jsonBody(body)
                    .timeout(30000)
                    .textCallback(this)
                    .build()
                    .execute();
        } catch (JSONException e) {
            SWLog.tag("e").w(e, null);
        } catch (NullPointerException e) {
            SWLog.tag("e").w(e, null);
        } catch (Exception e) {
            SWLog.tag("e").w(e, null);
        }
    }


    /**
     * Builds the key and IV through CipherFactory from the app Context, AES-encrypts the UTF-8
     * bytes and returns them Base64-encoded. Returns "" on any failure, which uploadLog treats as
     * a reason to skip the upload.
     */
    private String encryptLog(String log) {
        SWLog.i("execute taskEncrypt");
        try {
            CipherKey key = CipherFactory.createKey(AppKeyProvider.class, new Object[]{DeviceInfo.getAppContext()}, Context.class);
            CipherIv iv = CipherFactory.createIv(AppVectorProvider.class, new Object[]{DeviceInfo.getAppContext()}, Context.class);
            AesCipher cipher = CipherFactory.create(AesCipher.class, new Object[]{key, iv}, CipherKey.class, CipherIv.class);
            byte[] unEncrypted = log.getBytes("UTF-8");
            // NO_WRAP keeps the Base64 text on one line, so it can go into the JSON body as a
            // single string.
            String encoded = Base64.encodeToString(cipher.encrypt(unEncrypted), Base64.NO_WRAP);
            return encoded != null ? encoded : "";
        } catch (UnsupportedEncodingException e) {
            SWLog.tag("e").w(e, "log taskEncrypt fail 1");
        } catch (Exception e) {
            SWLog.tag("e").w(e, "log taskEncrypt fail 2");
        }
        return "";
    }

    @Override
    public void onSuccess(int code, String response, int reqId) {
        SWLog.d("upload log success with code = " + code + ", response = " + response);
        try {
            uploadCount = uploadCount + 1;
            SpUtils.getInstance("swmaplesssdk").putInt("log_upload_count", uploadCount);
            SpUtils.getInstance("swmaplesssdk").putLong("log_upload_time", System.currentTimeMillis());
        } catch (Exception e) {
            SWLog.tag("e").w(e, "update uploadCountDao fail");
        }
        // Deletes the uploaded batch; rows stored beyond it stay for the next upload.
        clearLogDb();
    }

    /**
     * Deletes each entity of the last sent batch one by one and then drops the LaunchLog. It
     * recounts with countAll so localLogCount matches the table even if some deletes did not
     * remove a row.
     */
    private void clearLogDb() {
        try {
            LogEntityDao dao = DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5);
            if (null != launchLog) {
                for (LogEntity entity : launchLog.getLogs()) {
                    dao.delete(entity);
                }
                launchLog.release();
                launchLog = null;
            }
            localLogCount = dao.countAll();
            SWLog.d("clear log db success.");
        } catch (Exception e) {
            SWLog.tag("e").w(e, "clear LogEntityDao fail");
        }
    }

    @Override
    public void onError(int type, String message, int reqId) {
        SWLog.d("upload log failed with type = " + type + ", message = " + message);
        uploadFailedCount = uploadFailedCount + 1;
    }


    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Save and trim first, then gate the upload. There must be fewer than 3 recent
            // failures and today's uploads must be under the limit. ERROR entities upload on
            // any connected network; others need Wi-Fi and at least logLimitCount stored rows.
            case MSG_SAVE_LOG: {
                // obj is the LogEntity that log() attached to the message.
                LogEntity entity = (LogEntity) message.obj;
                saveLog(entity);
                // Trimming runs right after the insert, so the count checked by checkLogNum
                // already reflects any trim.
                deleteLogOverLimit();
                if (uploadFailedCount < 3) {
                    if (checkUploadTimes()) {
                        if (entity.getLogLevel() == Log.ERROR) {
                            if (isNetworkConnected()) {
                                uploadLogToServer();
                            }
                        } else if (isWifiNetwork() && checkLogNum()) {
                            uploadLogToServer();
                        }
                    }
                }
            }
            break;
            case MSG_CHECK_LOG_COUNT: {
                checkLocalLogCount();
                break;
            }
            case MSG_CHECK_CONFIG: {
                checkLogConfig();
                break;
            }
            case MSG_CHECK_UPLOAD_COUNT: {
                checkTodayUploadCount();
                break;
            }
            case MSG_CHECK_FAILED_COUNT: {
                checkUploadFailedCount();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * With the default 30, trimming starts at 300 stored rows. The method keeps the 30 rows the
     * query returns when ordered by _id, deletes the whole table, re-inserts those rows and sets
     * the count to 30. Only SQLException is caught here.
     */
    private void deleteLogOverLimit() {
        try {
            if (localLogCount >= logLimitCount * 10) {
                List<LogEntity> logOverList = DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5).query(false, null, new String[0], true, false, "_id", true, logLimitCount);
                DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5).deleteAll();
                DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5).insertAll(logOverList);
                localLogCount = logOverList.size();
            }
        } catch (SQLException e) {
            SWLog.tag("e").w(e, "deleteLogOverLimit fail");
        }
    }

    /**
     * Resyncs the in-memory count with the table, which saveLog and trimming otherwise track by
     * hand.
     */
    private void checkLocalLogCount() {
        try {
            localLogCount = DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5).countAll();
            if (null != handler) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_LOG_COUNT, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkLocalLogCount fail");
        }
    }

    /**
     * Reads one row of the config table into the three limits; if there is no row the current
     * values stay. A corrupt database gets repair("GC"). The re-post sits in its own try so the
     * loop continues even when the read fails.
     */
    private void checkLogConfig() {
        ConfigDao configDao = null;
        try {
            configDao = DaoManager.getDao(ConfigDao.class, DeviceInfo.getAppContext(), 5);
            List<Config> list = configDao.query(false, null, new String[0], true, false, "_id", true, 1);
            if (null != list && !list.isEmpty()) {
                Config config = list.get(0);
                logLevelLimit = config.logLevel;
                logLimitCount = config.logNumber;
                uploadLimit = config.logUploadNumber;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            SWLog.tag("e").w(e, "config db file error");
            if (null != configDao) {
                configDao.repair("GC");
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkLogConfig fail 1");
        }
        try {
            if (null != handler) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_CONFIG, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkLogConfig fail 2");
        }

    }

    private void checkTodayUploadCount() {
        try {
            // The default time of 1 ms is never today, so with no stored time the count starts at
            // 0.
            if (DeviceInfo.isToday(SpUtils.getInstance("swmaplesssdk").getLong("log_upload_time", 1))) {
                uploadCount = SpUtils.getInstance("swmaplesssdk").getInt("log_upload_count", 0);
            } else {
                uploadCount = 0;
            }

            if (null != handler) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_UPLOAD_COUNT, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkTodayUploadCount fail");
        }
    }

    /**
     * Clearing the counter every five minutes lets uploads resume after three failures.
     */
    private void checkUploadFailedCount() {
        try {
            uploadFailedCount = 0;
            if (null != handler) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_FAILED_COUNT, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkUploadFailedCount fail");
        }
    }

    /**
     * With the default limit 10, the tenth successful upload of the day blocks further uploads
     * until the date changes.
     */
    private boolean checkUploadTimes() {
        boolean result = false;
        try {
            SWLog.d("checkUploadTimes with mUploadCount = " + uploadCount + ", mLimitUploadNumber = " + uploadLimit);
            if (uploadCount < uploadLimit) {
                result = true;
            }
        } catch (Exception e) {
            result = true;
            SWLog.tag("e").w(e, "checkUploadTimes fail");
        }
        return result;
    }

    /**
     * Non-error entities upload only once at least logLimitCount rows are stored.
     */
    private boolean checkLogNum() {
        boolean result = false;
        SWLog.d("checkLogNum with mDdLogCount = " + localLogCount + ", mLogLimitCount = " + logLimitCount);
        try {
            result = localLogCount >= logLimitCount;
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkLogNum fail");
        }
        return result;
    }

    /**
     * Reads up to logLimitCount rows ordered by "t" as the batch. The old LaunchLog is dropped so
     * uploadLogs builds a fresh one holding only this batch.
     */
    private void uploadLogToServer() {
        try {
            List<LogEntity> uploadList = DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5).query(false, null, new String[0], true, false, "t", true, logLimitCount);
            if (null != launchLog) {
                launchLog = null;
            }
            uploadLogs(uploadList);
            uploadLog(launchLog);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "uploadLogToServer fail");
        }
    }

    /**
     * True only when the active network is connected and of type TYPE_WIFI.
     */
    private boolean isWifiNetwork() {
        boolean isWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) DeviceInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info) {
                if (info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                }
            }

        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkIsWifiNetwork fail");
        }
        return isWifi;
    }


    /**
     * Any connected active network counts, whatever its type.
     */
    private boolean isNetworkConnected() {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) DeviceInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info) {
                isConnected = info.isConnected();
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "checkIsWifiNetwork fail");
        }
        return isConnected;
    }

    /**
     * The count is raised in memory rather than re-queried; checkLocalLogCount corrects it every
     * five minutes.
     */
    private void saveLog(LogEntity entity) {
        try {
            DaoManager.getDao(LogEntityDao.class, DeviceInfo.getAppContext(), 5).save(entity);
            localLogCount++;
        } catch (Exception e) {
            SWLog.tag("e").w(e, "saveLog2Db fail");
        }
    }


    /**
     * Drops pending messages, stops the worker thread and clears the singleton. With handler null,
     * later log() calls fail inside their try block and the check methods stop re-posting.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (null != instance) {
            instance = null;
        }
    }
}
