/*
 * One method for each of the eight LSBleAction entries flagged true. bleStartConnect takes the
 * connectMac string and bleBoxChangeName takes the name to set.
 */
package com.lorvatro.blecon.broadcast.callback;

public interface LSBleServiceCallBack {

    /**
     * 扫描设备
     */
    void bleScanDevice();

    /**
     * 开始连接
     */
    void bleStartConnect(String connectMac);

    /**
     * 提示灯
     */
    void bleBoxAlarmLight(int length, boolean isShort);

    /**
     * 恢复出厂
     */
    void bleBoxRecovery();

    /**
     * 调零
     */
    void bleBoxZero();

    /**
     * 标定
     */
    void bleBoxStandard();

    /**
     * 修改名字
     */
    void bleBoxChangeName(String setName);

    /**
     * 关闭连接
     */
    void bleCloseConnect();

}
