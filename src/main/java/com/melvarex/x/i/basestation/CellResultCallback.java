/*
 * Receives the list of cell records once signal collection has finished.
 */
package com.melvarex.x.i.basestation;

import com.melvarex.x.i.model.BaseStationInfo;

import java.util.List;

public interface CellResultCallback {

    // 信号数据收集结束，返回
    void onCellsReady(List<BaseStationInfo> cells);
}
