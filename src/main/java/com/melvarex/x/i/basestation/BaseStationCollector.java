/*
 * Collects cell tower data from Android telephony APIs and turns each CellInfo or legacy
 * CellLocation into a BaseStationInfo. Subclasses supply the serving station and the neighbour
 * list. getBaseStation returns one station, falling back to the legacy location. getBaseStations
 * asks SignalCollector for a cell list, then labels the registered neighbour entries with SIM
 * carrier name and slot, fills their missing signal fields from the first collected cell, and
 * passes the neighbour list to the callback. The parsers form a chain by API level, from NR to
 * WCDMA to GSM, LTE and CDMA, and each hands cells it does not handle to the next.
 */
package com.melvarex.x.i.basestation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.permission.PermissionCallback;
import com.melvarex.x.permission2.PermissionChecker;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 基站属性采集模块
 */
public abstract class BaseStationCollector {
    /**
     * These numeric codes are written into BaseStationInfo's type. The fill and merge logic
     * compares against TYPE_LTE, so the values must stay fixed.
     */
    private static final int TYPE_GSM = 1;//android.telephony.CellInfoGsm
    private static final int TYPE_CDMA = 2;//android.telephony.CellInfoCdma
    private static final int TYPE_WCDMA = 3;//android.telephony.CellInfoWcdma
    private static final int TYPE_LTE = 4;//android.telephony.CellInfoLte
    /**
     * Only parseCellInfo, which needs API 29, assigns this type; the compat parsers never produce
     * it.
     */
    private static final int TYPE_NR = 5;//android.telephony.CellInfoNr

    /**
     * Set once in the constructor and read through getMccMnc. When it is null, getMccMnc returns
     * null, so CDMA and CellLocation stations are left without MCC and MNC.
     */
    private Context context;

    /**
     * This context is used only by getMccMnc during CDMA and CellLocation parsing. The public
     * methods use the context they are given for everything else.
     */
    public BaseStationCollector(Context context) {
        this.context = context;
    }

    /**
     * Return null to fall back to the legacy CellLocation in getBaseStation.
     */
    protected abstract BaseStationInfo getServingStation(TelephonyManager telephonyManager);

    /**
     * The returned list is labelled in place and passed to the callback as it is. The fill methods
     * call set on it, so it must support that.
     */
    protected abstract List<BaseStationInfo> getNeighbourStations(TelephonyManager telephonyManager);


    /**
     * 获取当前基站，取不到时解析CellLocation
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("MissingPermission")
    public final BaseStationInfo getBaseStation(Context context, PermissionCallback errorListener) {
        // The subclass call sits inside this try as well, so an exception from getServingStation
        // also ends in a null result.
        try {
            // The TelephonyManager comes from the context parameter, not from the field set in the
            // constructor.
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Coarse location is checked, or fine from Android 10. Without it the listener is
            // told, and null is returned; any exception also returns null.
            if (PermissionChecker.checkAllPermissions(context, new String[]{
                    com.melvarex.basestation.BaseStationCollector.cellPermission()})) {
                // Holds the subclass result first, then the parsed legacy location when the
                // subclass gives null.
                BaseStationInfo tmp;

                // The subclass result wins. The legacy CellLocation is read only when it returns
                // null, and only that fallback is timestamped here.
                tmp = getServingStation(telephonyManager);
                if (tmp != null) return tmp;

                // parseCellLocation returns null for a null or unrecognised location, so a device
                // with no legacy location data yields null here.
                tmp = parseCellLocation(telephonyManager.getCellLocation());
                if (null != tmp) {
                    tmp.setTimestamp(System.currentTimeMillis());
                }
                return tmp;

            } else if (null != errorListener) {
                // Both permissions are always named in the report, whichever one the check
                // actually required.
                errorListener.reportMissingPermission("PHONECOLLECT_1",
                        "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } catch (Exception e) {
            // The exception is logged and the method continues to the null return below.
            SWLog.tag("e").w(e, "getBaseStation fail");
        }
        // Reached when the permission is missing, or after an exception was logged.
        return null;
    }

    /**
     * 获取基站信息
     * 按单卡或双卡填充运营商名称和卡槽
     */
    @SuppressLint("MissingPermission")
    public final void getBaseStations(
            final Context context,
            PermissionCallback errorListener,
            final CellResultCallback callback
    ) {
        // With no callback nothing is collected. Once started, the callback gets exactly one list,
        // unless an exception is thrown before collectCells.
        if (null == callback) {
            // Returning before the permission check means the error listener is not told either.
            return;
        }
        // An exception raised before the callback fires is only logged, so the callback then
        // receives nothing.
        try {
            if (PermissionChecker.checkAllPermissions(context, new String[]{
                    com.melvarex.basestation.BaseStationCollector.cellPermission()})) {
                final TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // All labelling runs inside this anonymous callback, so it happens whenever
                // collectCells delivers its list, not necessarily before this method returns.
                SignalCollector.getInstance().collectCells(telephonyManager, new CellResultCallback() {

                    @Override
                    public void onCellsReady(List<BaseStationInfo> cells) {
                        // The neighbour list is what the callback finally receives. The cells list
                        // from collectCells is used only as a source of missing signal fields.
                        List<BaseStationInfo> valuesNeighboring = getNeighbourStations(telephonyManager);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // SubscriptionManager exists from API 22, which matches the guard
                            // above.
                            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                            // With zero active subscriptions the callback gets an empty list, and
                            // the neighbour stations are discarded.
                            if (subscriptionManager.getActiveSubscriptionInfoCount() == 1) {
                                // Exactly one active subscription takes the single-SIM path, which
                                // labels at most one station.
                                fillSingleSim(context, callback, valuesNeighboring, cells);
                            } else if (subscriptionManager.getActiveSubscriptionInfoCount() >= 2) {
                                // Three or more active subscriptions also land here, and
                                // fillDualSim labels at most two stations.
                                fillDualSim(context, callback, valuesNeighboring, cells);
                            } else {
                                callback.onCellsReady(new ArrayList<BaseStationInfo>());
                            }
                        } else {
                            // Below API 22 there is no SubscriptionManager, so the single-SIM path
                            // runs. It leaves the carrier name empty and the slot at -1.
                            fillSingleSim(context, callback, valuesNeighboring, cells);
                        }
                    }
                });
            } else {
                if (null != errorListener) {
                    // Uses the same error code and message as getBaseStation, so a listener cannot
                    // tell which call failed.
                    errorListener.reportMissingPermission("PHONECOLLECT_1",
                            "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                // 无权限时返回空结果
                callback.onCellsReady(new ArrayList<BaseStationInfo>());

            }
        } catch (Exception e) {
            // Only logged. If this happens before the callback runs, the caller gets no result at
            // all.
            SWLog.tag("e").w(e, "getBaseStations fail");
        }
    }

    /**
     * Picks one registered neighbour station, labels it with the first active subscription's
     * carrier name and slot, and fills its missing signal fields. It then passes the whole
     * neighbour list to the callback. A null neighbour list reaches the callback as null.
     */
    private void fillSingleSim(final Context context, final CellResultCallback callback, List<BaseStationInfo> valuesNeighboring, List<BaseStationInfo> valuesAll) {
        // These defaults, "" and -1, are written to the station when no subscription info can be
        // read.
        CharSequence carrierName = "";
        // A slot of -1 marks that no subscription was read.
        int slotIndex = -1;

        // Below API 22 this block is skipped and the defaults stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                // May be null or empty when no SIM is active. Either case keeps the defaults.
                List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (activeSubscriptionInfoList != null && !activeSubscriptionInfoList.isEmpty()) {
                    // Only the first active subscription is read. Any others are ignored on this
                    // path.
                    SubscriptionInfo subscriptionInfo = activeSubscriptionInfoList.get(0);
                    //优先使用CarrierName，为空时使用DisplayName
                    carrierName = subscriptionInfo.getCarrierName();
                    if (TextUtils.isEmpty(carrierName)) {
                        if (!TextUtils.isEmpty(subscriptionInfo.getDisplayName())) {
                            carrierName = subscriptionInfo.getDisplayName();
                        } else {
                            // Resets a null carrier name to empty, so toString below never sees
                            // null.
                            carrierName = "";
                        }
                    }
                    // Read after the name, so if the name lookup throws, the slot keeps -1.
                    slotIndex = subscriptionInfo.getSimSlotIndex();
                }
            } catch (Exception e) {
                // The exception itself is not logged. Values assigned before the failure are kept.
                SWLog.tag("e").w("getSubscriptionInfo fail");
            }
        }

