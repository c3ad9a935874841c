/*
 * One callback for each of the eighteen LSBleAction entries flagged false, such as weightData for
 * WEIGHTDATA and foundOneDevice for SCANFINDONEDEVICE.
 */
package com.lorvatro.blecon.broadcast.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Only foundOneDevice, alarmSuccess and weightData carry a payload: a BluetoothDevice, an int
 * count and an int array. The rest report a bare event.
 */
public interface LSBleActivityCallBack {
	
    /**
     * 扫到目标设备
     */
    void scanFindDevice();


    /**
     * 发现一个设备 device
     */
    void foundOneDevice(BluetoothDevice device);
    /**
     * 未扫到目标设备
     */
    void scanNotFindDevice();


    /**
     * 扫描完成
     */
    void scanFinish();

    /**
     * 连接成功
     */
    void connectSuccess();

    /**
     * 连接失败
     */
    void connectFail();

    /**
     * 产品关闭，连接中断
     */
    void connectAbort();


    /**
     * 连接断开
     */
    void connectFinish();

    /**
     * 提示灯闪
     */
    void alarmSuccess(int setCount);

    /**
     * 恢复出厂
     */
    void recoveryFinish();

    /**
     * 调零
     */
    void zeroFinish();

    /**
     * 标定
     */
    void standardFinish();

    /**
     * 修改名字
     */
    void changeNameFinish();

    /**
     * 修改名称失败
     */
    void changeNameFail();

    /**
     * 无蓝牙适配器
     */
    void noBluetoothAdapter();

    /**
     * 不支持蓝牙通信
     */
    void noSupportBle();

    /**
     * 蓝牙连接成功
     */
    void bleConnectSuccess();

    /**
     * 称重数据
     */
    void weightData(int[] data);

}
