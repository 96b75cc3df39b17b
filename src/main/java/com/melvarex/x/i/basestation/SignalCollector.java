/*
 * Reads the signal strength of the current cell and hands a CellResultCallback a list that holds
 * at most one BaseStationInfo. From API 27 up, collectCells calls TelephonyManager's
 * getSignalStrength through reflection and answers at once. It fills the record from the typed
 * CellSignalStrength at 29 and up, or by scanning SignalStrength fields at 27 and 28. At 26 and
 * below it registers a PhoneStateListener and answers later, either from the first reading or with
 * an empty list after one second. The shared collecting flag decides which of those two answers
 * wins.
 */
package com.melvarex.x.i.basestation;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.log.SWLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 采集当前基站的信号强度
 */
class SignalCollector {

    /**
     * Handler() binds to the Looper of the thread that makes the singleton, which is the thread of
     * the first getInstance call, so that thread needs a Looper. The timeout is posted and removed
     * through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Set while a listener request waits. The listener and the timeout each test it and clear it,
     * so only the first of them answers. Every request shares it because there is one instance.
     */
    private AtomicBoolean collecting;

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and JVM
     * class initialisation creates it once.
     */
    static SignalCollector getInstance() {
        return Holder.INSTANCE;
    }

    private SignalCollector() {
        collecting = new AtomicBoolean(false);
    }

    private static class Holder {
        private static SignalCollector INSTANCE = new SignalCollector();
    }

    /**
     * The 1000 ms delay is the whole waiting window of the listener path.
     */
    private void scheduleDelayed(Runnable runnable) {
        handler.postDelayed(runnable, 1000);
    }

