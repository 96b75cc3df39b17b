/*
 * Supplies BaseStationCollector from the single location that TelephonyManager.getCellLocation
 * returns, so it reports a serving station and never any neighbours.
 */
package com.melvarex.x.i.signal.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.i.basestation.BaseStationCollector;

import java.util.Collections;
import java.util.List;

/**
 * TelephonyManager.getCellLocation()
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class GsmCellProvider extends BaseStationCollector {

    public GsmCellProvider(Context context) {
        super(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected BaseStationInfo getServingStation(TelephonyManager telephonyManager) {
        BaseStationInfo servingStation = parseCellLocation(telephonyManager.getCellLocation());
        // Only a non-null result from parseCellLocation is stamped with the current wall-clock
        // time; a null is returned unchanged.
        if (null != servingStation) {
            servingStation.setTimestamp(System.currentTimeMillis());
        }
        return servingStation;
    }

    @Override
    protected List<BaseStationInfo> getNeighbourStations(TelephonyManager telephonyManager) {
        // Collections.emptyList is immutable, so callers cannot add to the result.
        return Collections.emptyList();
    }
}
