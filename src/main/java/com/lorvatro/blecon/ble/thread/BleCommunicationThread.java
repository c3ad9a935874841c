/*
 * Sends a heartbeat on a background loop. While no AT command is in progress, each pass calls
 * writeBluetoothLight on the shared callback and then sleeps LSBleService.SPEED_BLECONNECT
 * milliseconds. While beginATOrder is in effect, each pass only sleeps AT_WAITTIME. Other threads
 * control the loop through volatile flags: they toggle AT mode with beginATOrder/endATOrder and
 * end the loop with stopRun.
 */
package com.lorvatro.blecon.ble.thread;

import android.util.Log;

import com.lorvatro.blecon.ble.LSBleGattCallback;
import com.lorvatro.tang.blecon.service.LSBleService;

/**
 * 功能描述:蓝牙通讯线程，未发送AT指令时每隔280毫秒写入一次心跳包，
 * 发送AT指令期间暂停写入心跳包
 */
public class BleCommunicationThread extends Thread {

    /**
     * Volatile so that stopRun, called from another thread, is seen here. The loop checks this
     * flag only between sleeps, so it stops after the current sleep ends.
     */
    volatile boolean isRunning = true;

    /**
     * Set to -1 by the constructor and resetStopNum, and to 0 by clearStopNum.
     */
    int stopNum;

    LSBleGattCallback lsBleGattCallback;

    //是否正在发送AT指令，为true时暂停写入心跳包
    volatile boolean isSendATOrder = false;

    //丢包计数
    int lostCount = 0;

    /**
     * Length in milliseconds of each idle sleep in AT mode. After endATOrder, heartbeats can take
     * up to this long to resume.
     */
    public static final long  AT_WAITTIME = 1000;

    public BleCommunicationThread(LSBleGattCallback lsBleGattCallback){
        this.lsBleGattCallback = lsBleGattCallback;
        stopNum = -1 ;
    }

    public void clearStopNum(){
        stopNum  = 0;
    }
    public void resetStopNum(){
        stopNum  = -1;
    }
    public void resetLostCount(){
        lostCount = 0;
    }
    public void run(){
        while (isRunning){
            try {
                if(!isSendATOrder) {
                   lsBleGattCallback.writeBluetoothLight();
                   Thread.sleep(LSBleService.SPEED_BLECONNECT);
                }else{
                     Thread.sleep(AT_WAITTIME);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e("BleCommunicationThread","线程停止");
    }

    public boolean isRun() {
        return isRunning;
    }

    public void stopRun(){
        isRunning = false;
    }

    /**
     * 开始发AT指令，暂停发心跳包
     */
    public void beginATOrder()
    {
        isSendATOrder = true;
    }
    /**
     * AT指令发送结束
     */
    public void endATOrder()
    {
        isSendATOrder = false;
    }
}
