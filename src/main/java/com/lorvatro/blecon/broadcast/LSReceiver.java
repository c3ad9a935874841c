package com.lorvatro.blecon.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvatro.blecon.broadcast.action.LSBleAction;

/**
 * Base receiver whose own onReceive ignores everything. The sendLSBroadcast overloads build the
 * intents that the subclasses read back, and their extra keys must stay in step.
 */
public abstract class LSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public void sendLSBroadcast(Context context, LSBleAction lsBleAction){
        Intent in =new Intent();
        // Setting the package limits delivery to receivers in this app.
        in.setPackage(context.getPackageName());
        in.setAction(lsBleAction.getName());
        context.sendBroadcast(in);
    }

    public void sendLSBroadcast(Context context, LSBleAction lsBleAction,Object obj){
        Intent in =new Intent();
        in.setPackage(context.getPackageName());
        in.setAction(lsBleAction.getName());
        Bundle bund = new Bundle() ;
        // Only a String is stored, under EXTRA_DEVICE_MAC. Any other object, or null, sends the
        // action with an empty bundle.
        if(obj instanceof  String){
            bund.putString("EXTRA_DEVICE_MAC", (String)obj);
        }
        in.putExtras(bund);
        context.sendBroadcast(in);
    }

    public void sendLSBroadcast(Context context, LSBleAction lsBleAction,BluetoothDevice obj){
        Intent in =new Intent();
        in.setPackage(context.getPackageName());
        in.setAction(lsBleAction.getName());
        Bundle bund = new Bundle() ;
        // A null device fails instanceof, so the action goes out without EXTRA_BLEDEVICE.
        if(obj instanceof  BluetoothDevice){
            bund.putParcelable("EXTRA_BLEDEVICE", obj);
        }
        in.putExtras(bund);
        context.sendBroadcast(in);
    }

    /**
     * The action is always ALARMLIGHT. The one-int overload uses ALARMSUCCESS with the same index
     * key, so the argument types alone choose the action.
     */
    public void sendLSBroadcast(Context context, int index,boolean isShake){
        Intent in =new Intent();
        in.setPackage(context.getPackageName());
        in.setAction(LSBleAction.ALARMLIGHT.getName());
        Bundle bund = new Bundle() ;
        bund.putInt("EXTRA_LIGHT_INDEX", index);
        bund.putBoolean("EXTRA_LIGHT_SHAKE", isShake);
        in.putExtras(bund);
        context.sendBroadcast(in);
    }

    /**
     * The action is always CHANGENAME, whatever the name.
     */
    public void sendLSBroadcast(Context context, String name){
        Intent in =new Intent();
        in.setPackage(context.getPackageName());
        in.setAction(LSBleAction.CHANGENAME.getName());
        Bundle bund = new Bundle() ;
        bund.putString("EXTRA_DEVICE_NAME", name);
        in.putExtras(bund);
        context.sendBroadcast(in);
    }

    public void sendLSBroadcast(Context context, int[] data){
        Intent in =new Intent();
        in.setPackage(context.getPackageName());
        in.setAction(LSBleAction.WEIGHTDATA.getName());
        Bundle bund = new Bundle() ;
        bund.putIntArray("EXTRA_WEIGHT_DATA", data);
        in.putExtras(bund);
        context.sendBroadcast(in);
    }

    public void sendLSBroadcast(Context context, int index){
        Intent in =new Intent();
        in.setPackage(context.getPackageName());
        in.setAction(LSBleAction.ALARMSUCCESS.getName());
        Bundle bund = new Bundle() ;
        bund.putInt("EXTRA_LIGHT_INDEX", index);
        in.putExtras(bund);
        context.sendBroadcast(in);
    }
}
