/*
 * Watches connectivity changes and screen on/off through one dynamically registered broadcast
 * receiver, and forwards each event to optional callbacks set up with the Builder. The constructor
 * adds to the intent filter only the actions that have a callback, startListening registers the
 * receiver on the caller's Handler, and stopListening unregisters it. The started flag is shared
 * between these synchronized methods and the receiver, so broadcasts that arrive after stopping
 * are dropped. Reading network info goes through a permission check, and a missing
 * ACCESS_NETWORK_STATE permission is sent to the Dispatcher instead.
 */
package com.melvarex.network.trigger;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;

import com.melvarex.permission2.Dispatcher;
import com.melvarex.permission2.PermissionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听手机状态的触发器，目前只监听网络状态和屏幕亮灭
 */
public class NetworkStateTrigger {

  public static final String TAG = "PHONESTATETRIGGER_1";

  private final Context context;

  private final ConnectivityManager connectivityManager;

  private StateReceiver receiver;
  private IntentFilter filter;
  /**
   * Written inside synchronized methods but read without a lock in StateReceiver.onReceive, which
   * is why it is atomic.
   */
  private AtomicBoolean started = new AtomicBoolean(false);

  private ResultCallback<NetworkInfo> networkCallback;
  private ResultCallback<Boolean> screenCallback;

  private Dispatcher permissionCallback;

  private NetworkStateTrigger(
      Context context,
      Dispatcher permissionCallback,
      ResultCallback<NetworkInfo> networkResultCallback,
      ResultCallback<Boolean> screenCallback) {

    this.context = context;
    connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    this.permissionCallback = permissionCallback;

    // The filter is built once here and reused by every startListening call. If neither callback
    // was given it has no actions, so the registered receiver never fires.
    filter = new IntentFilter();
    this.networkCallback = networkResultCallback;
    if (networkResultCallback != null) {
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    this.screenCallback = screenCallback;
    if (screenCallback != null) {
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
    }
  }

  /**
   * 获取当前活跃网络信息
   */
  public synchronized NetworkInfo getNetworkInfo() {
    // getActiveNetworkInfo 需要权限 ACCESS_NETWORK_STATE

    NetworkInfo activeNetInfo = null;
    // Without the permission the method returns null, so a null result can mean either that no
    // network is active or that the permission is missing.
    if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      activeNetInfo = connectivityManager.getActiveNetworkInfo();
    } else {
      if (permissionCallback != null) {
        permissionCallback.dispatch(Manifest.permission.ACCESS_NETWORK_STATE, TAG,
            "Need Manifest.permission.ACCESS_NETWORK_STATE");
      }
    }
    return activeNetInfo;
  }

  /**
   * 获取当前电池状态
   */
  public synchronized BatteryStatus getBatteryStatus() {
    // 判断手机是否正在充电
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Passing a null receiver registers nothing and just returns the current sticky battery
    // broadcast.
    Intent intent = context.registerReceiver(null, filter);
    // -1 is the fallback when an extra is absent, and it matches no status or plug constant, so
    // everything reads false.
    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    // A full battery counts as charging; for example, a status of BATTERY_STATUS_FULL gives
    // isCharging true even when the battery is not taking charge.
    boolean isCharging =
        status == BatteryManager.BATTERY_STATUS_CHARGING
            || status == BatteryManager.BATTERY_STATUS_FULL;

    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

    // Any plug source other than USB or AC, such as wireless, leaves both flags false while
    // charging can still be true.
    boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
    boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

    return new BatteryStatus(isCharging, usbCharge, acCharge);
  }

  /**
   * 开始监听
   */
  public synchronized void startListening(final Handler handler) {
    // Repeated calls while already started do nothing, so the receiver is never registered twice.
    if (!started.get()) {
      started.set(true);
      if (receiver == null) {
        receiver = new StateReceiver();
      }

      // onReceive runs on the given Handler's thread; a null handler makes Android deliver on the
      // main thread.
      context.registerReceiver(receiver, filter, null, handler);
    }
  }

  /**
   * 停止监听
   */
  public synchronized void stopListening() {

    if (started.get()) {
      started.set(false);
      if (receiver != null) {
        context.unregisterReceiver(receiver);
        // Cleared so the next startListening creates a fresh receiver.
        receiver = null;
      }
    }
  }

  /**
   * Queries the active network again on each broadcast instead of reading the intent's extras, and
   * checks the permission every time.
   */
  private void notifyNetworkChanged() {

    // getActiveNetworkInfo 需要权限 ACCESS_NETWORK_STATE
    if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
      if (networkCallback != null) {
        networkCallback.onResult(activeNetInfo);
      }
    } else {
      if (permissionCallback != null) {
        permissionCallback.dispatch(Manifest.permission.ACCESS_NETWORK_STATE, TAG,
            "Need Manifest.permission.ACCESS_NETWORK_STATE");
      }
    }
  }

  private void dispatchScreenState(boolean isScreenOn) {
    if (screenCallback != null) {
      screenCallback.onResult(isScreenOn);
    }
  }

  /**
   * Only the Context is required; any callback left unset stays null and its events are neither
   * subscribed to nor delivered.
   */
  public static class Builder {
    private Context context;
    private Dispatcher permissionCallback;
    private ResultCallback<NetworkInfo> networkCallback;
    private ResultCallback<Boolean> screenCallback;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder withPermissionCallback(Dispatcher permissionCallback) {
      this.permissionCallback = permissionCallback;

      return this;
    }

    public Builder withNetworkCallback(ResultCallback<NetworkInfo> networkCallback) {
      this.networkCallback = networkCallback;

      return this;
    }

    public Builder withScreenCallback(ResultCallback<Boolean> screenStateCallback) {
      this.screenCallback = screenStateCallback;

      return this;
    }

    public NetworkStateTrigger build() {
      return new NetworkStateTrigger(context, permissionCallback, networkCallback, screenCallback);
    }
  }

  private class StateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Drops broadcasts that were already queued when stopListening ran.
      if (!started.get()) {
        return;
      }
      String action = intent.getAction();

      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        notifyNetworkChanged();
      } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
        dispatchScreenState(true);
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        dispatchScreenState(false);
      }
    }
  }

  /**
   * Plain value snapshot from getBatteryStatus with public mutable fields; it does not change
   * after the battery state changes.
   */
  public static class BatteryStatus {
    public boolean charging = false;
    public boolean usbPlugged = false;
    public boolean acPlugged = false;

    public BatteryStatus(boolean charging, boolean usbPlugged, boolean acPlugged) {
      this.charging = charging;
      this.usbPlugged = usbPlugged;
      this.acPlugged = acPlugged;
    }
  }
}