    /**
     * A null callback returns without reading anything. synchronized covers only the setup,
     * because on the listener path the answer arrives after this method has returned.
     */
    synchronized void collectCells(final TelephonyManager telephonyManager, final CellResultCallback callback) {
        if (null == callback) {
            return;
        }

        try {
            final ArrayList<BaseStationInfo> displayRecords = new ArrayList<>();
            // One record per call; the listener path captures it and fills it only when a reading
            // arrives.
            BaseStationInfo baseStationInfo = new BaseStationInfo();
            int sdkVersion = Build.VERSION.SDK_INT;
            // Example: SDK 28 and SDK 30 both take this branch, with field scan and typed
            // strengths respectively, while SDK 26 registers a listener.
            if (sdkVersion > 26) {
                // Android 8.1及以上，通过反射获取信号强度
                Method getSignalStrength = telephonyManager.getClass().getDeclaredMethod("getSignalStrength");

                // getDeclaredMethod also finds non-public methods; setAccessible allows them to be
                // invoked.
                getSignalStrength.setAccessible(true);
                SignalStrength signalStrength = (SignalStrength) getSignalStrength.invoke(telephonyManager);

                // With no reading available, the caller gets an empty list rather than a record
                // with no values.
                if (null == signalStrength) {
                    callback.onCellsReady(displayRecords);
                    return;
                }

                // API 29 and up use the typed cell strengths, and only the first entry. Levels 27
                // and 28 scan the private fields of SignalStrength instead.
                if (sdkVersion >= 29) {
                    List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
                    // An empty list still leads to one unfilled record being reported below.
                    if (strengths.size() > 0) {
                        fillFromCellStrength(baseStationInfo, strengths.iterator().next());
                    }
                } else {
                    fillFromSignalStrength(baseStationInfo, signalStrength);
                }

                displayRecords.add(baseStationInfo);
                callback.onCellsReady(displayRecords);
            } else {
                // 监听信号强度变化，超时未回调则返回空结果
                collecting.set(true);
                // Set below; the timeout unregisters it so it cannot answer a later request.
                final PhoneStateListener[] listener = new PhoneStateListener[1];

                final Runnable timeout = new Runnable() {
                    @Override
                    public void run() {
                        // The listener is unregistered whether or not the flag is set. The empty
                        // list goes out only if no reading cleared the flag within the second.
                        telephonyManager.listen(listener[0], PhoneStateListener.LISTEN_NONE);
                        if (collecting.get()) {
                            collecting.set(false);
                            callback.onCellsReady(new ArrayList<BaseStationInfo>());
                        }
                    }
                };

                // Posted before the listener is registered, so even an immediate reading can
                // cancel it.
                scheduleDelayed(timeout);
                // PhoneStateListener has a hidden field named callback that hides the parameter.
                final CellResultCallback cellCallback = callback;
                listener[0] = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);

                        // Readings that arrive after the request was already answered are ignored.
                        if (!collecting.get()) {
                            return;
                        }

                        // Cancelling the timeout, clearing the flag and unregistering make this
                        // reading the only answer. Without them the timeout would send a second,
                        // empty list.
                        handler.removeCallbacks(timeout);
                        collecting.set(false);
                        telephonyManager.listen(this, LISTEN_NONE);

                        fillFromSignalStrength(baseStationInfo, signalStrength);

                        // A new list is built because this runs after collectCells has returned.
                        ArrayList<BaseStationInfo> displayRecords = new ArrayList<>();
                        displayRecords.add(baseStationInfo);
                        cellCallback.onCellsReady(displayRecords);
                    }
                };
                telephonyManager.listen(listener[0], PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

        } catch (Exception e) {
            // Any failure, such as a missing method or a failed invoke, is logged and reported as
            // an empty list.
            SWLog.tag("e").w(e, "getBaseStation fail");
            callback.onCellsReady(new ArrayList<BaseStationInfo>());
        }
    }

    /**
     * Copies metrics by concrete type. LTE fills cqi, rsrp, rsrq, rssnr, rssi and level. GSM and
     * WCDMA fill dBm and level. CDMA fills its CDMA and EVDO values, and NR fills its CSI and SS
     * values, plus level. A null or any other type leaves the record unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void fillFromCellStrength(BaseStationInfo baseStationInfo, CellSignalStrength cellSignalStrength) {
        if (null == cellSignalStrength) {
            return;
        }
        if (cellSignalStrength instanceof CellSignalStrengthLte) {
            CellSignalStrengthLte lte = (CellSignalStrengthLte) cellSignalStrength;
            baseStationInfo.setCqi(lte.getCqi());
            baseStationInfo.setRsrp(lte.getRsrp());
            baseStationInfo.setRsrq(lte.getRsrq());
            baseStationInfo.setRssnr(lte.getRssnr());
            baseStationInfo.setLevel(lte.getLevel());
            baseStationInfo.setRssi(lte.getRssi());
        } else if (cellSignalStrength instanceof CellSignalStrengthGsm) {
            CellSignalStrengthGsm gsm = (CellSignalStrengthGsm) cellSignalStrength;
            baseStationInfo.setDbm(gsm.getDbm());
            baseStationInfo.setLevel(gsm.getLevel());
        } else if (cellSignalStrength instanceof CellSignalStrengthWcdma) {
            CellSignalStrengthWcdma wcdma = (CellSignalStrengthWcdma) cellSignalStrength;
            baseStationInfo.setDbm(wcdma.getDbm());
            baseStationInfo.setLevel(wcdma.getLevel());
        } else if (cellSignalStrength instanceof CellSignalStrengthCdma) {
            CellSignalStrengthCdma cdma = (CellSignalStrengthCdma) cellSignalStrength;
            baseStationInfo.setCdmaDbm(cdma.getCdmaDbm());
            baseStationInfo.setCdmaEcio(cdma.getCdmaEcio());
            baseStationInfo.setEvdoDbm(cdma.getEvdoDbm());
            baseStationInfo.setEvdoEcio(cdma.getEvdoEcio());
            baseStationInfo.setEvdoSnr(cdma.getEvdoSnr());
            baseStationInfo.setLevel(cdma.getLevel());
        } else if (cellSignalStrength instanceof CellSignalStrengthNr) {
            CellSignalStrengthNr nr = (CellSignalStrengthNr) cellSignalStrength;
            baseStationInfo.setCsiRsrp(nr.getCsiRsrp());
            baseStationInfo.setCsiRsrq(nr.getCsiRsrq());
            baseStationInfo.setCsiSinr(nr.getCsiSinr());
            baseStationInfo.setSsRsrp(nr.getSsRsrp());
            baseStationInfo.setSsRsrq(nr.getSsRsrq());
            baseStationInfo.setSsSinr(nr.getSsSinr());
            baseStationInfo.setLevel(nr.getLevel());
        }
    }

    /**
     * Looks up a public getRscp by name. A null input or any reflection failure yields
     * Integer.MAX_VALUE, the value the field scan treats as an absent rscp.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static int readRscp(CellSignalStrengthWcdma wcdma) {
        if (null == wcdma) {
            return Integer.MAX_VALUE;
        }

        int rscp = Integer.MAX_VALUE;
        try {
            Method getRscp = wcdma.getClass().getMethod("getRscp");
            rscp = (int) getRscp.invoke(wcdma);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return rscp;
    }

    /**
     * Reads every field declared by the runtime class itself, not its superclasses, and matches
     * names case-insensitively. Only Number values count, and each metric is stored only when it
     * is not one of its own rejected values. An exception stops the scan, keeps what was set and
     * is logged.
     */
    private void fillFromSignalStrength(BaseStationInfo baseStationInfo, SignalStrength signalStrength) {
        try {
            for (Field field : signalStrength.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                String fieldName = field.getName();
                Object fieldValue = field.get(signalStrength);

                if (fieldValue instanceof Number) {
                    Number num = (Number) fieldValue;

                    if (fieldName.equalsIgnoreCase("mltesignalstrength")) {
                        int signalStrengthValue = num.intValue();
                        // Example: a value of 99 is skipped, while 25 is stored.
                        if (signalStrengthValue != 99 && signalStrengthValue != -1 && signalStrengthValue != Integer.MAX_VALUE) {
                            baseStationInfo.setSignalStrength(signalStrengthValue);
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mltersrp")) {
                        int rsrpValue = num.intValue();
                        // Zero counts as absent here, as does Integer.MAX_VALUE.
                        if (rsrpValue != Integer.MAX_VALUE && rsrpValue != 0) {
                            baseStationInfo.setRsrp(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mltersrq")) {
                        int rsrqValue = num.intValue();
                        if (rsrqValue != Integer.MAX_VALUE && rsrqValue != 0) {
                            baseStationInfo.setRsrq(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mlterssnr")) {
                        if (num.intValue() != Integer.MAX_VALUE) {
                            baseStationInfo.setRssnr(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mltecqi")) {
                        int cqiValue = num.intValue();
                        if (cqiValue != Integer.MAX_VALUE && cqiValue != -1) {
                            baseStationInfo.setCqi(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mgsmsignalstrength")) {
                        Integer best = baseStationInfo.getSignalStrength();
                        int value = num.intValue();
                        // The GSM value is stored only if nothing is set yet, and a valid LTE
                        // value overwrites it, so LTE wins in any field order. Example: GSM 12
                        // then LTE 25 gives 25; LTE 99 then GSM 12 gives 12.
                        if (best == null && value != 99 && value != -1 && value != Integer.MAX_VALUE) {
                            baseStationInfo.setSignalStrength(value);
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mgsmbiterrorrate")) {
                        int value = num.intValue();
                        if (value != 99 && value != -1 && value != Integer.MAX_VALUE) {
                            baseStationInfo.setBitErrorRate(value);
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mcdmadbm")) {
                        int value = num.intValue();
                        // -120 and -1 are skipped here; the ecio fields skip -160 and -1.
                        if (value != -120 && value != -1) {
                            baseStationInfo.setCdmaDbm(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mcdmaecio")) {
                        int value = num.intValue();
                        if (value != -160 && value != -1) {
                            baseStationInfo.setCdmaEcio(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mevdodbm")) {
                        int value = num.intValue();
                        if (value != -120 && value != -1) {
                            baseStationInfo.setEvdoDbm(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mevdoecio")) {
                        int value = num.intValue();
                        if (value != -160 && value != -1) {
                            baseStationInfo.setEvdoEcio(num.intValue());
                        }
                    }
                    if (fieldName.equalsIgnoreCase("mevdosnr")) {
                        if (num.intValue() != -1) {
                            baseStationInfo.setEvdoSnr(num.intValue());
                        }
                    }

                    if (fieldName.equalsIgnoreCase("mwcdmasignalstrength")) {
                        // The WCDMA strength and RSCP ASU are stored without any filter, unlike
                        // RSCP below.
                        baseStationInfo.setWcdmaSignalStrength(num.intValue());
                    }
                    if (fieldName.equalsIgnoreCase("mwcdmarscpasu")) {
                        baseStationInfo.setWcdmaRscpAsu(num.intValue());
                    }
                    if (fieldName.equalsIgnoreCase("mwcdmarscp")) {
                        if (num.intValue() != Integer.MAX_VALUE) {
                            baseStationInfo.setWcdmaRscp(num.intValue());
                        }
                    }
                }


            }

        } catch (Exception e) {
            SWLog.tag("e").w(e, "reflectField fail");
        }
    }
}
