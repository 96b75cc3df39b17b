package com.melvarex.x.device;

import com.melvarex.x.device.model.AppInfo;
import com.melvarex.cell.model.CellMetrics;
import com.melvarex.x.device.model.DeviceIdInfo;
import com.melvarex.x.device.model.PhoneInfo;

import java.util.List;

/**
 * Result holder filled by DeviceInfoCollector.collect(). That method reuses one instance across
 * calls, so any field not collected again keeps its older value.
 */
public class DeviceInfo {
    private  List<AppInfo> appInfos;
    private  CellMetrics cellInfo;
    private  List<CellMetrics> cellInfos;
    private PhoneInfo phoneInfo;
    private DeviceIdInfo deviceIdInfo;
    private String tag;


    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(List<AppInfo> appInfos) {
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

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public DeviceIdInfo getDeviceIdInfo() {
        return deviceIdInfo;
    }

    public void setDeviceIdInfo(DeviceIdInfo deviceIdInfo) {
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