        // filterRegistered never returns null and holds the same objects, so labelling an entry
        // here changes the entry in valuesNeighboring.
        List<BaseStationInfo> tempBaseStations = filterRegistered(valuesNeighboring);
        if (tempBaseStations != null && !tempBaseStations.isEmpty()){
            //两条以上时优先取LTE基站，否则取第一条
            BaseStationInfo tempStation = null;
            // The LTE preference only applies with two or more registered cells; a single one is
            // used as it is.
            if (tempBaseStations.size() >= 2){
                // Walks in list order and stops at the first LTE cell. For example, registered
                // [GSM, LTE, LTE] picks the second entry.
                for (BaseStationInfo station : tempBaseStations){
                    if (station.getType().intValue() == TYPE_LTE){
                        tempStation = station;
                        break;
                    }
                }
            }

            // Covers a single registered cell, and two or more with no LTE among them.
            if (tempStation == null){
                // For example, registered [WCDMA, GSM] gives the WCDMA entry.
                tempStation = tempBaseStations.get(0);
            }

            // carrierName is a CharSequence from SubscriptionInfo, so it is turned into a String
            // for the model.
            tempStation.setCarrierName(carrierName.toString());
            tempStation.setSimSlotIndex(slotIndex);
            //填充
            if (null != valuesAll && !valuesAll.isEmpty()){
                // Missing signal fields are taken from the first cell that collectCells reported,
                // not from a matching cell.
                mergeStationFields(tempStation,valuesAll.get(0));
            }
            //取替换
            valuesNeighboring.set(valuesNeighboring.indexOf(tempStation),tempStation);
        }

