package com.melvarex.x.device;

import com.melvarex.cell.model.CellEvent;
import com.melvarex.cell.model.CellLocationInfo;
import com.melvarex.cell.model.CellMetrics;
import com.melvarex.cell.model.CellRecord;

import java.util.List;

/**
 * Result holder filled by DeviceInfoCollector.collect(). That method reuses one instance across
 * calls, so any field not collected again keeps its older value.
 */
public class DeviceInfo {
    private  List<CellRecord> appInfos;
    private  CellMetrics cellInfo;
    private  List<CellMetrics> cellInfos;
    private CellLocationInfo phoneInfo;
    private CellEvent deviceIdInfo;
    private String tag;


    public List<CellRecord> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(List<CellRecord> appInfos) {
        this.appInfos = appInfos;
    }

    public CellMetrics getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(CellMetrics cellInfo) {
        this.cellInfo = cellInfo;
    }

    public List<CellMetrics> getCellInfos() {
        return cellInfos;
    }

    public void setCellInfos(List<CellMetrics> cellInfos) {
        this.cellInfos = cellInfos;
    }

    public CellLocationInfo getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(CellLocationInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public CellEvent getDeviceIdInfo() {
        return deviceIdInfo;
    }

    public void setDeviceIdInfo(CellEvent deviceIdInfo) {
        this.deviceIdInfo = deviceIdInfo;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Lists are emptied in place before being dropped. Any caller still holding a list from a
     * getter or passed to a setter will see it become empty.
     */
    public void clear() {
        if (appInfos != null) {
            appInfos.clear();
            appInfos = null;
        }
        if (cellInfos != null) {
            cellInfos.clear();
            cellInfos = null;
        }
        cellInfo = null;
        phoneInfo = null;
        deviceIdInfo = null;
        tag = null;
    }
}
