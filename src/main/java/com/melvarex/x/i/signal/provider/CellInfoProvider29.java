/*
 * Supplies BaseStationCollector from TelephonyManager.getAllCellInfo, converting through the
 * inherited getFirstStation and getAllStations helpers instead of the Compat variants. @TargetApi
 * marks the code for API 29 for lint only.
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

@TargetApi(Build.VERSION_CODES.Q)
public class CellInfoProvider29 extends BaseStationCollector {

    public CellInfoProvider29(Context context) {
        super(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected BaseStationInfo getServingStation(TelephonyManager telephonyManager) {
        // Each call runs a fresh getAllCellInfo query, and the lint permission check is suppressed
        // rather than performed.
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        return getFirstStation(cellInfos);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected List<BaseStationInfo> getNeighbourStations(TelephonyManager telephonyManager) {
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        return getAllStations(cellInfos);
    }
}
