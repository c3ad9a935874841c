/*
 * Turns app-internal broadcasts into calls on an activity-side callback. It matches each incoming
 * action against LSBleAction names in a fixed order, and the first match wins. Actions that match
 * no name are ignored. For weight data, alarm success and a found device, it first reads the extra
 * that the matching LSReceiver.sendLSBroadcast overload wrote, under the same key. When the
 * callback is null, every broadcast is dropped.
 */
package com.lorvatro.blecon.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleActivityCallBack;
import com.lorvatro.blecon.broadcast.callback.LSBluetoothStateCallBack;

public class LSBleActivityReceiver extends LSReceiver{

    LSBleActivityCallBack lsBleActivityCallBack ;

    public LSBleActivityReceiver(LSBleActivityCallBack lsBleActivityCallBack) {
        this.lsBleActivityCallBack = lsBleActivityCallBack;
    }
    public LSBleActivityReceiver(LSBleActivityCallBack lsBleActivityCallBack, LSBluetoothStateCallBack lsBluetoothStateCallBack) {
        this.lsBleActivityCallBack = lsBleActivityCallBack;
    }

    public LSBleActivityCallBack getLsBleActivityCallBack() {
        return lsBleActivityCallBack;
    }

    /**
     * The callback can be swapped or cleared at any time. After it is set to null, onReceive does
     * nothing.
     */
    public void setLsBleActivityCallBack(LSBleActivityCallBack lsBleActivityCallBack) {
        this.lsBleActivityCallBack = lsBleActivityCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (lsBleActivityCallBack != null) {
              if(intent.getAction().equals(LSBleAction.WEIGHTDATA.getName())){

                  // The WEIGHTDATA sender always attaches a bundle, so getExtras is non-null for
                  // broadcasts from sendLSBroadcast(context, int[]). The array is null if the
                  // sender passed null.
                  int [] data = intent.getExtras().getIntArray("EXTRA_WEIGHT_DATA");
                  lsBleActivityCallBack.weightData(data);

            }else if(intent.getAction().equals(LSBleAction.SCANFINDDEVICE.getName())){

                lsBleActivityCallBack.scanFindDevice();

            }else if(intent.getAction().equals(LSBleAction.SCANFINISH.getName())){

                lsBleActivityCallBack.scanFinish();

            }else if(intent.getAction().equals(LSBleAction.CONNECTSUCCESS.getName())){

                lsBleActivityCallBack.connectSuccess();

            }else if(intent.getAction().equals(LSBleAction.CONNECTFAIL.getName())){

                lsBleActivityCallBack.connectFail();

            }else if(intent.getAction().equals(LSBleAction.CONNECTFINISH.getName())){

                lsBleActivityCallBack.connectFinish();

            }else if(intent.getAction().equals(LSBleAction.ALARMSUCCESS.getName())){
                // Falls back to 0 if the extra is absent. sendLSBroadcast(context, int index)
                // writes this key with the ALARMSUCCESS action.
                int index = intent.getIntExtra("EXTRA_LIGHT_INDEX",0);
                lsBleActivityCallBack.alarmSuccess(index);

            }else if(intent.getAction().equals(LSBleAction.RECOVERYFINISH.getName())){

                lsBleActivityCallBack.recoveryFinish();

            }else if(intent.getAction().equals(LSBleAction.ZEROFINISH.getName())){

                lsBleActivityCallBack.zeroFinish();

            }else if(intent.getAction().equals(LSBleAction.STANDARDFINISH.getName())){

                lsBleActivityCallBack.standardFinish();

            }else if(intent.getAction().equals(LSBleAction.NOBLUETOOTHADAPTER.getName())){

                lsBleActivityCallBack.noBluetoothAdapter();

            }else if(intent.getAction().equals(LSBleAction.NOSUPPORTBLE.getName())){

                lsBleActivityCallBack.noSupportBle();

            }else if(intent.getAction().equals(LSBleAction.BLE_CONNECTSUCCESS.getName())){
                 lsBleActivityCallBack.bleConnectSuccess();
            }
            else if(intent.getAction().equals(LSBleAction.SCANNOTFINDDEVICE.getName())){
                lsBleActivityCallBack.scanNotFindDevice();
            }
            else if(intent.getAction().equals(LSBleAction.CONNECTABORT.getName())){
                lsBleActivityCallBack.connectAbort();
            }
            else if(intent.getAction().equals(LSBleAction.CHANGENAMEFINISH.getName())){
                lsBleActivityCallBack.changeNameFinish();
            }
            else if(intent.getAction().equals(LSBleAction.CHANGENAMEFAIL.getName())){
                lsBleActivityCallBack.changeNameFail();
            }
            else if(intent.getAction().equals(LSBleAction.SCANFINDONEDEVICE.getName())){

                // The sender stores the device only when it is non-null. For example, a
                // sendLSBroadcast(context, action, null) call produces an empty bundle, and
                // foundOneDevice then receives null.
                BluetoothDevice device = intent.getParcelableExtra("EXTRA_BLEDEVICE") ;
                lsBleActivityCallBack.foundOneDevice(device);
            }
        }
    }

}
