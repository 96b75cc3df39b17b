/*
 * Collector variant for old platforms that reads only the serving cell through
 * TelephonyManager.getCellLocation and reports no neighbouring cells.
 */
package com.melvarex.cell.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.melvarex.basestation.BaseStationCollector;
import com.melvarex.cell.model.CellMetrics;

import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class LegacyCellProvider extends BaseStationCollector {
    @Override
    @SuppressLint("MissingPermission")
    protected CellMetrics readPrimaryStation(final TelephonyManager telephonyManager) {
        // getCellLocation gives one location, so only the primary station can be filled.
        return parseCellLocation(telephonyManager.getCellLocation());
    }

    @Override
    protected List<CellMetrics> readAllStations(final TelephonyManager telephonyManager) {
        // Returns the shared immutable empty list, so callers must not try to add to it.
        return Collections.emptyList();
    }
}
