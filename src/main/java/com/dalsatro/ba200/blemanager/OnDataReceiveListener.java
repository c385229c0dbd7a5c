package com.dalsatro.ba200.blemanager;

/**
 * 数据接收监听
 */
public interface OnDataReceiveListener {
    /**
     * 数据接收事件
     *
     * @param data 参数
     */
    void onDataReceive(byte[] data);
}
