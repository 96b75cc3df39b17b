package com.melvarex.x.event.callback;

import com.melvarex.x.collect2.CollectConfig;

import java.util.List;

/**
 * 本地数据处理接口
 * </br>
 */
public interface DataHandler<T, M> {
    /**
     * 对应的事件名称
     * @return String
     */
    String getTag();

    /**
     * 处理事件
     */
    public void handleEvent(CollectConfig config);

    /**
     * 处理getTag()返回名称所对应的所有本地数据
     */
    public void handleData(List<T> models, M criteria);
}
