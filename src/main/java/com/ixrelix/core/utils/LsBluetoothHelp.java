/*
 * Bluetooth checks through a lazily created singleton: checkBluetoothOn reports whether an adapter
 * exists and is on, and requestBluetoothOpen asks the user to turn it on. Two static helpers ask
 * the package manager whether the device has classic Bluetooth or Bluetooth low energy.
 */
package com.ixrelix.core.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙检查
 */
public class LsBluetoothHelp {
    /**
     * The result of the enable request reaches the activity's onActivityResult with this request
     * code.
     */
    private static final int REQUEST_ENABLE_BT = 10;
    private static LsBluetoothHelp bluetoothHelp;

    public static synchronized LsBluetoothHelp getBluetoothHelp() {
        if (bluetoothHelp == null) {
            bluetoothHelp = new LsBluetoothHelp();
        }
        return bluetoothHelp;
    }

    /**
     * @return 1:蓝牙已打开，0:蓝牙未打开，-1:没有蓝牙
     */
    public int checkBluetoothOn(Activity activity) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing BluetoothManager and a missing adapter both mean no Bluetooth, and both are
        // reported as -1.
        if (adapter == null) {
            return -1;
        }
        return adapter.isEnabled() ? 1 : 0;
    }

    /** 请求用户打开蓝牙 */
    public void requestBluetoothOpen(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /** 是否支持蓝牙 */
    public static boolean isSupportBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /** 是否支持蓝牙低功耗 */
    public static boolean isSupportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
