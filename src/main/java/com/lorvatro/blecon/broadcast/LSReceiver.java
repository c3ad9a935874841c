/*
 * Serves as the base for the app's Bluetooth broadcast receivers and holds the sending side of the
 * protocol. Each sendLSBroadcast overload builds an Intent limited to the app's own package, sets
 * an LSBleAction name as the action and puts extras under the keys that the subclasses read back.
 * Some overloads take the action as an argument, while others fix it: ALARMLIGHT, CHANGENAME,
 * WEIGHTDATA and ALARMSUCCESS. Which overload runs is decided by the argument types at compile
 * time.
 */
package com.lorvatro.blecon.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvatro.blecon.broadcast.action.LSBleAction;

public abstract class LSReceiver extends BroadcastReceiver {

    /**
     * Empty by default, so subclasses supply the dispatch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public void sendLSBroadcast(Context context, LSBleAction lsBleAction){
        Intent intent =new Intent();
        // Setting the package confines delivery to receivers inside this application.
        intent.setPackage(context.getPackageName());
        intent.setAction(lsBleAction.getName());
        context.sendBroadcast(intent);
    }

    /**
     * A BluetoothDevice argument, or a bare null literal, resolves to the more specific
     * BluetoothDevice overload below, not to this one.
     */
    public void sendLSBroadcast(Context context, LSBleAction lsBleAction,Object obj){
        Intent intent =new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(lsBleAction.getName());
        Bundle bundle = new Bundle() ;
        // Only a String payload is kept, as the MAC. Any other object, or null, still sends the
        // action but with an empty bundle.
        if(obj instanceof  String){
            bundle.putString("EXTRA_DEVICE_MAC", (String)obj);
        }
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    public void sendLSBroadcast(Context context, LSBleAction lsBleAction,BluetoothDevice device){
        Intent intent =new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(lsBleAction.getName());
        Bundle bundle = new Bundle() ;
        // The instanceof check is false for null, so a null device gives an empty bundle rather
        // than a null entry.
        if(device instanceof  BluetoothDevice){
            bundle.putParcelable("EXTRA_BLEDEVICE", device);
        }
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * The action is fixed to ALARMLIGHT, and both extras are always present for
     * LSBleServiceReceiver to read.
     */
    public void sendLSBroadcast(Context context, int index,boolean isShake){
        Intent intent =new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(LSBleAction.ALARMLIGHT.getName());
        Bundle bundle = new Bundle() ;
        bundle.putInt("EXTRA_LIGHT_INDEX", index);
        bundle.putBoolean("EXTRA_LIGHT_SHAKE", isShake);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * A lone String here is taken as a new device name under CHANGENAME. A MAC must go through the
     * overload that takes an action.
     */
    public void sendLSBroadcast(Context context, String name){
        Intent intent =new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(LSBleAction.CHANGENAME.getName());
        Bundle bundle = new Bundle() ;
        bundle.putString("EXTRA_DEVICE_NAME", name);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    public void sendLSBroadcast(Context context, int[] data){
        Intent intent =new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(LSBleAction.WEIGHTDATA.getName());
        Bundle bundle = new Bundle() ;
        bundle.putIntArray("EXTRA_WEIGHT_DATA", data);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * The action is fixed to ALARMSUCCESS. LSBleActivityReceiver reads this index with a default
     * of 0.
     */
    public void sendLSBroadcast(Context context, int index){
        Intent intent =new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(LSBleAction.ALARMSUCCESS.getName());
        Bundle bundle = new Bundle() ;
        bundle.putInt("EXTRA_LIGHT_INDEX", index);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
