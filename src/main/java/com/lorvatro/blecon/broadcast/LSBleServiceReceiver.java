/*
 * Turns command broadcasts into calls on a service-side callback, such as connect to a MAC
 * address, scan, zero, standard, recovery, alarm light and rename. It also reacts to the
 * platform's Bluetooth adapter state changes through an optional state callback. All dispatch,
 * including adapter state, is gated on the service callback being non-null. So with only a state
 * callback set, nothing is reported. Extras are read under the keys that LSReceiver's
 * sendLSBroadcast overloads write.
 */
package com.lorvatro.blecon.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleServiceCallBack;
import com.lorvatro.blecon.broadcast.callback.LSBluetoothStateCallBack;

public class LSBleServiceReceiver extends LSReceiver {

    LSBleServiceCallBack lsBleServiceCallBack ;

    LSBluetoothStateCallBack lsBluetoothStateCallBack ;

    public LSBleServiceReceiver(LSBleServiceCallBack lsBleServiceCallBack) {
        this.lsBleServiceCallBack = lsBleServiceCallBack;
    }
    /**
     * Delegates to the one-argument constructor, then adds the optional adapter-state listener.
     */
    public LSBleServiceReceiver(LSBleServiceCallBack lsBleServiceCallBack,LSBluetoothStateCallBack lsBluetoothStateCallBack) {
        this(lsBleServiceCallBack);
        this.lsBluetoothStateCallBack = lsBluetoothStateCallBack;
    }

    public LSBleServiceCallBack getLsBleServiceCallBack() {
        return lsBleServiceCallBack;
    }

    public void setLsBleServiceCallBack(LSBleServiceCallBack lsBleServiceCallBack) {
        this.lsBleServiceCallBack = lsBleServiceCallBack;
    }

    public LSBluetoothStateCallBack getLsBluetoothStateCallBack() {
        return lsBluetoothStateCallBack;
    }

    public void setLsBluetoothStateCallBack(LSBluetoothStateCallBack lsBluetoothStateCallBack) {
        this.lsBluetoothStateCallBack = lsBluetoothStateCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (lsBleServiceCallBack != null) {
            if (intent.getAction().equals(LSBleAction.STARTCONNECT.getName())) {

                // The MAC comes from the Object overload of sendLSBroadcast. That overload stores
                // it only when the object is a String, so any other payload arrives here as null.
                String macAddress = intent.getExtras().getString("EXTRA_DEVICE_MAC");
                lsBleServiceCallBack.bleStartConnect(macAddress);
            } else if (intent.getAction().equals(LSBleAction.CLOSECONNECT.getName())) {

                lsBleServiceCallBack.bleCloseConnect();
            } else if (intent.getAction().equals(LSBleAction.SCANDEVICE.getName())) {

                lsBleServiceCallBack.bleScanDevice();
            } else if (intent.getAction().equals(LSBleAction.RECOVERY.getName())) {

                lsBleServiceCallBack.bleBoxRecovery();
            } else if (intent.getAction().equals(LSBleAction.ZERO.getName())) {

                lsBleServiceCallBack.bleBoxZero();
            } else if (intent.getAction().equals(LSBleAction.STANDARD.getName())) {

                lsBleServiceCallBack.bleBoxStandard();
            } else if (intent.getAction().equals(LSBleAction.ALARMLIGHT.getName())) {

                // Both values fall back to 0 and false if missing. sendLSBroadcast(context, index,
                // isShake) always writes both under these keys.
                int index = intent.getExtras().getInt("EXTRA_LIGHT_INDEX");
                boolean isShake = intent.getExtras().getBoolean("EXTRA_LIGHT_SHAKE");
                lsBleServiceCallBack.bleBoxAlarmLight(index, isShake);

            } else if (intent.getAction().equals(LSBleAction.STANDARD.getName())) {

                lsBleServiceCallBack.bleBoxStandard();
            }else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                if(lsBluetoothStateCallBack != null){
                    // Only the final STATE_ON and STATE_OFF values trigger a callback.
                    // Transitional states such as STATE_TURNING_ON fall through with no call, and
                    // so does a missing extra, which reads as 0.
                    if(intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_ON){
                        Log.v("","BLUETOOTH STATE_ON");
                        lsBluetoothStateCallBack.bluetoothOpen();
                    }else if(intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_OFF){
                        Log.v("","BLUETOOTH STATE_OFF");
                        lsBluetoothStateCallBack.bluetoothClose();
                    }
                }
            }
            else if(intent.getAction().equals(LSBleAction.CHANGENAME.getName())){

                // The name is written by sendLSBroadcast(context, String), which always uses the
                // CHANGENAME action.
                String name = intent.getExtras().getString("EXTRA_DEVICE_NAME");
                lsBleServiceCallBack.bleBoxChangeName(name);

            }
        }
    }

}
