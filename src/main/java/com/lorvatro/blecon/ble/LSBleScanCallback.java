/*
 * Runs a timed BLE scan and reports to LSBleService through its lsServiceHandler. With a mac set,
 * it waits for that address, sends MESSAGE_FOUND_LSDEVICE and stops scanning. Without one, it
 * reports each new address once as MESSAGE_FOUND_DEVICE. scanDevice starts the scan and arms
 * scanTimeout, which stops scanning and sends either the not-found or the finished message.
 */
package com.lorvatro.blecon.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvatro.tang.blecon.service.LSBleService;

import java.util.HashMap;

public class LSBleScanCallback implements BluetoothAdapter.LeScanCallback{
	/**
	 * Created with no Looper argument, so it uses the creating thread's Looper, and scanTimeout
	 * runs on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Keyed by device address, so repeated advertisements from one device are reported only once.
	 */
	HashMap<String, BluetoothDevice> map_device = new HashMap<String, BluetoothDevice>();
	BluetoothAdapter bluetoothAdapter;
	LSBleService service;
	String mac;
	Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			bluetoothAdapter.stopLeScan(LSBleScanCallback.this);
			// With a mac set, the timeout means the wanted device was never seen, so the not-found
			// message is sent instead of scan-finished.
			if(LSBleScanCallback.this.mac!=null)
				service.lsServiceHandler.sendEmptyMessage(LSBleService.MESSAGE_NOTFOUND_DEVICE);//如果是连接，发送特定信号
			else
				service.lsServiceHandler.sendEmptyMessage(LSBleService.MESSAGE_SCAN_FINISH);
		}
	};
	
	public void addDevice(String mac,BluetoothDevice device){
		if(!map_device.containsKey(mac)){
			map_device.put(mac, device);
		}
	}
	
	public void clearDevice(){
		if(!map_device.isEmpty())
			map_device.clear();
	}

	public LSBleScanCallback(BluetoothAdapter bluetoothAdapter){
		this.bluetoothAdapter = bluetoothAdapter;
	}
	
	public LSBleScanCallback(LSBleService service,BluetoothAdapter bluetoothAdapter){
		this(bluetoothAdapter);
		this.service = service;
		this.bluetoothAdapter = bluetoothAdapter;
	}
	
	public LSBleScanCallback(LSBleService service,BluetoothAdapter bluetoothAdapter,String mac){
		this(service,bluetoothAdapter);
		this.bluetoothAdapter = bluetoothAdapter;
		this.mac = mac;
		
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if(this.mac!=null){//已有连过的蓝牙
			// Only the scanned address is upper-cased, so mac must already be upper case to match.
			if(device.getAddress().toUpperCase().equals(this.mac)){//如果找到记录中的蓝牙，发送连接指令
				Message mes = service.lsServiceHandler.obtainMessage();
				mes.what = LSBleService.MESSAGE_FOUND_LSDEVICE;
				Bundle bundle = new Bundle();
				bundle.putParcelable("BUNDLE_DEVICE", device);
				mes.setData(bundle);
				service.lsServiceHandler.sendMessage(mes);
				// Cancelling the timeout keeps the not-found message from following a successful
				// find.
				handler.removeCallbacks(scanTimeout);
				bluetoothAdapter.stopLeScan(LSBleScanCallback.this);
			}
		}else{//找到的蓝牙
			if (!map_device.containsKey(device.getAddress())) {
				Log.i("ble", "scanFind:"+device.getName()+"  "+device.getAddress());
				map_device.put(device.getAddress(), device);
				Message mes = service.lsServiceHandler.obtainMessage();
				mes.what = LSBleService.MESSAGE_FOUND_DEVICE;
				Bundle bundle = new Bundle();
				bundle.putParcelable("BUNDLE_DEVICE", device);
				mes.setData(bundle);
				service.lsServiceHandler.sendMessage(mes);
			}
		}
	}
	
	public void scanDevice(long time) {
		// Clearing first means every device is reported again in the new scan.
		clearDevice();
		bluetoothAdapter.startLeScan(this);
		// Removing before posting leaves one pending timeout, counted in milliseconds from the
		// latest call.
		handler.removeCallbacks(scanTimeout);
		handler.postDelayed(scanTimeout, time);
	}
	
}
