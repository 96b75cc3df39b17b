/*
 * Supplies BaseStationCollector from TelephonyManager.getAllCellInfo, converting through the
 * inherited getFirstStationCompat18 and getAllStationsCompat18 helpers. @TargetApi only silences
 * lint for API 18 calls; it does not prevent use on older levels.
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CellInfoProvider18 extends BaseStationCollector {

    public CellInfoProvider18(Context context) {
        super(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected BaseStationInfo getServingStation(TelephonyManager telephonyManager) {
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        return getFirstStationCompat18(cellInfos);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected List<BaseStationInfo> getNeighbourStations(TelephonyManager telephonyManager) {
        // Queried again rather than reused, so the result can differ from what getServingStation
        // saw.
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        return getAllStationsCompat18(cellInfos);
    }
}
