/*
 * Supplies BaseStationCollector from TelephonyManager.getAllCellInfo. The serving cell goes
 * through the inherited getFirstStationCompat17 helper, and all stations go through
 * getAllStationsCompat17.
 */
package com.melvarex.x.i.signal.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.i.basestation.BaseStationCollector;

import java.util.List;

/**
 * TelephonyManager.getAllCellInfo()
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AllCellInfoProvider extends BaseStationCollector {

    public AllCellInfoProvider(Context context) {
        super(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected BaseStationInfo getServingStation(TelephonyManager telephonyManager) {
        // Each method queries getAllCellInfo again, so the serving station and the neighbour list
        // come from separate snapshots that can differ. The lint permission check is suppressed,
        // not performed.
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        return getFirstStationCompat17(cellInfos);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected List<BaseStationInfo> getNeighbourStations(TelephonyManager telephonyManager) {
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        return getAllStationsCompat17(cellInfos);
    }
}
