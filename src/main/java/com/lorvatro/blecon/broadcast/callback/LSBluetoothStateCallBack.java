/*
 * Two no-argument callbacks, bluetoothOpen and bluetoothClose, for Bluetooth on/off events.
 */
package com.lorvatro.blecon.broadcast.callback;

public interface LSBluetoothStateCallBack {
    void bluetoothOpen();
    void bluetoothClose();
}
