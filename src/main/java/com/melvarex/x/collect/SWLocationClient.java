/*
 * Singleton client that starts and binds SWLocationService over AIDL, forwards the app's requests
 * to it, and delivers the service's answers to app listeners on the main thread. The app calls
 * initialization once, then getInstance().start(); onServiceConnected stores the binder proxy,
 * sets serviceStarted, and registers a callback stub for every listener, intercepter and
 * interpolater stored so far. The register methods always store the listener locally and also push
 * a stub at once when already connected, so registering before or after connecting both work.
 * Request methods check for their listener and the proxy, then return the service's acceptance
 * flag, with the real result arriving later through a stub that posts to a shared main-looper
 * Handler. A death recipient clears the proxy and calls start() again if the client was running,
 * and onServiceConnected then replays the stored registrations.
 */
package com.melvarex.x.collect;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvarex.location.collect.core.CollectConfig;
import com.melvarex.location.collect.util.DeviceInfo;
import com.melvarex.location.collect.util.LogUploader;
import com.melvarex.location.collect.util.ResponseParser;
import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.CollectResponseData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.DeleteResponseData;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.entities.QueryResponseData;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.collect.interpolaters.wifi.WifiInterpolater;
import com.melvarex.x.collect.service.ISWLocationService;
import com.melvarex.x.collect.service.ISWLocationServiceCollectCallback;
import com.melvarex.x.collect.service.ISWLocationServiceCycleCallback;
import com.melvarex.x.collect.service.ISWLocationServiceDeleteCallback;
import com.melvarex.x.collect.service.ISWLocationServicePassiveCallback;
import com.melvarex.x.collect.service.ISWLocationServiceQueryCallback;
import com.melvarex.x.collect.service.SWLocationService;
import com.melvarex.x.log.AndroidLogPrinter;
import com.melvarex.x.log.SWLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ServiceConnection so the singleton itself is the connection passed to bindService and
 * unbindService, keeping bind and unbind paired on the same object.
 */
public class SWLocationClient implements ServiceConnection {

  public static final String TAG = "SWLocationClient";

  /**
   * Volatile so the double-checked locking in initialization publishes a fully built instance to
   * other threads.
   */
  private static volatile SWLocationClient instance;
  private static WeakReference<Handler> mainHandlerRef;

  /**
   * Consulted on every onServiceConnected, including reconnects after a binder death, so it can
   * fire more than once per start().
   */
  private OnClientStartListener startListener;

  public void setOnClientStartListener(OnClientStartListener listener) {
    this.startListener = listener;
  }

  /**
   * Same as initialization(context, false): Android log output stays off.
   */
  @Keep
  public static void initialization(Context context) {
    initialization(context, false);
  }

  @Keep
  public static void initialization(Context context, boolean debugEnabled) {
    // Double-checked locking: only the first call builds the instance, so debugEnabled passed on
    // any later call is ignored.
    if (instance == null) {
      synchronized (SWLocationClient.class) {
        if (instance == null) {
          // Set before the constructor runs because the constructor reads
          // CollectConfig.debugEnabled to decide whether to add AndroidLogPrinter.
          CollectConfig.debugEnabled = debugEnabled;
          instance = new SWLocationClient(context);
        }
      }
    }
  }

  /**
   * Creates a Handler on the main looper wrapped in a weak reference; every caller calls get() at
   * once and keeps the Handler strongly in callbackHandler.
   */
  private static WeakReference<Handler> createMainHandlerRef() {
    return new WeakReference<>(new Handler(Looper.getMainLooper()));
  }

  @Keep
  public static SWLocationClient getInstance() {
    // Fails fast with a RuntimeException when initialization has not run yet.
    if (instance == null) {
      throw new RuntimeException("Have you ever call SWLocationClient#initialization first?");
    }
    return instance;
  }

  /**
   * Null until onServiceConnected, and set back to null by stop(), onServiceDisconnected and
   * binderDied; every method that calls the service checks it first.
   */
  @Nullable private ISWLocationService service;

