/*
 * Builds IntentFilters from LSBleAction by splitting its values on isOrder. getOrderFilter takes
 * the command actions and adds BluetoothAdapter.ACTION_STATE_CHANGED; getReturnDataFilter takes
 * the rest. Each call builds a new plain IntentFilter.
 */
package com.lorvatro.blecon.broadcast.filter;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import com.lorvatro.blecon.broadcast.action.LSBleAction;

public class LSIntentFilter extends IntentFilter {

    LSBleAction action;

    /**
     * A private constructor keeps outside code from creating instances; only the static builders
     * are meant to be used.
     */
    private LSIntentFilter(){
    }

    /**
     * 定义复杂指令过滤器
     */
    public static IntentFilter getOrderFilter() {
        IntentFilter filter = new IntentFilter();
        for (LSBleAction action : LSBleAction.values()) {
            if(action.isOrder()){
                filter.addAction(action.getName());
            }
        }
        // Adapter on/off changes reach the same receiver as the commands. The return-data filter
        // never includes this action.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * 定义复杂指令返回数据过滤器
     */
    public static IntentFilter getReturnDataFilter() {
        IntentFilter filter = new IntentFilter();
        for (LSBleAction action : LSBleAction.values()) {
            if(!action.isOrder()){
                filter.addAction(action.getName());
            }
        }
        return filter;
    }


}
