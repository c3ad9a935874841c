/*
 * Drives the GATT side of a BLE link to a box. On connect it discovers services, enables
 * notifications on the ffe1 characteristic and starts a BleCommunicationThread. Notification bytes
 * go through a byte-stuffing parser: two Head bytes start a frame, two Tail bytes end it, and any
 * Head, Tail or Ctrl byte inside the data is preceded by Ctrl. Only 11-byte frames are decoded.
 * Each one becomes either an order or light acknowledgement code, or four 16-bit weight readings
 * that pass a jump filter before reaching the ConnectDeviceCallback. The parser state, the filter
 * history and the gatt field persist across callbacks.
 */
package com.lorvatro.blecon.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.lorvatro.blecon.ble.thread.BleCommunicationThread;
import com.lorvatro.blecon.util.DataUtil;
import com.lorvatro.tang.blecon.service.LSBleService;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class LSBleGattCallback extends BluetoothGattCallback{
	LSBleService lsBleService;
	public interface ConnectDeviceCallback{
		void stateDisconnected();//蓝牙连接断开
		void serviceConnectFail();//服务连接失败
		void connectBoxSuccess();//盒子连接成功
		void connectBoxAbort();//盒子连接终止
		void lostBoxConnect();//失去与盒子的连接
		void orderData(int result);
		void lightData(int result);
		void weightData(int[] results);
	}
	public ConnectDeviceCallback connectDeviceCallback;
	
	public LSBleGattCallback(LSBleService lsBleService){
		this.lsBleService = lsBleService;
		// The service given to the constructor is also the listener, so it must implement
		// ConnectDeviceCallback.
		this.connectDeviceCallback = lsBleService;
	}
	
	/**
	 * Framing bytes. A Ctrl byte is never stored itself; it only marks the next byte as data.
	 */
	byte Head=(byte)0xda;		//头字节
	byte Ctrl=(byte)0xdc;		//控制字节
	byte Tail=(byte)0xde;		//尾字节
	boolean Control_flag;
	byte Rece_old;
	byte Get_Data;
	int Rece_num;
	/**
	 * Holds the unescaped payload of the current frame. Once 200 bytes are stored, the next data
	 * byte abandons the frame.
	 */
	byte[] Read_Data=new byte[200];	//读到的数据
	
	/**
	 * Static, so it is shared by every instance. Each successful discovery stops the previous
	 * thread before starting a new one.
	 */
	static BleCommunicationThread bleCommunicationThread;
	/**
	 * True until the first 11-byte frame arrives; it decides whether a disconnect is reported as
	 * serviceConnectFail or stateDisconnected.
	 */
	boolean isFirst = true;
	
	/**
	 * The same service and characteristic carry both the incoming notifications and the outgoing
	 * writes.
	 */
	static final String UUID_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	static final String UUID_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if (newState == BluetoothProfile.STATE_CONNECTING) {
			Log.i("", "STATE_CONNECTING");
		} else if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.i("", "STATE_CONNECTED");
			// A successful start of discovery resets isFirst, so the next 11-byte frame reports
			// connectBoxSuccess again. A failed start reports serviceConnectFail at once.
			if(gatt.discoverServices()){
				isFirst = true;
			}else{
				this.connectDeviceCallback.serviceConnectFail();
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
			Log.i("", "STATE_DISCONNECTING");
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.i("", "STATE_DISCONNECTED");
			// Releases before reporting, so by the time the listener is called the thread is
			// stopped and gatt is null.
			release();
			if(isFirst)
				this.connectDeviceCallback.serviceConnectFail();
			else
				this.connectDeviceCallback.stateDisconnected();
		}
	}

	/**
	 * Once gatt is null, writeBluetoothLight and writeATOrder do nothing until
	 * onServicesDiscovered or writeOrder sets it again.
	 */
	public void release(){
		if(bleCommunicationThread!=null){
			bleCommunicationThread.stopRun();
			bleCommunicationThread = null;
		}
		gatt = null;
	}
	
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		switch (status) {
		case BluetoothGatt.GATT_SUCCESS:
			Log.i("ble", "GATT_SUCCESS");
			for (BluetoothGattService service : gatt.getServices()) {
				List<BluetoothGattCharacteristic> list_Characteristic = service
						.getCharacteristics();
				Log.i("ble", "====ServiceUUid:" + service.getUuid()
						+ "====CharacteristicSize:" + list_Characteristic.size());
				for (BluetoothGattCharacteristic characteristic : list_Characteristic) {
					Log.i("ble", "=CharaUUid:" + characteristic.getUuid());
					// The first matching characteristic ends the search through the return below.
					// If no service has it, serviceConnectFail is reported after the loops.
					if (characteristic.getUuid().equals(
							UUID.fromString(UUID_CHARACTERISTIC))) {
						try {
							// Blocks this callback thread for 50 ms before notifications are
							// enabled.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						boolean notifying = gatt.setCharacteristicNotification(
								characteristic, true);
						if(notifying){
							Log.i("", "setCharacteristicNotification");
							this.gatt = gatt;
							if(bleCommunicationThread!=null){
								bleCommunicationThread.stopRun();
							}
							bleCommunicationThread = new BleCommunicationThread(this);
							bleCommunicationThread.start();
						}else{
							this.connectDeviceCallback.serviceConnectFail();
						}
						return;
					}
				}
			}
			this.connectDeviceCallback.serviceConnectFail();
			break;
		case BluetoothGatt.GATT_FAILURE:
		default:
			this.connectDeviceCallback.serviceConnectFail();
			break;
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		// A read is issued on every notification; its result is only logged in
		// onCharacteristicRead.
		gatt.readCharacteristic(characteristic);
		try {
			String receiveStr = new String(characteristic.getValue());
			Log.i("ble","-------------------------------onCharacteristicChanged-------------------------------" 
		        + "\n  Length:" + characteristic.getValue().length
		        + "  Result:" + DataUtil.toHexString(characteristic.getValue())
			    + "    string:" + receiveStr);
					if (characteristic.getUuid().equals(
							UUID.fromString(UUID_CHARACTERISTIC))) {
						
			    StringBuilder stringBuilder = new StringBuilder();
			    // Rece_old, Control_flag and Rece_num are fields, so one frame can span several
			    // notifications.
			    byte[] Rece_buff = characteristic.getValue();
			    for(int i=0;i<Rece_buff.length;i++ ){
				    Get_Data=Rece_buff[i];
				    // Two Head bytes in a row start a frame. Setting Rece_num to 0 drops any
				    // partial frame.
				    if((Rece_old == Head)&&(Get_Data == Head)){  //接收到头了
					    Control_flag=true;	
					    Rece_num=0;											
				    }	
				    if(Control_flag){
					    if((Get_Data==Ctrl)||(Get_Data==Head)||(Get_Data==Tail)){//接收到数据里面的包头包尾，要加控制字符
						    // Only a special byte that follows Ctrl is stored. A lone Head is
						    // skipped, and a lone Tail counts only if it completes a Tail Tail
						    // pair.
						    if(Rece_old==Ctrl) {
							    if(Rece_num < Read_Data.length){
								    Read_Data[Rece_num] = Get_Data;
								    Rece_num++;
							    }else{
								    Control_flag = false;
								    Rece_num = 0;
							    }
						    }else if((Get_Data==Tail)&&(Rece_old==Tail)) {//真实的包尾
								for(int x=0;x<Rece_num;x++){
									stringBuilder.append(String.format("%x", Read_Data[x])+" ");
								}
								String showStr = stringBuilder.toString();
								Log.i("data", showStr);
						    	// Frames of any other length are logged here but not decoded.
						    	if(Rece_num==11){
						    		if(isFirst){
						    			Log.i("thread", "连接成功");
						    			connectDeviceCallback.connectBoxSuccess();
						    			isFirst = false;
						    		}
									byte[] data = new byte[11];
									System.arraycopy(Read_Data, 0, data, 0, Rece_num);
									Rece_num=0;
									// If decoding returns null, the method returns, so any bytes
									// left in this notification are not parsed.
									data = DataUtil.decodeMessage(data, 3);
									if(data==null){
										return;
									}
									String str = new String(data);
									if(str.equals(DataUtil.ZERO_YES)){
										connectDeviceCallback.orderData(4);
									}else if(str.equals(DataUtil.STANDARD_YES)){
										connectDeviceCallback.orderData(5);
									}else if(str.equals(DataUtil.RESET_YES)){
										connectDeviceCallback.orderData(8);
									}else if(str.equals(DataUtil.CHANGE_NAME_YES)){
										connectDeviceCallback.orderData(10);
									}else if(str.equals(DataUtil.LIGHT_1_YES)){
										connectDeviceCallback.lightData(11);
									}else if(str.equals(DataUtil.LIGHT_2_YES)){
										connectDeviceCallback.lightData(12);
									}else if(str.equals(DataUtil.LIGHT_3_YES)){
										connectDeviceCallback.lightData(13);
									}else if(str.equals(DataUtil.LIGHT_4_YES)){
										connectDeviceCallback.lightData(14);
									}else{
										// Each reading is two bytes, high then low. Each byte is
										// formatted as two unsigned hex digits. For example, 0x01
										// and 0x2c give "012c", which is 300.
										int[] box = new int[4];
										for(int x=0;x<4;x++){
											String highHex = String.format("%x", data[x*2]);
											if(highHex.length()==1){
												highHex = "0"+highHex;
											}
											String lowHex = String.format("%x", data[x*2+1]);
											if(lowHex.length()==1){
												lowHex = "0"+lowHex;
											}
											int res = Integer.parseInt(highHex+lowHex,16);
											box[x] = res;
										}
										this.box = box;
										// On the first weight frame, -100000 still marks the
										// history as empty, so all three slots of every channel
										// are filled with that reading and send stays unchanged.
										if(lastData[0][0]==-100000){
											for(int channel=0;channel<lastData.length;channel++){
												for (int j = 0; j < lastData[channel].length; j++) {
													lastData[channel][j] = box[channel];
												}
											}
										}else{
											for(int channel=0;channel<lastData.length;channel++){
												// A channel's sent value changes only if the new
												// reading is within 2000 of all three stored
												// readings. For example, with history 500, 510, 505,
												// a reading of 3000 is held back. The reading still
												// goes into the ring, so a steady new level passes
												// once three slots agree with it.
												if(Math.abs(lastData[channel][0]-box[channel])<2000&&Math.abs(lastData[channel][1]-box[channel])<2000&&Math.abs(lastData[channel][2]-box[channel])<2000){
													this.send[channel] = box[channel];
												}
												this.lastData[channel][this.lasti[channel]++] = box[channel];
												if(this.lasti[channel]>=3){
													this.lasti[channel] = 0;
												}
											}
										}
									
										// The same send array object is passed on every frame, and
										// later frames overwrite it.
										connectDeviceCallback.weightData(this.send);
										Control_flag = false;
										Rece_num=0;
									}
									// Any decoded 11-byte frame, acknowledgements included, calls
									// resetStopNum on the running thread.
									if(bleCommunicationThread!=null) bleCommunicationThread.resetStopNum();
					    		}
							}
					    }else{
						    if(Rece_num < Read_Data.length){
							    Read_Data[Rece_num] = Get_Data;
							    Rece_num++;
						    }else{
							    Control_flag = false;
							    Rece_num = 0;
						    }
					    }
				    }
				    // After a Ctrl byte, Rece_old becomes 0 instead of the byte. So an escaped
				    // Head, Tail or Ctrl cannot pair with the next byte to start, end or escape
				    // anything.
				    if(Rece_old == Ctrl){
					    Rece_old=0;
				    }else Rece_old = Get_Data;
			    }
					}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception drops the partial frame. An exception whose message is "abort" also
			// releases the link and reports connectBoxAbort.
			Rece_num = 0;
			if(e!=null&&"abort".equals(e.getMessage())){
				this.release();
				connectDeviceCallback.connectBoxAbort();
			}
		}
	}
	
	/**
	 * Holds the last three readings for each of the four channels; -100000 marks empty. lasti is
	 * each channel's next ring slot, and send holds the last accepted value of each channel.
	 */
	int[][] lastData = {{-100000,-100000,-100000},{-100000,-100000,-100000},{-100000,-100000,-100000},{-100000,-100000,-100000}};
	int[] box = new int[]{0,0,0,0};
	int[] lasti = new int[]{0,0,0,0};
	int[] send = new int[]{0,0,0,0};
	
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
	                                 BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		Log.i("", "onCharacteristicRead    " + new String(characteristic.getValue()));
	}
	
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
	                                  BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		Log.i("", "onCharacteristicWrite   status:" + status);
	}

	public void writeBluetoothLight(){
		if(gatt!=null){
			// The write is skipped when no gatt is stored.
			sendCharacteristic(gatt,DataUtil.getWriteBluetoothLight());
		}
	}

	/**
	 * Looks up the service and characteristic again on each call. writeCharacteristic only queues
	 * the write; its status arrives later in onCharacteristicWrite.
	 */
	public void sendCharacteristic( BluetoothGatt gatt,byte[] msg){
		BluetoothGattService service = gatt.getService(UUID.fromString(UUID_SERVICE));
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(UUID_CHARACTERISTIC));
		characteristic.setValue(msg);
		gatt.writeCharacteristic(characteristic);
	}
	
	BluetoothGatt gatt;
	
	/**
	 * Stores the given gatt so that later writeBluetoothLight and writeATOrder calls can use it. A
	 * null gatt is ignored.
	 */
	public void writeOrder(BluetoothGatt mgatt,byte[] msg){
		if(mgatt!=null){
			gatt = mgatt;
			sendCharacteristic(mgatt,msg);
		}
	}
	
	public void writeATOrder(byte[] msg){
		if(gatt!=null){
			// Brackets the write with beginATOrder and endATOrder when a thread is running. Since
			// the write is asynchronous, endATOrder runs before the device answers.
			if(bleCommunicationThread!=null) bleCommunicationThread.beginATOrder();
			sendCharacteristic(gatt,msg);
			if(bleCommunicationThread!=null) bleCommunicationThread.endATOrder();
		}
	}
}
