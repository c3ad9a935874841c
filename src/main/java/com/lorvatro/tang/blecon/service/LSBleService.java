/*
 * Runs Bluetooth LE work for bound clients, with a receiver built around this service as its
 * callback. Box commands from that receiver become scans, GATT connections and writes, and results
 * go back out as broadcasts through the same receiver. Each scan request gets a fresh scan
 * callback. Found devices come back as lsServiceHandler messages, and foundLSDevice opens the GATT
 * link with the shared lsBleGattCallback. Box commands do nothing until both that callback and
 * bluetoothGatt exist, so onStartCommand has to run before a connection can work. Each disconnect
 * or connection-failure callback calls closeBle before it broadcasts.
 */
package com.lorvatro.tang.blecon.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorvatro.blecon.ble.LSBleGattCallback;
import com.lorvatro.blecon.ble.LSBleScanCallback;
import com.lorvatro.blecon.broadcast.LSBleServiceReceiver;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleServiceCallBack;
import com.lorvatro.blecon.broadcast.callback.LSBluetoothStateCallBack;
import com.lorvatro.blecon.broadcast.filter.LSIntentFilter;
import com.lorvatro.blecon.util.DataUtil;

public class LSBleService extends Service implements LSBleServiceCallBack,
		LSBleGattCallback.ConnectDeviceCallback,LSBluetoothStateCallBack {

	BluetoothAdapter bluetoothAdapter;
	LSBleGattCallback lsBleGattCallback;
	LSBleScanCallback lsBleScanCallback;
	LSBleServiceReceiver receiver;
	BluetoothDevice device;
	BluetoothGatt bluetoothGatt;
	public static final String EXTRA_BLEDEVICE = "EXTRA_BLEDEVICE";
	public static final String EXTRA_WEIGHT_DATA = "EXTRA_WEIGHT_DATA";

	public static final String EXTRA_LIGHT_SHAKE = "EXTRA_LIGHT_SHAKE";
	public static final String EXTRA_LIGHT_INDEX = "EXTRA_LIGHT_INDEX";

	public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
	public static final String EXTRA_DEVICE_MAC = "EXTRA_DEVICE_MAC";
	
	/**
	 * Optional listener for the adapter being switched on or off. bluetoothOpen and bluetoothClose
	 * forward to it only when it has been set.
	 */
	LSBluetoothStateCallBack lsBluetoothStateCallBack;
	
	public LSBluetoothStateCallBack getLsBluetoothStateCallBack() {
		return lsBluetoothStateCallBack;
	}

	public void setLsBluetoothStateCallBack(
			LSBluetoothStateCallBack lsBluetoothStateCallBack) {

		this.lsBluetoothStateCallBack = lsBluetoothStateCallBack;
	}
	public static final long SPEED_BLECONNECT = 280;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("", "LSBleService--onCreate");

		// The receiver is built before the adapter check because the no-adapter case already
		// broadcasts through it.
		receiver = new LSBleServiceReceiver(this, this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// On a device with no Bluetooth adapter the service reports this and stops itself, and
		// bluetoothAdapter stays null.
		if (bluetoothAdapter == null) {
			receiver.sendLSBroadcast(this, LSBleAction.NOBLUETOOTHADAPTER);
			this.stopSelf();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("", "LSBleService--onStartCommand:" + this.hashCode());
		// lsBleGattCallback is created only when the LE feature exists. Without it, every box
		// command returns early.
		if (!getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			receiver.sendLSBroadcast(this, LSBleAction.NOSUPPORTBLE);
			this.stopSelf();
		} else {
			Log.v("", "Now SDK Version is " + Build.VERSION.SDK_INT);
			lsBleGattCallback = new LSBleGattCallback(this);
		}
		// START_REDELIVER_INTENT makes the system restart the service with the last intent if it
		// is killed. Each start replaces the gatt callback with a new one.
		return START_REDELIVER_INTENT;
	}

	public class LSBinder extends Binder {
		public LSBleService getLSService() {
			// 返回当前服务对象
			return LSBleService.this;
		}
	}

	LSBinder binder = new LSBinder();

	/**
	 * Handler() attaches to the looper of the thread that creates the service. Each MESSAGE_* code
	 * is routed to its matching method, with the device read from BUNDLE_DEVICE, and unknown codes
	 * are ignored.
	 */
	public Handler lsServiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FOUND_DEVICE: {
				BluetoothDevice device = (BluetoothDevice) msg.getData()
						.getParcelable(BUNDLE_DEVICE);
				LSBleService.this.foundDevice(device);
				break;
			}
			case MESSAGE_NOTFOUND_DEVICE:
				LSBleService.this.notFoundDevice();
				break;
			case MESSAGE_SCAN_FINISH:
				LSBleService.this.scanFinish();
				break;
			case MESSAGE_FOUND_LSDEVICE: {
				BluetoothDevice device = (BluetoothDevice) msg.getData()
						.getParcelable(BUNDLE_DEVICE);
				LSBleService.this.foundLSDevice(device);
				break;
			}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("", "LSBleService--onBind");
		// The receiver is registered only while a client is bound, and onUnbind removes it.
		registerReceiver(receiver, LSIntentFilter.getOrderFilter());
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("", "LSBleService--onRebind");
		super.onRebind(intent);
		registerReceiver(receiver, LSIntentFilter.getOrderFilter());
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("", "LSBleService--onUnbind");
		unregisterReceiver(receiver);
		// Returning true makes the system call onRebind rather than onBind on the next bind, which
		// is why onRebind registers the receiver again.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("", "LSBleService--onDestroy");
		closeBle();
	}

	@SuppressLint("NewApi")
	private void closeBle() {
		try {

			if (bluetoothGatt != null) {
				if (lsBleGattCallback != null)
					lsBleGattCallback.release();

				bluetoothGatt.close();
				bluetoothGatt = null;
				lsBleScanCallback = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void bleStartConnect(String mac) {
		Log.i("", "LSBleService--bleStartConnect");

		if (lsBleScanCallback != null)
			lsBleScanCallback = null;

		// Each call replaces any earlier scan callback with one bound to this mac address.
		lsBleScanCallback = new LSBleScanCallback(this, bluetoothAdapter, mac);
		lsBleScanCallback.scanDevice(2000L);
	}

	@Override
	public void bleScanDevice() {
		Log.i("", "LSBleService--bleScanDevice");
		if (lsBleScanCallback != null) {
			lsBleScanCallback = null;
		}
		// Same as bleStartConnect, except the scan is not tied to one address.
		lsBleScanCallback = new LSBleScanCallback(this, bluetoothAdapter);
		lsBleScanCallback.scanDevice(2000L);
	}

	@Override
	public void bleCloseConnect() {
		Log.i("", "LSBleService--bleCloseConnect");
		closeBle();

		receiver.sendLSBroadcast(this, LSBleAction.CONNECTFINISH);
	}

	@Override
	public void bleBoxAlarmLight(int lightIndex, boolean isShake) {
		Log.i("", "LSBleService--bleBoxAlarmLight");
		if (lsBleGattCallback == null || bluetoothGatt == null)
			return;
		// Indices 1 to 4 pick a light frame, with or without shake. Any other index writes
		// nothing.
		if (isShake) {
			switch (lightIndex) {
			case 1:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight1());
				break;
			case 2:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight2());
				break;
			case 3:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight3());
				break;
			case 4:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight4());
				break;
			}

		} else {
			switch (lightIndex) {
			case 1:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight1NoShake());
				break;
			case 2:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight2NoShake());
				break;
			case 3:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight3NoShake());
				break;
			case 4:
				lsBleGattCallback.writeOrder(bluetoothGatt,
						DataUtil.getWriteLight4NoShake());
				break;
			}

		}

	}

	@Override
	public void bleBoxRecovery() {
		Log.i("", "LSBleService--bleBoxRecovery");
		if (lsBleGattCallback == null || bluetoothGatt == null)
			return;
		lsBleGattCallback.writeOrder(bluetoothGatt, DataUtil.getWriteReset());
	}

	@Override
	public void bleBoxZero() {
		Log.i("", "LSBleService--bleBoxZero");
		if (lsBleGattCallback == null || bluetoothGatt == null)
			return;
		lsBleGattCallback.writeOrder(bluetoothGatt, DataUtil.getWriteClear());
	}

	@Override
	public void bleBoxStandard() {
		Log.i("", "LSBleService--bleBoxStandard");
		if (lsBleGattCallback == null || bluetoothGatt == null)
			return;
		lsBleGattCallback.writeOrder(bluetoothGatt, DataUtil.getWriteMark());
	}

	public void foundDevice(BluetoothDevice device) {
		receiver.sendLSBroadcast(this, LSBleAction.SCANFINDONEDEVICE, device);

	}

	public void notFoundDevice() {
		receiver.sendLSBroadcast(this, LSBleAction.SCANNOTFINDDEVICE);

	}

	@SuppressLint("NewApi")
	public void foundLSDevice(BluetoothDevice device) {
		this.device = device;

		// The earlier connection is closed first so only one BluetoothGatt is open. autoConnect
		// set to false asks for a direct connection now rather than waiting for the device to
		// appear.
		if (bluetoothGatt != null)
			bluetoothGatt.close();

		bluetoothGatt = device.connectGatt(
				this, false, lsBleGattCallback);
		Log.v("", "foundLSDevice");
	}

	public void scanFinish() {

		Log.i("", "scanFinish");
		receiver.sendLSBroadcast(this, LSBleAction.SCANFINISH);

	}

	@Override
	public void stateDisconnected() {
		Log.i("", "stateDisonnected");
		closeBle();
		receiver.sendLSBroadcast(this, LSBleAction.CONNECTFAIL);
	}

	@Override
	public void serviceConnectFail() {
		Log.i("", "stateDisonnected");
		closeBle();
		receiver.sendLSBroadcast(this, LSBleAction.CONNECTFAIL);
	}

	@Override
	public void connectBoxSuccess() {

		Log.i("", "connectBoxSuccess");
		receiver.sendLSBroadcast(this, LSBleAction.CONNECTSUCCESS);
	}

	@Override
	public void lostBoxConnect() {

		Log.i("", "lostBoxConnect");
		closeBle();
		receiver.sendLSBroadcast(this, LSBleAction.CONNECTFAIL);

	}

	@Override
	public void connectBoxAbort() {
		Log.i("", "connectBoxAbort");
		closeBle();
		receiver.sendLSBroadcast(this, LSBleAction.CONNECTABORT);
	}

	public static final int MESSAGE_FOUND_DEVICE = 10;
	public static final int MESSAGE_NOTFOUND_DEVICE = 20;
	public static final int MESSAGE_SCAN_FINISH = 30;
	public static final int MESSAGE_FOUND_LSDEVICE = 40;
	public static final String BUNDLE_DEVICE = "BUNDLE_DEVICE";

	@Override
	public void weightData(int[] data) {
		// Only the first four values are forwarded, and an array shorter than four throws
		// ArrayIndexOutOfBoundsException.
		int[] weights = { data[0], data[1], data[2], data[3] };

		receiver.sendLSBroadcast(this, weights);
	}

	@Override
	public void orderData(int data) {
		// Codes 4, 5 and 8 map to their finished broadcasts. Code 10 closes the connection before
		// reporting the rename, and any other code is ignored.
		switch (data) {
		case 4:
			// 清零完毕
			receiver.sendLSBroadcast(this, LSBleAction.ZEROFINISH);
			break;
		case 5:
			// 标准码完毕
			receiver.sendLSBroadcast(this, LSBleAction.STANDARDFINISH);
			break;
		case 8:
			// 恢复出厂完毕
			receiver.sendLSBroadcast(this, LSBleAction.RECOVERYFINISH);
			break;
		case 10:
			closeBle();

			receiver.sendLSBroadcast(this, LSBleAction.CHANGENAMEFINISH);
			break;
		}
	}

	@Override
	public void lightData(int data) {
		// Codes 11 to 14 report the light number, which is the code minus ten, so 12 broadcasts 2.
		// Any other code sends nothing.
		switch (data) {
		case 11:
			// 1番灯控制完成
			receiver.sendLSBroadcast(this, 1);
			break;
		case 12:
			// 2番灯控制完成
			receiver.sendLSBroadcast(this, 2);
			break;
		case 13:
			// 3番灯控制完成
			receiver.sendLSBroadcast(this, 3);
			break;
		case 14:
			// 4番灯控制完成
			receiver.sendLSBroadcast(this, 4);
			break;
		}
	}

	@Override
	public void bluetoothOpen() {
		Log.v("","Bluetooth Open");
		if (lsBluetoothStateCallBack != null)
			lsBluetoothStateCallBack.bluetoothOpen();

	}

	@Override
	public void bluetoothClose() {
		Log.v("","Bluetooth Close");
		if (lsBluetoothStateCallBack != null)
			lsBluetoothStateCallBack.bluetoothClose();
	}

	@Override
	public void bleBoxChangeName(String newName) {
		Log.i("", "LSBleService--bleBoxZero");
		if (lsBleGattCallback == null || bluetoothGatt == null)
			return;
		// A null or empty name is refused with CHANGENAMEFAIL and nothing is written. Because this
		// check comes after the connection check, nothing is broadcast at all when there is no
		// connection.
		if (newName == null || newName.equals("")) {
			receiver.sendLSBroadcast(this, LSBleAction.CHANGENAMEFAIL);
			return;
		}
		// 20-byte frame: 0xDA 0xDA header, name bytes (slots 4 and 11 skipped,
		// slot 11 holds 20), 0xDE 0xDE trailer
		byte[] nameBytes = newName.getBytes();
		// getBytes uses the platform default charset, so one non-ASCII character can take several
		// of the 14 name bytes.
		byte[] data = new byte[20];
		int i = 0;
		int slot = 2;
		data[0] = (byte) 218;
		data[1] = (byte) 218;
		data[11] = (byte) 20;
		// Slots 2 to 17, less slots 4 and 11, leave room for 14 plain bytes, hence the cap. For
		// the name "ab", 97 goes to slot 2 and 98 to slot 3. The other name slots stay 0, and
		// slots 18 and 19 get the trailer.
		for (i = 0, slot = 2; i < (nameBytes.length > 14 ? 14 : nameBytes.length); i++) {

			if (slot == 11 || slot == 4) {
				slot++;
				// Decrementing i keeps the same name byte so it is tried again at the next slot.
				i--;
				continue;
			}
			// A byte equal to a marker takes the escape 220 before it. The two stay side by side,
			// clear of slots 4 and 11, and a name byte with no room left before the trailer ends
			// the name.
			boolean mark = (nameBytes[i] & 0xff) == 218 || (nameBytes[i] & 0xff) == 222 || (nameBytes[i] & 0xff) == 220;
			// A marked byte at slot 3 or 10 jumps to slot 5 or 12, so the escape and the byte both
			// land past the reserved slot, and slot 3 or 10 stays 0. For name bytes 97 then 218,
			// the 97 goes to slot 2, then data[5] gets 220 and data[6] gets 218.
			if (mark && (slot == 3 || slot == 10))
				slot += 2;
			// At slot 17 a plain byte still fits, but a marked byte needs two slots, so the name
			// stops there.
			if (slot + (mark ? 1 : 0) > 17)
				break;
			if (mark) {
				data[slot++] = (byte) 220;
			}

			data[slot++] = nameBytes[i];

		}
		data[data.length - 2] = (byte) 222;
		data[data.length - 1] = (byte) 222;
		// Java bytes are signed, so the log shows 218 as -38, 220 as -36 and 222 as -34.
		String listString = "";

		for (i = 0; i < data.length; i++) {
			listString += String.valueOf(data[i]) + ",";
		}
		Log.i("=======", listString);
		// Unlike writeOrder, writeATOrder is given only the frame and not bluetoothGatt.
		lsBleGattCallback.writeATOrder(data);
	}
}
