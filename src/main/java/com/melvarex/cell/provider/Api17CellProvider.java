/*
 * Collector variant for API 17 (Jelly Bean MR1) that reads cells with
 * TelephonyManager.getAllCellInfo and passes the list unchanged to the MR1 parsers inherited from
 * BaseStationCollector.
 */
package com.melvarex.cell.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.melvarex.basestation.BaseStationCollector;
import com.melvarex.cell.model.CellMetrics;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Api17CellProvider extends BaseStationCollector {
    @Override
    @SuppressLint("MissingPermission")
    protected CellMetrics readPrimaryStation(final TelephonyManager telephonyManager) {
        // Lint's missing-permission check is suppressed, so the caller must already hold location
        // permission before getAllCellInfo runs.
        return parseFirstCellInfoMr1(telephonyManager.getAllCellInfo());
    }

    @Override
    @SuppressLint("MissingPermission")
    protected List<CellMetrics> readAllStations(final TelephonyManager telephonyManager) {
        // The full list from the same call goes to the all-cells parser, not just the first cell.
        return parseAllCellInfosMr1(telephonyManager.getAllCellInfo());
    }
}