        // Unregistered entries are still in the list, unlabelled. The set call above writes the
        // labelled entry back at its indexOf position, so size and order stay the same.
        callback.onCellsReady(valuesNeighboring);
    }

    /**
     * Copies a field from station only where sumStation has null, so values already parsed are
     * never overwritten. A null on either side returns at once. sumStation must have a type,
     * because getType().intValue() is called on it.
     */
    private void mergeStationFields(BaseStationInfo sumStation,BaseStationInfo station){
        if (station == null || sumStation == null){
            return;
        }
        //用station的值填充sumStation中为空的字段
        if (sumStation.getType().intValue() == TYPE_LTE && station.getRsrp() !=null && sumStation.getRsrp() == null){
            sumStation.setRsrp(station.getRsrp());
        }
        if (sumStation.getType().intValue() == TYPE_LTE && station.getRsrq() !=null && sumStation.getRsrq() == null){
            sumStation.setRsrq(station.getRsrq());
        }
        if (sumStation.getType().intValue() == TYPE_LTE && station.getRssnr() !=null && sumStation.getRssnr() == null){
            sumStation.setRssnr(station.getRssnr());
        }
        // CQI is copied whatever the station type.
        if (station.getCqi() !=null && sumStation.getCqi() == null){
            sumStation.setCqi(station.getCqi());
        }
        // Bit error rate applies to GSM and WCDMA stations, identified by class name, which needs
        // the CellInfoWcdma class available from API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && (CellInfoGsm.class.getSimpleName().equals(sumStation.getCellClassName())|| CellInfoWcdma.class.getSimpleName().equals(sumStation.getCellClassName())) && station.getBitErrorRate() !=null && sumStation.getBitErrorRate() == null){
            sumStation.setBitErrorRate(station.getBitErrorRate());
        }
        // CDMA and EVDO readings are copied only onto stations whose class name is CellInfoCdma.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && CellInfoCdma.class.getSimpleName().equals(sumStation.getCellClassName())){
            if (station.getCdmaDbm() !=null && sumStation.getCdmaDbm() == null){
                sumStation.setCdmaDbm(station.getCdmaDbm());
            }
            if (station.getCdmaEcio() !=null && sumStation.getCdmaEcio() == null){
                sumStation.setCdmaEcio(station.getCdmaEcio());
            }
            if (station.getEvdoDbm() !=null && sumStation.getEvdoDbm() == null){
                sumStation.setEvdoDbm(station.getEvdoDbm());
            }
            if (station.getEvdoEcio() !=null && sumStation.getEvdoEcio() == null){
                sumStation.setEvdoEcio(station.getEvdoEcio());
            }
            if (station.getEvdoSnr() !=null && sumStation.getEvdoSnr() == null){
                sumStation.setEvdoSnr(station.getEvdoSnr());
            }
        }
        // WCDMA RSCP, Ec/No and RSSI are copied only onto CellInfoWcdma stations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && CellInfoWcdma.class.getSimpleName().equals(sumStation.getCellClassName())){
            if (station.getWcdmaRscp() !=null && sumStation.getWcdmaRscp() == null){
                sumStation.setWcdmaRscp(station.getWcdmaRscp());
            }
            if (station.getWcdmaEcno() !=null && sumStation.getWcdmaEcno() == null){
                sumStation.setWcdmaEcno(station.getWcdmaEcno());
            }
            if (station.getWcdmaRssi() !=null && sumStation.getWcdmaRssi() == null){
                sumStation.setWcdmaRssi(station.getWcdmaRssi());
            }
        }

        //LTE缺少RSSI时，由信号强度换算：dBm = 2 * ASU - 113
        if (sumStation.getType().intValue() == TYPE_LTE && sumStation.getRssi() == null && station.getSignalStrength() != null){
            // Example: a GSM signal strength of 20 gives 20 * 2 - 113 = -73 dBm.
            sumStation.setRssi(station.getSignalStrength()*2-113);
        }
    }

    /**
     * Labels up to two registered neighbour stations, one per SIM, with carrier name and slot. It
     * fills their missing signal fields from the first collected cell and passes the full
     * neighbour list to the callback.
     */
    private void fillDualSim(final Context context, final CellResultCallback callback, List<BaseStationInfo> valuesNeighboring, List<BaseStationInfo> valuesAll) {
        CharSequence carrierName = "";
        int slotIndex = -1;
        CharSequence carrierName2 = "";
        // Each SIM keeps an empty name and slot -1 unless two subscriptions are read.
        int slotIndex2 = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // With fewer than two entries, the check below fails and both SIMs keep their
                // defaults.
                List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                // The slot-0 entry becomes SIM 1. If the first entry is not in slot 0, the second
                // entry is taken as SIM 1 without checking its slot. Entries past the second are
                // ignored.
                if (activeSubscriptionInfoList != null && !activeSubscriptionInfoList.isEmpty() && activeSubscriptionInfoList.size() >= 2) {
                    SubscriptionInfo subscriptionInfo;
                    SubscriptionInfo subscriptionInfo2;
                    // For example, entries with slots [1, 0] become SIM 1 = slot 0 and SIM 2 =
                    // slot 1.
                    if (activeSubscriptionInfoList.get(0).getSimSlotIndex()==0){
                        subscriptionInfo = activeSubscriptionInfoList.get(0);//卡一的index是0
                        subscriptionInfo2 = activeSubscriptionInfoList.get(1);
                    } else {
                        subscriptionInfo = activeSubscriptionInfoList.get(1);
                        subscriptionInfo2 = activeSubscriptionInfoList.get(0);
                    }

                    //优先使用CarrierName，为空时使用DisplayName
                    carrierName = subscriptionInfo.getCarrierName();
                    if (TextUtils.isEmpty(carrierName)) {
                        if (!TextUtils.isEmpty(subscriptionInfo.getDisplayName())){
                            carrierName = subscriptionInfo.getDisplayName();
                        } else {
                            carrierName = "";
                        }
                    }
                    // slotIndex comes from the chosen subscription, so it is usually 0, but it is
                    // not forced to 0.
                    slotIndex = subscriptionInfo.getSimSlotIndex();

                    //优先使用CarrierName，为空时使用DisplayName
                    carrierName2 = subscriptionInfo2.getCarrierName();
                    if (TextUtils.isEmpty(carrierName2)) {
                        if (!TextUtils.isEmpty(subscriptionInfo2.getDisplayName())){
                            carrierName2 = subscriptionInfo2.getDisplayName();
                        } else {
                            carrierName2 = "";
                        }
                    }
                    slotIndex2 = subscriptionInfo2.getSimSlotIndex();
                }

            } catch (Exception e) {
                // Names or slots read before the exception are kept.
                SWLog.tag("e").w("getSubscriptionInfo fail");
            }
        }

        // Both chosen stations come from this list, so they share references with
        // valuesNeighboring.
        List<BaseStationInfo> tempBaseStations = filterRegistered(valuesNeighboring);
        if (tempBaseStations != null && !tempBaseStations.isEmpty()){
            BaseStationInfo tempStation = null;
            BaseStationInfo tempStation2 = null;

            // With two registered cells, list order decides: the first gets SIM 1 and the second
            // gets SIM 2.
            if (tempBaseStations.size() == 2){
                tempStation = tempBaseStations.get(0);
                tempStation2 = tempBaseStations.get(1);

            }else if (tempBaseStations.size() == 3){
                //三条时跳过其中的CDMA基站
                BaseStationInfo temp1 = tempBaseStations.get(0);
                // The checks run on temp1, then temp3, then temp2, and the first CDMA match wins.
                // For example, [LTE, CDMA, LTE] labels the first and third entries.
                BaseStationInfo temp2 = tempBaseStations.get(1);
                BaseStationInfo temp3 = tempBaseStations.get(2);
                // Below API 17 the CDMA class cannot be checked, so with three cells none is
                // labelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    if (CellInfoCdma.class.getSimpleName().equals(temp1.getCellClassName())){
                        tempStation = temp2;
                        tempStation2 = temp3;
                    } else if (CellInfoCdma.class.getSimpleName().equals(temp3.getCellClassName())){
                        tempStation = temp1;
                        tempStation2 = temp2;
                    } else if (CellInfoCdma.class.getSimpleName().equals(temp2.getCellClassName())){
                        tempStation = temp1;
                        tempStation2 = temp3;
                    } else {
                        // Three registered cells without a CDMA one leave both stations null, so
                        // nothing is labelled or merged.
                        SWLog.tag("e").w("出现其他SIM基站情况 1");
                    }
                }

            }else if (tempBaseStations.size() == 1){
                // A single registered cell gets SIM 1's values, and SIM 2's values go unused.
                tempStation = tempBaseStations.get(0);
            }else {
                // Reached with four or more registered cells. Nothing is labelled.
                SWLog.tag("e").w("出现其他SIM基站情况 2");
            }

            // Each station is labelled only if it was chosen. An unchosen one stays null here.
            if (tempStation!=null){
                tempStation.setCarrierName(carrierName.toString());
                tempStation.setSimSlotIndex(slotIndex);
            }
            if (tempStation2!=null){
                tempStation2.setCarrierName(carrierName2.toString());
                tempStation2.setSimSlotIndex(slotIndex2);
            }

            //填充
            if (null != valuesAll && !valuesAll.isEmpty()){
                // mergeStationFields returns on null, so an unchosen station is skipped safely.
                // Both stations draw from the same first collected cell.
                mergeStationFields(tempStation,valuesAll.get(0));
                mergeStationFields(tempStation2,valuesAll.get(0));
            }
            //取替换，卡1替换
            if (tempStation!=null){
                // Writes the labelled object back at its own position, so the list keeps its size
                // and order.
                valuesNeighboring.set(valuesNeighboring.indexOf(tempStation),tempStation);
            }
            //取替换，卡2替换
            if (tempStation2!=null){
                valuesNeighboring.set(valuesNeighboring.indexOf(tempStation2),tempStation2);
            }
        }

        // Unregistered entries and any registered ones not chosen above are passed on unlabelled.
        callback.onCellsReady(valuesNeighboring);
    }

    /**
     * 获取第一个Cell
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected final BaseStationInfo getFirstStation(List<CellInfo> cellInfos) {
        // Only the first CellInfo is parsed. It runs through the full chain, so NR, WCDMA, GSM,
        // LTE and CDMA are all handled.
        if (null != cellInfos && cellInfos.size() > 0) {
            BaseStationInfo tmp = parseCellInfo(cellInfos.get(0));
            if (null != tmp) {
                // The timestamp is set only on a parsed station. Null is returned for an
                // unsupported first cell.
                tmp.setTimestamp(System.currentTimeMillis());
            }
            return tmp;
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final BaseStationInfo getFirstStationCompat18(List<CellInfo> cellInfos) {
        // Starts the chain at the WCDMA parser, so an NR cell is not recognised and gives null.
        if (null != cellInfos && cellInfos.size() > 0) {
            // Passing null makes the WCDMA parser create a fresh object.
            BaseStationInfo tmp = parseCellInfoWcdma(cellInfos.get(0), null);
            if (null != tmp) {
                tmp.setTimestamp(System.currentTimeMillis());
            }
            return tmp;
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final BaseStationInfo getFirstStationCompat17(List<CellInfo> cellInfos) {
        if (null != cellInfos && cellInfos.size() > 0) {
            // Handles only GSM, LTE and CDMA. Any other first cell gives null.
            BaseStationInfo tmp = parseCellInfoGsmLteCdma(cellInfos.get(0), null);
            if (null != tmp) {
                tmp.setTimestamp(System.currentTimeMillis());
            }
            return tmp;
        }
        return null;
    }

    /**
     * 获取所有Cell
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected final List<BaseStationInfo> getAllStations(List<CellInfo> cellInfos) {

        // A null or empty input returns the shared empty list below rather than a new one.
        if (null != cellInfos && cellInfos.size() > 0) {
            List<BaseStationInfo> list = new ArrayList<BaseStationInfo>();
            // The whole batch shares one timestamp. Cells that cannot be parsed are dropped, not
            // returned as null entries.
            long networkTimesTamp = System.currentTimeMillis();
            // Each cell goes through the full chain independently, so one failing cell does not
            // stop the rest.
            for (int i = 0; i < cellInfos.size(); i++) {
                BaseStationInfo tmp = parseCellInfo(cellInfos.get(i));
                if (null != tmp) {
                    tmp.setTimestamp(networkTimesTamp);
                    list.add(tmp);
                }
            }
            // This list is a new ArrayList, so callers may modify it, unlike the empty result.
            return list;
        }
        // The shared empty list is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final List<BaseStationInfo> getAllStationsCompat18(List<CellInfo> cellInfos) {
        if (null != cellInfos && cellInfos.size() > 0) {
            List<BaseStationInfo> list = new ArrayList<BaseStationInfo>();
            // All stations from one call share this timestamp, as in getAllStations.
            long networkTimesTamp = System.currentTimeMillis();
            for (int i = 0; i < cellInfos.size(); i++) {
                // NR cells give null here and are dropped.
                BaseStationInfo tmp = parseCellInfoWcdma(cellInfos.get(i), null);
                if (null != tmp) {
                    tmp.setTimestamp(networkTimesTamp);
                    list.add(tmp);
                }
            }
            // Only WCDMA, GSM, LTE and CDMA cells can appear in this list.
            return list;
        }
        return Collections.emptyList();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final List<BaseStationInfo> getAllStationsCompat17(List<CellInfo> cellInfos) {
        if (null != cellInfos && cellInfos.size() > 0) {
            List<BaseStationInfo> list = new ArrayList<BaseStationInfo>();
            // Taken once before the loop, so every station in the batch has the same time.
            long networkTimesTamp = System.currentTimeMillis();
            for (int i = 0; i < cellInfos.size(); i++) {
                // WCDMA and NR cells give null here and are dropped.
                BaseStationInfo tmp = parseCellInfoGsmLteCdma(cellInfos.get(i), null);
                if (null != tmp) {
                    tmp.setTimestamp(networkTimesTamp);
                    list.add(tmp);
                }
            }
            // May be empty even for a non-empty input, when no cell is of a supported type.
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * 解析android.telephony.CellInfo实现类，非NR时交由parseCellInfoWcdma处理
     *
     * @param cellInfo android.telephony.CellInfo实现类
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected final BaseStationInfo parseCellInfo(CellInfo cellInfo) {
        // Created for every cell, NR or not. A non-NR cell passes it, still without a type, to the
        // next parser.
        BaseStationInfo baseStationData = new BaseStationInfo();
        try {
            // Casting to CellIdentityNr and CellSignalStrengthNr is needed because CellInfoNr
            // exposes only the base types.
            if (cellInfo instanceof android.telephony.CellInfoNr) {
                // Registration is recorded first, so it is set even if a later call throws.
                baseStationData.setRegistered(cellInfo.isRegistered());
                // Cast so the NR-specific identity and signal types can be reached.
                android.telephony.CellInfoNr cellInfoGsm = (android.telephony.CellInfoNr) cellInfo;
                android.telephony.CellIdentityNr cellIdentity = (android.telephony.CellIdentityNr) cellInfoGsm.getCellIdentity();
                baseStationData.setType(TYPE_NR);//TYPE_NR
                //NetworkOperator
                String mcc = cellIdentity.getMccString();
                // Empty or null MCC/MNC strings leave the field unset. A non-numeric one throws,
                // and the cell goes down the chain as described at the return.
                if (!TextUtils.isEmpty(mcc)) {
                    // For example, "460" gives 460. A leading zero is lost, so "001" gives 1.
                    baseStationData.setMcc(Integer.valueOf(mcc));
                }
                String mnc = cellIdentity.getMncString();
                if (!TextUtils.isEmpty(mnc)) {
                    baseStationData.setMnc(Integer.valueOf(mnc));
                }
                // NR identity: PCI, NCI, NR-ARFCN and TAC are stored as the platform reports them,
                // with no invalid-value filtering.
                baseStationData.setPci(cellIdentity.getPci());
                baseStationData.setNci(cellIdentity.getNci());
                baseStationData.setNrarfcn(cellIdentity.getNrarfcn());
                baseStationData.setTac(cellIdentity.getTac());

                // The generic level, ASU and dBm are read through the base type before the
                // NR-specific cast.
                android.telephony.CellSignalStrength cellSignalStrength = cellInfoGsm.getCellSignalStrength();
                baseStationData.setAsuLevel(cellSignalStrength.getAsuLevel());
                baseStationData.setLevel(cellSignalStrength.getLevel());
                baseStationData.setDbm(cellSignalStrength.getDbm());

                android.telephony.CellSignalStrengthNr cellSignalStrengthNr;
                // The cast relies on CellInfoNr always holding a CellSignalStrengthNr. A different
                // object throws and goes to the catch.
                cellSignalStrengthNr = (android.telephony.CellSignalStrengthNr) cellSignalStrength;
                baseStationData.setCsiRsrp(cellSignalStrengthNr.getCsiRsrp());
                baseStationData.setCsiRsrq(cellSignalStrengthNr.getCsiRsrq());
                baseStationData.setCsiSinr(cellSignalStrengthNr.getCsiSinr());
                baseStationData.setSsRsrp(cellSignalStrengthNr.getSsRsrp());
                baseStationData.setSsRsrq(cellSignalStrengthNr.getSsRsrq());
                baseStationData.setSsSinr(cellSignalStrengthNr.getSsSinr());

                // Debug log of the whole object.
                SWLog.d("baseStationData = " + baseStationData);
            }
            // A null type means the cell is not NR, so control falls through to the WCDMA parser.
            if (baseStationData.getType() == null) {
                // 过滤
            } else {
                //通过当前基站的类型，返回cellInfo实现类的名字
                String simpleName = cellInfo.getClass().getSimpleName();
                // Records the runtime class's simple name, which mergeStationFields and
                // fillDualSim compare against.
                baseStationData.setCellClassName(simpleName);
                return baseStationData;
            }
        } catch (Exception e) {
            // Logged, then the object, possibly partly filled, still goes down the chain.
            SWLog.tag("e").w(e, "getSignalN fail");
        }
        // If an exception is thrown after the type was set to NR, the partly filled object is
        // passed on. The next parser then returns it unchanged, because its type is already set.
        return parseCellInfoWcdma(cellInfo, baseStationData);
    }

    /**
     * 解析android.telephony.CellInfo子类Wcdma，其余交由parseCellInfoGsmLteCdma处理
     *
     * @param cellInfo        android.telephony.CellInfo实现类
     * @param baseStationData 返回结果
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BaseStationInfo parseCellInfoWcdma(CellInfo cellInfo, BaseStationInfo baseStationData) {
        // Any exception here, including in the type check, is logged and the cell still goes to
        // the GSM/LTE/CDMA parser.
        try {
            // When called first in the chain a fresh object is made; otherwise the one from
            // parseCellInfo is reused.
            if (null == baseStationData) {
                baseStationData = new BaseStationInfo();
            }
            // Non-WCDMA cells skip this block and keep the object as it came in.
            if (cellInfo instanceof CellInfoWcdma) {
                baseStationData.setRegistered(cellInfo.isRegistered());

                // WCDMA identity: MCC, MNC, LAC, CID and PSC come straight from the cell identity,
                // unfiltered.
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
                baseStationData.setType(TYPE_WCDMA);//TYPE_WCDMA
                //NetworkOperator
                baseStationData.setMcc(cellIdentity.getMcc());
                baseStationData.setMnc(cellIdentity.getMnc());
                //CellIdentityWcdma
                baseStationData.setLac(cellIdentity.getLac());
                baseStationData.setCid(cellIdentity.getCid());
                baseStationData.setPsc(cellIdentity.getPsc());
                // UARFCN is read only from API 24. Below that the field stays unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    baseStationData.setUarfcn(cellIdentity.getUarfcn());
                }

                android.telephony.CellSignalStrength cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
                // The signal fields stay unset when no strength object is returned.
                if (null != cellSignalStrength) {
                    baseStationData.setAsuLevel(cellSignalStrength.getAsuLevel());
                    baseStationData.setLevel(cellSignalStrength.getLevel());
                    baseStationData.setDbm(cellSignalStrength.getDbm());
                }

                SWLog.d("baseStationData = " + baseStationData);
            }
            // Also true when a type was already set by parseCellInfo, so that station is returned
            // here unchanged apart from its class name.
            if (baseStationData.getType() == null) {
                // 过滤
            } else {
                //通过当前基站的类型，返回cellInfo实现类的名字
                String simpleName = cellInfo.getClass().getSimpleName();
                baseStationData.setCellClassName(simpleName);
                return baseStationData;
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getSignalMR2 fail");
        }
        // The last parser returns null for types it does not know, so unsupported cells end as
        // null.
        return parseCellInfoGsmLteCdma(cellInfo, baseStationData);
    }

    /**
     * 解析android.telephony.CellInfo子类GSM、LTE、CDMA
     *
     * @param cellInfo        android.telephony.CellInfo实现类
     * @param baseStationData 返回结果
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final BaseStationInfo parseCellInfoGsmLteCdma(CellInfo cellInfo, BaseStationInfo baseStationData) {
        // Last step of the chain: returns null when the cell is none of GSM, LTE or CDMA, or when
        // parsing throws.
        try {
            // Creates a fresh object when the chain starts here, as the compat17 methods do.
            if (null == baseStationData) {
                baseStationData = new BaseStationInfo();
            }
            // At most one branch runs. A cell of another type leaves the type null and gives null
            // below.
            if (cellInfo instanceof CellInfoGsm) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
                // GSM identity: MCC, MNC, LAC and CID are read on every supported level.
                baseStationData.setType(TYPE_GSM);//TYPE_GSM
                baseStationData.setMcc(cellIdentity.getMcc());
                baseStationData.setMnc(cellIdentity.getMnc());
                //CellIdentityGsm
                baseStationData.setLac(cellIdentity.getLac());
                baseStationData.setCid(cellIdentity.getCid());
                // ARFCN and BSIC are read only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    baseStationData.setArfcn(cellIdentity.getArfcn());
                    baseStationData.setBsic(cellIdentity.getBsic());
                }
                baseStationData.setPsc(cellIdentity.getPsc());
                // The generic level, ASU and dBm are read for GSM before the GSM-specific cast.
                android.telephony.CellSignalStrength cellSignalStrength = cellInfoGsm.getCellSignalStrength();
                baseStationData.setAsuLevel(cellSignalStrength.getAsuLevel());
                baseStationData.setLevel(cellSignalStrength.getLevel());
                baseStationData.setDbm(cellSignalStrength.getDbm());

                android.telephony.CellSignalStrengthGsm cellSignalStrengthGsm;
                // Cast to reach the GSM-only bit error rate and timing advance.
                cellSignalStrengthGsm = (android.telephony.CellSignalStrengthGsm) cellSignalStrength;
                // Throwable is caught, not just Exception, so any error from these two calls only
                // skips these fields. The station is still returned.
                try {
                    // Bit error rate and timing advance are read only from API 29. Below that they
                    // stay unset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        baseStationData.setBitErrorRate(cellSignalStrengthGsm.getBitErrorRate());
                        baseStationData.setTimingAdvance(cellSignalStrengthGsm.getTimingAdvance());
                    }
                } catch (Throwable e) {
                    // Logged at info level without the error, and parsing continues.
                    SWLog.i("getBitErrorRate");
                }
                SWLog.d("baseStationData = " + baseStationData);
            } else if (cellInfo instanceof CellInfoLte) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
                // LTE identity: TAC, CI and PCI are read on every supported level. EARFCN needs
                // API 24 and bandwidth API 28.
                baseStationData.setType(TYPE_LTE);//TYPE_LTE
                //NetworkOperator
                baseStationData.setMcc(cellIdentity.getMcc());
                baseStationData.setMnc(cellIdentity.getMnc());
                //CellIdentityLte
                baseStationData.setTac(cellIdentity.getTac());
                baseStationData.setCi(cellIdentity.getCi());
                baseStationData.setPci(cellIdentity.getPci());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    baseStationData.setEarfcn(cellIdentity.getEarfcn());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    baseStationData.setBandwidth(cellIdentity.getBandwidth());
                }
                // The generic signal values are read before the LTE-specific cast.
                android.telephony.CellSignalStrength cellSignalStrength = cellInfoLte.getCellSignalStrength();
                baseStationData.setAsuLevel(cellSignalStrength.getAsuLevel());
                baseStationData.setLevel(cellSignalStrength.getLevel());
                baseStationData.setDbm(cellSignalStrength.getDbm());

                android.telephony.CellSignalStrengthLte cellSignalStrengthLte;
                cellSignalStrengthLte = (android.telephony.CellSignalStrengthLte) cellSignalStrength;
                // Timing advance is read on every level this parser supports, unfiltered.
                baseStationData.setTimingAdvance(cellSignalStrengthLte.getTimingAdvance());
                // CQI, RSRP, RSRQ and RSSNR need API 26. Below that, mergeStationFields may fill
                // them from the collected cell.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    baseStationData.setCqi(cellSignalStrengthLte.getCqi());
                    //过滤无效值
                    int rsrp = cellSignalStrengthLte.getRsrp();
                    int rsrq = cellSignalStrengthLte.getRsrq();
                    int rssnr = cellSignalStrengthLte.getRssnr();
                    // For example, an RSRP of -95 is stored, while 0, -1 or Integer.MAX_VALUE
                    // leaves it null.
                    if (rsrp != Integer.MAX_VALUE && rsrp != 0 && rsrp != -1) {
                        baseStationData.setRsrp(rsrp);
                    }
                    if (rsrq != Integer.MAX_VALUE && rsrq != 0 && rsrq != -1) {
                        baseStationData.setRsrq(rsrq);
                    }
                    if (rssnr != Integer.MAX_VALUE && rssnr != 0 && rssnr != -1) {
                        baseStationData.setRssnr(rssnr);
                    }
                }

                // LTE RSSI is read only from API 29. Below that, it stays null and
                // mergeStationFields may derive it from signal strength.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    baseStationData.setRssi(cellSignalStrengthLte.getRssi());
                }
                SWLog.d("baseStationData = " + baseStationData);
            } else if (cellInfo instanceof CellInfoCdma) {
                // The CDMA identity carries no MCC or MNC, so those come from getMccMnc via the
                // constructor context.
                baseStationData.setRegistered(cellInfo.isRegistered());
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma cellIdentity = cellInfoCdma.getCellIdentity();
                baseStationData.setType(TYPE_CDMA);//TYPE_CDMA

                //NetworkOperator
                int[] mnc_mcc = getMccMnc(context);
                // A null result leaves MCC and MNC unset and does not stop parsing.
                if (null != mnc_mcc) {
                    baseStationData.setMcc(mnc_mcc[0]);
                    baseStationData.setMnc(mnc_mcc[1]);
                }
                //CellIdentity
                baseStationData.setNetworkId(cellIdentity.getNetworkId());
                // Network, base station and system IDs come straight from the CDMA identity.
                baseStationData.setBaseStationId(cellIdentity.getBasestationId());
                baseStationData.setSystemId(cellIdentity.getSystemId());
                android.telephony.CellSignalStrength cellSignalStrength = cellInfoCdma.getCellSignalStrength();
                baseStationData.setAsuLevel(cellSignalStrength.getAsuLevel());
                baseStationData.setLevel(cellSignalStrength.getLevel());
                baseStationData.setDbm(cellSignalStrength.getDbm());
                //CellSignalStrengthCdma
                android.telephony.CellSignalStrengthCdma cellSignalStrengthCdma;
                // Cast to reach the CDMA and EVDO readings, which are stored without filtering.
                cellSignalStrengthCdma = (android.telephony.CellSignalStrengthCdma) cellSignalStrength;
                baseStationData.setCdmaDbm(cellSignalStrengthCdma.getCdmaDbm());
                baseStationData.setCdmaEcio(cellSignalStrengthCdma.getCdmaEcio());
                baseStationData.setEvdoDbm(cellSignalStrengthCdma.getEvdoDbm());
                baseStationData.setEvdoEcio(cellSignalStrengthCdma.getEvdoEcio());
                baseStationData.setEvdoSnr(cellSignalStrengthCdma.getEvdoSnr());

                SWLog.d("baseStationData = " + baseStationData);
            }
            // A null type here means no parser in the chain recognised the cell.
            if (baseStationData.getType() == null) {
                // 过滤
            } else {
                //通过当前基站的类型，返回cellInfo实现类的名字
                String simpleName = cellInfo.getClass().getSimpleName();
                // Stores the runtime class name that the merge and dual-SIM logic match against.
                baseStationData.setCellClassName(simpleName);
                return baseStationData;
            }
        } catch (Exception e) {
            // Logged, and the cell is reported as null even if some fields were already set.
            SWLog.tag("e").w(e, "getSignalMR1 fail");
        }
        // Null for unsupported cells and on any exception, so callers must check for it.
        return null;
    }

    /**
     * 解析android.telephony.CellLocation实现类
     *
     * @param cellLocation android.telephony.CellLocation实现类
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    protected BaseStationInfo parseCellLocation(CellLocation cellLocation) {
        // Stays null unless the location is CDMA or GSM.
        BaseStationInfo baseStationData = null;
        try {
            // A null location fails both instanceof checks, so it gives null with no exception.
            if (cellLocation instanceof CdmaCellLocation) {
                baseStationData = new BaseStationInfo();
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                // CDMA legacy location: base station, network and system IDs are copied without
                // validation.
                int baseStationId = cdmaCellLocation.getBaseStationId();
                int networkId = cdmaCellLocation.getNetworkId();
                int systemId = cdmaCellLocation.getSystemId();
                //CellIdentityCdma
                baseStationData.setBaseStationId(baseStationId);
                baseStationData.setNetworkId(networkId);
                baseStationData.setSystemId(systemId);
            } else if (cellLocation instanceof GsmCellLocation) {
                baseStationData = new BaseStationInfo();
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                // GSM legacy location: CID, LAC and PSC are copied as reported, without filtering.
                int cid = gsmCellLocation.getCid();
                int lac = gsmCellLocation.getLac();
                int psc = gsmCellLocation.getPsc();
                //CellIdentityGsm
                baseStationData.setCid(Integer.valueOf(cid));
                baseStationData.setLac(lac);
                baseStationData.setPsc(psc);
            }

            // Stations from this path carry no type, only the class name. Any other CellLocation,
            // including null, gives null, and so does any exception.
            if (baseStationData != null) {
                //NetworkOperator
                int[] mnc_mcc = getMccMnc(context);
                // When MCC and MNC cannot be read, the station is still returned without them.
                if (null != mnc_mcc) {
                    baseStationData.setMcc(Integer.valueOf(mnc_mcc[0]));
                    baseStationData.setMnc(Integer.valueOf(mnc_mcc[1]));
                }
                //通过当前基站的类型，返回cellLocation实现类的名字
                String simpleName = cellLocation.getClass().getSimpleName();
                // Matches the cell class name convention used by the CellInfo parsers, but with a
                // CellLocation class name.
                baseStationData.setCellClassName(simpleName);
            }
        } catch (Exception e) {
            // Discards any partly built object, so a failure always gives null.
            baseStationData = null;
            SWLog.tag("e").w(e, "getSignal fail");
        }
        return baseStationData;
    }

    /**
     * 获取当前网络运营商代码（MCC+MNC）
     */
    private static String getNetworkOperator(TelephonyManager telephonyManager) {
        // Returns null when there is no TelephonyManager, which getMccMnc treats like an empty
        // string.
        if (null != telephonyManager) {
            // The operator code of the registered network, tried first by getMccMnc.
            return telephonyManager.getNetworkOperator();
        }
        return null;
    }

    /**
     * Tried second, when the network operator is empty.
     */
    private static String getSimOperator(TelephonyManager telephonyManager) {
        if (null != telephonyManager) {
            // The operator code of the SIM, used when the network's is empty.
            return telephonyManager.getSimOperator();
        }
        return null;
    }

    /**
     * 通过反射调用TelephonyManager#getSubscriberId
     */
    private static String getSubscriberId(TelephonyManager telephonyManager, int subId) {
        // Stays null when reflection fails or the level is below 21.
        String target = null;
        try {
            // Looked up by reflection because the method taking a subscription ID is not called
            // directly here.
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            // The parameter type differs by level: long on API 21, int above it. Below API 21
            // nothing is looked up, and null is returned.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // Above API 21 the subscription ID parameter is an int.
                java.lang.reflect.Method method = telephonyClass.getMethod("getSubscriberId", int.class);
                target = (String) method.invoke(telephonyManager, subId);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                java.lang.reflect.Method method = telephonyClass.getMethod("getSubscriberId", long.class);
                // API 21 takes a long, so the int ID is widened and boxed to match.
                target = (String) method.invoke(telephonyManager, Long.valueOf(subId));
            }
        } catch (Exception e) {
            // Logged with the exception's own message, and null is returned.
            SWLog.tag("e").w(e, e.getMessage());
        }
        return target;
    }

    /**
     * 获取MCC和MNC，依次尝试网络运营商、SIM运营商和SubscriberId
     *
     * @return [mcc, mnc]，取不到时为null
     */
    private static int[] getMccMnc(Context context) {
        // Returns null without a context, without any usable operator string, or when parsing
        // fails. Otherwise it returns [mcc, mnc].
        if (null == context) {
            // CDMA and CellLocation parsing both rely on this null check when the constructor got
            // null.
            return null;
        }
        // Filled only after both parts parse, so a partial array is never returned.
        int[] resultValue = new int[2];
        // Looked up on every call, not cached.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // For example, a network operator of "46001" is used as is, and the SIM values are not
        // read.
        String result = getNetworkOperator(telephonyManager);
        if (TextUtils.isEmpty(result)) {
            // Tried only when the network operator is null or empty.
            result = getSimOperator(telephonyManager);
            if (TextUtils.isEmpty(result)) {
                // Tried last, after both operator strings come back empty. Only its leading MCC
                // and MNC digits are used below.
                result = getSubscriberId(telephonyManager, 0);
            }
        }
        // All three sources were empty or null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            // This expects at least five characters. An operator string of six has a 3-digit MNC;
            // otherwise 2 digits are read. For example, "46001" gives [460, 1], while "310260"
            // gives [310, 260]. A shorter string throws, and null is returned.
            resultValue[0] = Integer.parseInt(result.substring(0, 3));
            // A six-character string gives a 3-digit MNC. Any other length of five or more reads
            // only digits 3 and 4, so a longer subscriber ID gives a 2-digit MNC.
            resultValue[1] = Integer.parseInt(result.substring(3, result.length() == 6 ? 6 : 5));
        } catch (Exception e) {
            SWLog.tag("e").w(e, e.getMessage());
            // A short or non-numeric string lands here and yields null, not a half-filled array.
            return null;
        }
        return resultValue;
    }

    /**
     * Returns a new list that is never null, holding the same BaseStationInfo references in their
     * original order. The fill methods rely on this: carrier names and slots set on these entries
     * show up in the list handed to the callback.
     */
    private List<BaseStationInfo> filterRegistered(List<BaseStationInfo> stations_info) {

        // A new list, so adding here never changes the caller's list.
        List<BaseStationInfo> result = new LinkedList<>();

        if (null == stations_info || stations_info.isEmpty()) {
            // Null and empty input both give an empty list, so callers only need the isEmpty
            // check.
            return result;
        }
        for (BaseStationInfo stationInfo :
                stations_info) {
            // Only entries reporting themselves as registered are kept, in their original order.
            if (stationInfo.isRegistered()) {
                result.add(stationInfo);
            }
        }
        // Callers rely on shared references: labelling an entry here changes the same entry in the
        // source list.
        return result;
    }
}