  /**
   * Holds the application context, which the singleton can keep for the process lifetime; the
   * constructor casts it to Application to register lifecycle callbacks.
   */
  private final Context appContext;
  /**
   * Recomputed on each start() and only used for the log line there.
   */
  private boolean isMainProcess;
  /**
   * Runs when the service's process dies; it unlinks itself, drops the proxy, and restarts only if
   * the client was running. Resetting serviceStarted first matters because start() does nothing
   * while the flag is true.
   */
  private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
    @Override
    public void binderDied() {
      // 链接死亡
      SWLog.tag("e").w("ISWLocationService binder is died.");
      // A null proxy means stop() or onServiceDisconnected already cleared it, so there is nothing
      // to restart; after stop() this keeps a later death from rebinding.
      if (service == null) {
        return;
      }
      // 清除死亡绑定，让service指向为null
      service.asBinder().unlinkToDeath(deathRecipient, 0);
      service = null;
      if (serviceStarted.get()) {
        serviceStarted.set(false);
        // 重新启动service.
        start();
      }
    }
  };

  /**
   * True from a successful onServiceConnected until stop(), onServiceDisconnected or binderDied;
   * it gates start() and whether register calls push stubs right away.
   */
  private AtomicBoolean serviceStarted = new AtomicBoolean(false);

  private LocationListener locationListener;
  private CycleLocationListener cycleLocationListener;
  /**
   * Created on first need by submitCollectDataUI or by any callback stub and then shared by all of
   * them, so every listener callback runs on the main thread.
   */
  private Handler callbackHandler;

  @Nullable private WifiInterpolater wifiInterpolater;
  /**
   * Keyed by each intercepter's getName(), so adding a second intercepter with the same name
   * replaces the first.
   */
  @Nullable private Map<String, WifiIntercepter> wifiIntercepters;

  private CollectListener collectListener;
  private QueryListener queryListener;
    private DeleteListener deleteListener;

  /**
   * Private: built only through initialization. It hands the application context to DeviceInfo,
   * always adds LogUploader as a log printer, and adds Android log output only in debug mode.
   */
  private SWLocationClient(Context context) {
    appContext = context.getApplicationContext();
    DeviceInfo.setAppContext(appContext);

    if (CollectConfig.debugEnabled) {
      SWLog.addPrinter(new AndroidLogPrinter());
    }
    SWLog.addPrinter(LogUploader.getInstance());

    // register app-life cycle tracer.
    ((Application) appContext).registerActivityLifecycleCallbacks(new AppStartTracker());
    wifiIntercepters = DeviceInfo.newConcurrentMap(String.class, WifiIntercepter.class, 3);
  }

  @Keep
  public boolean isServiceStarted() {
    return serviceStarted.get();
  }

  @Keep
  public void start() {
    if (!isServiceStarted()) {
      // 进行service的启动和绑定操作
      try {
        Intent intent = new Intent(appContext, SWLocationService.class);
        appContext.startService(intent);
        appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);

        // Evaluated after the bind request; it only selects which log line is written.
        isMainProcess = ResponseParser.isMainProcess(appContext);
        if (isMainProcess) {
          SWLog.v("Main-Process initialization.");
        } else {
          SWLog.v("Sub-Process initialization.");
        }
      } catch (Exception e) {
        SWLog.tag("e").w(e, "startService fail");
      }
    }
  }

  @Keep
  public void stop() {
    // Cleared first, so any call made after stop() takes the "Service not ready yet" path even
    // while unbinding is in progress.
    // The binding is released whether or not it has connected yet; without one, unbindService
    // throws and nothing is stopped.
    service = null;
    try {
      appContext.unbindService(this);
      // Reached only if unbindService succeeded; if it throws, serviceStarted keeps its value and
      // stopService is not called.
      serviceStarted.set(false);
      appContext.stopService(new Intent(appContext, SWLocationService.class));
    } catch (Exception e) {
      SWLog.tag("e").w(e, "stopService fail");
    }
  }

  @Keep
  public void registerLocationListener(@NonNull LocationListener listener) {
    if (null == listener) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", LocationListener.class.getSimpleName()));
    }
    SWLog.v("registerPassive start");
    locationListener = listener;
    // When not yet connected, onServiceConnected registers the stub instead; each call made while
    // connected sends one more new stub to the service.
    if (serviceStarted.get() && service != null) {
      try {
        service.registerPassive(new PassiveCallbackStub());
        SWLog.v("registerPassive succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "registerLocationListener");
      }
    }
  }

  @Keep
  public void unregisterLocationListener() {
    if (service != null) {
      try {
        SWLog.v("unregisterPassive start");
        service.unRegisterPassive();
        SWLog.v("unregisterPassive succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "unregisterLocationListener fail");
      }
    }
    locationListener = null;
  }

  @Keep
  public void registerCycleLocationListener(@NonNull CycleLocationListener listener) {
    if (null == listener) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", CycleLocationListener.class.getSimpleName()));
    }

    SWLog.v("registerCycle start");
    cycleLocationListener = listener;
    if (serviceStarted.get() && service != null) {
      try {
        service.registerCycle(new CycleCallbackStub());
        SWLog.v("registerCycle succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "registerCycleLocationListener");
      }
    }
  }

  @Keep
  public void unregisterCycleLocationListener() {
    if (service != null) {
      try {
        SWLog.v("unregisterCycle start");
        service.unRegisterCycle();
        SWLog.v("unregisterCycle succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "unregisterCycleLocationListener");
      }
    }
    cycleLocationListener = null;
  }

  @Keep
  public void registerCollectListener(@NonNull CollectListener listener) {
    if (null == listener) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", CollectListener.class.getSimpleName()));
    }
    SWLog.v("registerCollect start");
    collectListener = listener;
    if (serviceStarted.get() && service != null) {
      try {
        service.registerCollect(new CollectCallbackStub());
        SWLog.v("registerCollect succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "failed with RemoteException");
      }
    }
  }

  @Keep
  public void registerQueryListener(@NonNull QueryListener listener) {
    if (null == listener) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", QueryListener.class.getSimpleName()));
    }
    SWLog.v("registerQuery start");
    queryListener = listener;
    if (serviceStarted.get() && service != null) {
      try {
        service.registerQuery(new QueryCallbackStub());
        SWLog.v("registerQuery succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "failed with RemoteException");
      }
    }
  }

  @Keep
  public void unregisterQueryListener() {
    if (service != null) {
      try {
        SWLog.v("unregisterCollect start");
        service.unregisterQuery();
        SWLog.v("unregisterCollect succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "failed with RemoteException");
      }
    }
    queryListener = null;
  }

  @Keep
  public void registerDeleteListener(@NonNull DeleteListener listener) {
    if (null == listener) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", DeleteListener.class.getSimpleName()));
    }
    SWLog.v("registerDelete start");
    deleteListener = listener;
    if (serviceStarted.get() && service != null) {
      try {
        service.registerDelete(new DeleteCallbackStub());
        SWLog.v("registerDelete succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "failed with RemoteException");
      }
    }
  }

  @Keep
  public void unregisterDeleteListener() {
    if (service != null) {
      try {
        SWLog.v("unregisterCollect start");
          service.unregisterDelete();
        SWLog.v("unregisterCollect succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "failed with RemoteException");
      }
    }
    deleteListener = null;
  }

  @Keep
  public void unregisterCollectListener() {
    if (service != null) {
      try {
        SWLog.v("unregisterCollect start");
        service.unregisterCollect();
        SWLog.v("unregisterCollect succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "failed with RemoteException");
      }
    }
    collectListener = null;
  }
    
  /**
   * 将一个wifiScan拦截器添加到当前AIDL服务
   */
  @Keep
  public void addWifiIntercepter(@NonNull WifiIntercepter intercepter) {
    // A null intercepter throws IllegalArgumentException despite the @NonNull annotation.
    if (null == intercepter) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", WifiIntercepter.class.getSimpleName()));
    }

    // The service always receives one WifiIntercepterStub, which fans out to every stored
    // intercepter. The intercepter is stored even before connecting, so onServiceConnected
    // registers the stub for it.
    try {
      SWLog.d("getIntercepterName start");
      // getName() can throw RemoteException; then the intercepter is not stored, yet the block
      // below still registers a stub with a connected service.
      wifiIntercepters.put(intercepter.getName(), intercepter);
      SWLog.d("getIntercepterName succ");
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "addWifiIntercepter fail 2");
    }
    // Each add while connected sends one more WifiIntercepterStub; each stub walks the whole map
    // when the service calls it.
    if (serviceStarted.get() && service != null) {
      try {
        SWLog.v("addWifiIntercepter start");
        service.registerWifiIntercepter(new WifiIntercepterStub());
        SWLog.v("addWifiIntercepter succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "addWifiIntercepter fail 1");
      }
    }
  }

  // 从AIDL服务中移除
  @Keep
  public void removeWifiIntercepter(@NonNull WifiIntercepter intercepter) {
    if (null == intercepter) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", WifiIntercepter.class.getSimpleName()));
    }

    // Removes by name. The service is unregistered only once the map is empty, so remaining
    // intercepters keep receiving scans: with two stored, removing one leaves size 1 and the stub
    // stays; removing the second leaves size 0 and unregisterWifiIntercepter is called.
    if (!wifiIntercepters.isEmpty()) {
      try {
        SWLog.d("getIntercepterName start");
        wifiIntercepters.remove(intercepter.getName());
        SWLog.d("getIntercepterName succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "removeWifiIntercepter fail 1");
      }
    }

    // Also runs when the map was already empty on entry, so removing from an empty client still
    // tells a connected service to drop its intercepter.
    if (wifiIntercepters.isEmpty() && service != null) {
      try {
        SWLog.v("removeWifiIntercepter start");
        service.unregisterWifiIntercepter();
        SWLog.v("removeWifiIntercepter succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "removeWifiIntercepter fail 2");
      }
    }
  }

  // 移除AIDL服务中所有注册的拦截器
  @Keep
  public void clearIntercepters() {
    // Only the service side is cleared; the local map keeps its entries, so the next
    // onServiceConnected registers a WifiIntercepterStub again if any remain.
    if (service != null) {
      try {
        SWLog.v("clearIntercepters start");
        service.clearIntercepters();
        SWLog.v("clearIntercepters succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "clearIntercepters fail");
      }
    }
  }

  // 给AIDL服务添加WiFi插值器
  @Keep
  public void registerWifiInterpolater(@NonNull WifiInterpolater listener) {
    if (null == listener) {
      throw new IllegalArgumentException(String.format("请传入非空的 %s !", WifiInterpolater.class.getSimpleName()));
    }
    // Stored so onServiceConnected can register it later. While connected, the interpolater object
    // itself is sent to the service; on a later connect a WifiInterpolaterStub that forwards to
    // this field is sent instead.
    wifiInterpolater = listener;
    if (serviceStarted.get() && service != null) {
      try {
        SWLog.v("registerinterpolater start");
        service.registerWifiInterpolater(listener);
        SWLog.v("registerinterpolater succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "registerWifiInterpolater fail");
      }
    }
  }

  // 移除插值器
  @Keep
  public void unregisterWifiInterpolater() {
    // The service is told only with a proxy present; the field is cleared in every case, so no
    // interpolater is replayed on the next connect.
    if (service != null) {
      try {
        SWLog.v("unregisterinterpolater start");
        service.unregisterWifiInterpolater();
        SWLog.v("unregisterinterpolater succ");
      } catch (RemoteException e) {
        SWLog.tag("e").w(e, "unregisterWifiInterpolater fail");
      }
    }
    wifiInterpolater = null;
  }

  /**
   * True only when the passive and cycle listeners and the interpolater are all null and the
   * intercepter map is null or empty; the collect, query and delete listeners are not considered.
   */
  private boolean hasNoListeners() {
    return cycleLocationListener == null && locationListener == null &&
            wifiInterpolater == null && (wifiIntercepters == null || wifiIntercepters.isEmpty());
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // asInterface gives null for a null binder, which takes the notifyStartFail branch below.
    service = ISWLocationService.Stub.asInterface(binder);
    if (service != null) {
      // The flag is set and the start listener told before the registrations below, so code in
      // onStartSuccess already sees isServiceStarted() as true.
      serviceStarted.set(true);
      SWLog.v("Service start success.");
      notifyStartSuccess();
      try {
        // A failed link is only logged; the connection is still used, but no death notice will
        // then trigger a restart.
        service.asBinder().linkToDeath(deathRecipient, 0);
      } catch (Throwable e) {
        SWLog.tag("e").w(e, "registerCollectSignal fail");
      }

      // Each stored item is replayed in its own try block catching Throwable, so one failed
      // registration does not stop the rest.
      if (locationListener != null) {
        try {
          service.registerPassive(new PassiveCallbackStub());
          SWLog.v("registerPassive succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "onServiceConnected fail 1");
        }
      }
      if (cycleLocationListener != null) {
        try {
          service.registerCycle(new CycleCallbackStub());
          SWLog.v("registerCycle succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "onServiceConnected fail 2");
        }
      }
      if (collectListener != null) {
        try {
          service.registerCollect(new CollectCallbackStub());
          SWLog.v("registerCollect succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "onServiceConnected fail 5");
        }
      }
      // One stub stands for the whole map, however many intercepters it holds.
      if (wifiIntercepters.size() > 0) {
        try {
          SWLog.v("addWifiIntercepter start");
          service.registerWifiIntercepter(new WifiIntercepterStub());
          SWLog.v("addWifiIntercepter succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "onServiceConnected fail 3");
        }
      }
      if (wifiInterpolater != null) {
        try {
          SWLog.v("interpolater start");
          service.registerWifiInterpolater(new WifiInterpolaterStub());
          SWLog.v("interpolater succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "onServiceConnected fail 4");
        }
      }
      if (deleteListener != null){
        try {
          SWLog.v("registerDelete start");
          service.registerDelete(new DeleteCallbackStub());
          SWLog.v("registerDelete succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "failed with RemoteException");
        }
      }
      if (queryListener != null){
        try {
          SWLog.v("registerQuery start");
          service.registerQuery(new QueryCallbackStub());
          SWLog.v("registerQuery succ");
        } catch (Throwable e) {
          SWLog.tag("e").w(e, "failed with RemoteException");
        }
      }
    } else {
      notifyStartFail();
    }
  }

  /**
   * onStartSuccess fires when onServiceConnected gets a proxy and onStartFail when it gets none;
   * both run on the thread that delivers ServiceConnection callbacks, the main thread.
   */
  public interface OnClientStartListener {

    void onStartSuccess();

    void onStartFail();
  }

  private void notifyStartSuccess() {
    if (startListener != null) {
      startListener.onStartSuccess();
    }
  }

  private void notifyStartFail() {
    if (startListener != null) {
      startListener.onStartFail();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    service = null;
    serviceStarted.set(false);
  }

  /**
   * Kept for older callers; both deprecated overloads end in sceneRecognizeUI.
   */
  @Deprecated
  @Keep
  public synchronized boolean requestLocationData() {
    return requestLocationData(null);
  }

  @Deprecated
  @Keep
  public synchronized boolean requestLocationData(String cellXML) {
    return sceneRecognizeUI(cellXML);
  }

  @Keep
  public synchronized boolean sceneRecognizeUI() {
    return sceneRecognizeUI(null);
  }

  @Keep
  public synchronized boolean sceneRecognizeUI(String cellXML) {
    if (locationListener == null) {
      SWLog.v("Need to register relevant listener first.");
      return false;
    }
    if (service == null) {
      SWLog.v("Service not ready yet");
      return false;
    }
    boolean accepted = false;
    byte[] cellData = null;
    try {
      // A null cellXML sends a null array to the service; otherwise the text goes as UTF-8 bytes,
      // for example "ab" becomes the two bytes 0x61 0x62.
      if (cellXML != null) {
        cellData = cellXML.getBytes("UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      SWLog.tag("e").w(e, "sceneRecognize fail 1");
    }
    try {
      // A RemoteException leaves accepted at false, so callers cannot tell a refused call from a
      // failed binder transaction.
      accepted = service.passiveCall(cellData);
      SWLog.d("Binder Passive call %s", accepted);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "sceneRecognize fail 2");
    }
    return accepted;
  }

  @Keep
  public void setExtendParameterCycle(String extra) {
    if (service == null) {
      SWLog.v("Service not ready yet");
      return;
    }
    try {
      service.setExtendParameterCycle(extra);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "setExtCycle fail");
    }
  }

  @Keep
  public void setPassThroughCycle(String extra) {
    if (service == null) {
      SWLog.v("Service not ready yet");
      return;
    }
    try {
      service.setPassThroughCycle(extra);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "setPassThroughCycle fail");
    }
  }

  @Keep
  public void setPassThroughPassive(String extra) {
    if (service == null) {
      SWLog.v("Service not ready yet");
      return;
    }
    try {
      service.setPassThroughPassive(extra);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "setPassThroughPassive fail");
    }
  }

  @Keep
  public void setPoiGroupId(String poiGroupId) {
    if (service == null) {
      SWLog.v("Service not ready yet");
      return;
    }
    try {
      service.setPoiGroupId(poiGroupId);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "setPoiGroupId fail");
    }
  }

  @Keep
  public synchronized boolean submitCollectDataUI(CollectData data) {
    // data must be non-null; a null or empty name returns false before the listener or connection
    // is even checked.
    if (TextUtils.isEmpty(data.getName())) return false;
    if (collectListener == null) {
      SWLog.v("Need to register relevant listener first.");
      return false;
    }
    if (service == null) {
      SWLog.v("Service not ready yet");
      return false;
    }
    // Creating the Handler here, before the binder call, means the collect callbacks normally find
    // it ready.
    if (callbackHandler == null) {
        //noinspection ConstantConditions
        callbackHandler = SWLocationClient.createMainHandlerRef().get();
    }
    boolean accepted = false;
    try {
      accepted = service.submitCollectData(data);
      SWLog.d("Binder Collect call %s", accepted);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "Binder Collect call %s", accepted);
    }
    return accepted;
  }

  @Keep
  public boolean queryCollectDataUI(QueryData data) {
    if (queryListener == null) {
      SWLog.v("Need to register relevant listener first.");
      return false;
    }
    if (service == null) {
      SWLog.v("Service not ready yet");
      return false;
    }
    boolean accepted = false;
    try {
      accepted = service.queryCollectData(data);
      SWLog.d("Binder Collect call %s", accepted);
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "Binder Collect call %s", accepted);
    }
    return accepted;
  }

  @Keep
  public synchronized boolean deleteCollectDataUI(DeleteData data) {
      if (deleteListener == null) {
          SWLog.v("Need to register relevant listener first.");
          return false;
      }
      if (service == null) {
          SWLog.v("Service not ready yet");
          return false;
      }
      boolean accepted = false;
      try {
          accepted = service.deleteCollectData(data);
          SWLog.d("Binder Collect call %s", accepted);
      } catch (RemoteException e) {
          SWLog.tag("e").w(e, "Binder Collect call %s", accepted);
      }
      return accepted;
  }

  @Keep
  public boolean startCycleSceneRecognizeUI() {
    if (cycleLocationListener == null) {
      SWLog.v("Need to register relevant listener first.");
      return false;
    }
    if (service == null) {
      SWLog.v("Service not ready yet");
      return false;
    }
    boolean accepted = false;
    try {
      accepted = service.startCycleSceneRecognize();
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "startCycleSceneRecognizeUI");
    }
    return accepted;
  }

  @Keep
  public boolean stopCycleSceneRecognizeUI() {
    if (cycleLocationListener == null) {
      SWLog.v("Need to register relevant listener first.");
      return false;
    }
    if (service == null) {
      SWLog.v("Service not ready yet");
      return false;
    }
    boolean accepted = false;
    try {
      accepted = service.stopCycleSceneRecognize();
    } catch (RemoteException e) {
      SWLog.tag("e").w(e, "stopCycleSceneRecognizeUI");
    }
    return accepted;
  }

  /**
   * Its methods are called by the service on a binder thread. The listener is checked before
   * posting to skip needless work and again inside the runnable, because it may be unregistered
   * between post and run.
   */
  private class DeleteCallbackStub extends ISWLocationServiceDeleteCallback.Stub {
      @Override
      public void callbackDeleteSuccess(final int retCode,
                                        final String msg,
                                        final DeleteResponseData data) throws RemoteException {
          if (deleteListener != null) {
              if (callbackHandler == null) {
                  //noinspection ConstantConditions
                  callbackHandler = SWLocationClient.createMainHandlerRef().get();
              }
              callbackHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      if (deleteListener != null) {
                          deleteListener.onDeleteSuccess(retCode, msg, data);
                      }
                  }
              });
          }
      }

      @Override
      public void callbackDeleteFail(final int retCode,
                                     final String msg) throws RemoteException {
          if (deleteListener != null) {
              if (callbackHandler == null) {
                  //noinspection ConstantConditions
                  callbackHandler = SWLocationClient.createMainHandlerRef().get();
              }
              callbackHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      if (deleteListener != null) {
                          deleteListener.onDeleteError(retCode, msg);
                      }
                  }
              });
          }

      }
  }

  /**
   * Follows the same binder-thread to main-thread handoff as DeleteCallbackStub, with the double
   * null check of queryListener.
   */
  private class QueryCallbackStub extends ISWLocationServiceQueryCallback.Stub {

    @Override
    public void callbackQuerySuccess(final int retCode,
                                   final String msg,
                                   final QueryResponseData data) throws RemoteException {
      if (queryListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef().get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(queryListener != null){
              queryListener.onQuerySuccess(retCode, msg, data);
            }
          }
        });
      }
    }

    @Override
    public void callbackQueryFail(final int retCode,
                                final String msg) throws RemoteException {
      if (queryListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef().get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(queryListener != null){
              queryListener.onQueryError(retCode, msg);
            }
          }
        });
      }

    }
  }

  /**
   * Delivers collect outcomes on the main thread; both methods drop the result when
   * collectListener is null at either check.
   */
  private class CollectCallbackStub extends ISWLocationServiceCollectCallback.Stub {

    @Override
    public void callbackCollectSuccess(final int retCode,
                                       final String msg,
                                       final CollectResponseData data) throws RemoteException {
      if (collectListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef().get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(collectListener != null){
              collectListener.onCollectSuccess(retCode, msg, data);
            }
          }
        });
      }
    }

    @Override
    public void callbackCollectFail(final int retCode,
                                    final String msg) throws RemoteException {
      if (collectListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef().get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(collectListener != null){
              collectListener.onCollectError(retCode, msg);
            }
          }
        });
      }

    }
  }

  /**
   * Posts passive results to the main thread; the debug log line is written even when no listener
   * is registered.
   */
  private class PassiveCallbackStub extends ISWLocationServicePassiveCallback.Stub {

    @Override
    public void callbackPassiveSuccess(final int retCode,
                                       final String msg,
                                       final LocationData data) throws RemoteException {
      SWLog.d("Passive callbackSuccess retCode:%s msg:%s isPassiveCall:%s LocationData:%s", retCode, msg, true, data);
      if (locationListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef()
              .get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(locationListener != null){
              locationListener.onLocationSuccess(retCode, msg, data);
            }
          }
        });
      }
    }

    @Override
    public void callbackPassiveFail(final int retCode,
                                    final String msg) throws RemoteException {
      SWLog.d("Passive callbackFail failType:%s failMsg:%s", retCode, msg);
      if (locationListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef()
              .get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(locationListener != null){
              locationListener.onError(retCode, msg);
            }
          }
        });
      }
    }
  }

  /**
   * Delivers periodic results; a result arriving after unregisterCycleLocationListener is logged
   * and then dropped.
   */
  private class CycleCallbackStub extends ISWLocationServiceCycleCallback.Stub {

    @Override
    public void callbackCycleSuccess(final int retCode, 
                                     final String msg,
                                     final LocationData data) throws RemoteException {
      SWLog.d("Cycle callbackSuccess retCode:%s msg:%s LocationData:%s", retCode, msg, data);
      if (cycleLocationListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef().get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(cycleLocationListener != null){
              cycleLocationListener.onCycleLocationSuccess(retCode, msg, data);
            }
          }
        });
      }
    }

    @Override
    public void callbackCycleFail(final int retCode, final String msg) throws RemoteException {
      SWLog.d("Cycle callbackFail failType:%s failMsg:%s", retCode, msg);
      if (cycleLocationListener != null) {
        if (callbackHandler == null) {
          //noinspection ConstantConditions
          callbackHandler = SWLocationClient.createMainHandlerRef().get();
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if(cycleLocationListener != null){
              cycleLocationListener.onCycleError(retCode, msg);
            }
          }
        });
      }

    }
  }

  /**
   * Called by the service on a binder thread; it calls the stored interpolater synchronously and
   * returns its list unchanged.
   */
  class WifiInterpolaterStub extends WifiInterpolater.Stub {

    @Override
    public List<WifiItem2> interpolate() throws RemoteException {
      return wifiInterpolater.interpolate();
    }
  }

  /**
   * The single intercepter the service sees; it stands for every entry in wifiIntercepters.
   */
  class WifiIntercepterStub extends WifiIntercepter.Stub {

    @Override
    public String getName() throws RemoteException {
      // Always returns this class's simple name, so the service sees the same name no matter which
      // intercepters are stored.
      return WifiIntercepterStub.class.getSimpleName();
    }

    @Override
    public void intercept(List<WifiItem2> list) throws RemoteException {
      // Reads the shared map at call time, so intercepters added or removed after registration are
      // included or skipped without registering again.
      interceptAll(list, wifiIntercepters);
    }

    // 遍历所有拦截器
    private void interceptAll(List<WifiItem2> data, @Nullable Map<String, WifiIntercepter> originIntercepters) {
      // Both branches walk the map's entries and call each stored intercepter in turn with the
      // same list; a RemoteException from one is logged and the next still runs.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        for (Map.Entry<String, WifiIntercepter> entry : originIntercepters.entrySet()) {
          String key = entry.getKey();
          WifiIntercepter intercepter = entry.getValue();
          try {
            SWLog.v("intercept start");
            intercepter.intercept(data);
            SWLog.v("intercept succ");
          } catch (RemoteException e) {
            SWLog.tag("e").w(e, "handleIntercept fail 1");
          }
        }
      }else{
        for (Map.Entry<String, WifiIntercepter> entry : originIntercepters.entrySet()) {
          WifiIntercepter intercepter = entry.getValue();
          try {
            SWLog.v("intercept start");
            intercepter.intercept(data);
            SWLog.v("intercept succ");
          } catch (RemoteException e) {
            SWLog.tag("e").w(e, "handleIntercept fail 2");
          }
        }
      }
    }
  }
}
