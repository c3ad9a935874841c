/*
 * Hosts the main screen and links it to the BLE service. onCreate starts LSBleService, registers
 * an LSBleActivityReceiver for returned-data broadcasts and binds the service. Outgoing commands
 * leave as broadcasts through that receiver. Each incoming event arrives through an
 * LSBleActivityCallBack method, which passes it to the fragment on screen only if getClassBle
 * accepts that fragment's class. getCurFrag looks inside a FragMain container to find the fragment
 * it shows, and one Bluetooth dialog instance is kept and replaced through showBlueToothDialog and
 * closeBlueToothDialog.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.lorvatro.blecon.broadcast.LSBleActivityReceiver;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleActivityCallBack;
import com.lorvatro.blecon.broadcast.filter.LSIntentFilter;
import com.lorvatro.jn100.lemeng.dialog.LsBluetoothDialog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.fragment.home.Frag_Home;
import com.lorvatro.jn100.lemeng.fragment.user.Frag_MyDevice;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.tang.blecon.service.LSBleService;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;

public class MainActivity extends com.ixrelix.core.activity.MainActivity implements LSBleActivityCallBack{
	/**
	 * Kept between calls. It is set to null only when closed while showing; otherwise
	 * showBlueToothDialog reuses it.
	 */
	public LsBluetoothDialog bluetoothDialog;

	/**
	 * Created in onCreate. Until then, sendBleOrder and sendConnectOrder send nothing.
	 */
	LSBleActivityReceiver receiver;
	/**
	 * Bind and unbind both reset it to false, and the connection callbacks leave it alone, so this
	 * class only ever assigns false.
	 */
	public boolean isConnected = false;
	public boolean mActivityIsShow = false;//activity是否显示,返回键是否直接phone
	public boolean mShow = false;///关闭了还是Activity还是清楚了
	boolean isRun0 = true;
	boolean isRun1 = true;
	boolean isRun2 = true;
	boolean isRun3 = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before registerReceiver below. It is given this activity, which implements
		// LSBleActivityCallBack.
		receiver  = new LSBleActivityReceiver(this);
		// Starting the service as well as binding it keeps it running after an unbind, until
		// stopLsBleService is called.
		startLsBleService();
		registerReceiver(receiver,LSIntentFilter.getReturnDataFilter());
		bindLsBleService();
	}
	public void startLsBleService(){
		/**
		 * 启动服务
		 */
		Intent intent  = new Intent();
		intent.setClass(this, LSBleService.class);
		startService(intent);


	}
	public void stopLsBleService(){
		/**
		 * 停止服务
		 */
		Intent intent  = new Intent();
		intent.setClass(this, LSBleService.class);
		stopService(intent);


	}
	
	public void bindLsBleService(){
		/**
		 * 绑定服务
		 */
		Intent intent  = new Intent();
		intent.setClass(this, LSBleService.class);
		bindService(intent, lsServiceConnection, Context.BIND_AUTO_CREATE);
		isConnected = false;
	}
	public void unBindLsBleService(){
		/**解绑服务*/
		try{
			unbindService(lsServiceConnection);
			isConnected = false;
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Both callbacks are empty, so connecting or losing the service changes no state here.
	 */
	ServiceConnection lsServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}
	};
	public void sendBleOrder(LSBleAction action){
		if(receiver!=null)
			receiver.sendLSBroadcast(this, action);
	}
	/**
	 * closeBlueToothDialog runs first, so a dialog on screen is cancelled and a new one is built
	 * with the new type and listener. A dialog that exists but is hidden is reused, and it
	 * receives them through show().
	 */
	public void showBlueToothDialog(LsBluetoothMsgType msgType,LsJudgeDialog.JudgeListener listener){
		////蓝牙可以继续时点击确定要调用的方法
		closeBlueToothDialog();
		if(bluetoothDialog==null){
			bluetoothDialog  = new LsBluetoothDialog(this,msgType,listener);
		}
		bluetoothDialog.show(msgType,listener);
	}
	public void closeBlueToothDialog(){
		if(bluetoothDialog!=null&&bluetoothDialog.isShowing()){
			bluetoothDialog.cancel();
			bluetoothDialog = null;
		}

	}
	public void sendConnectOrder(String mac){
		if(receiver!=null)
			receiver.sendLSBroadcast(this, LSBleAction.STARTCONNECT, mac);
	}
	/**
	 * Unwraps one level: if the top fragment is a FragMain, the fragment it shows is returned
	 * instead, so events reach the visible page rather than its container.
	 */
	public   BaseFragment getCurFrag(){
		BaseFragment frag = getCurrentFragment();
		if(frag instanceof FragMain){
			FragMain fragMain = (FragMain)frag;
			frag = fragMain.getCurrentFragment();
		}
		return frag;
	}
	public boolean isConnected(){
		return isConnected;
	}

	@Override
	public void alarmSuccess(int value) {
		// Every callback follows this pattern. getCurFrag() must not be null, because getClass()
		// is called on it. The cast is reached only for classes getClassBle accepts, and events
		// that arrive while any other page is on top are dropped.
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).alarmSuccess(value);
		}
	}

	@Override
	public void bleConnectSuccess() {
		// Goes to the fragment's connectSuccess, the same target that connectSuccess below uses.
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).connectSuccess();
		}
	}

	@Override
	public void changeNameFail() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).changeNameFail();
		}
	}

	@Override
	public void changeNameFinish() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).changeNameFinish();
		}
	}

	@Override
	public void connectAbort() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).connectAbort();
		}
	}

	@Override
	public void connectFail() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).connectFail();
		}
	}

	@Override
	public void connectFinish() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).connectFinish();
		}
	}

	@Override
	public void connectSuccess() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).connectSuccess();
		}
	}

	@Override
	public void foundOneDevice(BluetoothDevice device) {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).foundOneDevice(device);
		}
	}

	@Override
	public void noBluetoothAdapter() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).noBluetoothAdapter();
		}
	}

	@Override
	public void noSupportBle() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).noSupportBle();
		}
	}

	@Override
	public void recoveryFinish() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).recoveryFinish();
		}
	}

	@Override
	public void scanFindDevice() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).scanFindDevice();
		}
	}

	@Override
	public void scanFinish() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).scanFinish();
		}
	}

	@Override
	public void scanNotFindDevice() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).scanNotFindDevice();
		}
	}

	@Override
	public void standardFinish() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).standardFinish();
		}
	}

	@Override
	public void weightData(int[] values) {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).weightData(values);
		}
	}

	@Override
	public void zeroFinish() {
		if(getClassBle(getCurFrag().getClass())){
			((BaseFragmentBle)getCurFrag()).zeroFinish();
		}
	}
	/**
	 * 后期加页面clss还需要来添加
	 * @param clss
	 * @return
	 */
	public boolean getClassBle(Class<?> clss){	
		// Compares exact classes with ==, so a subclass of Frag_Home or Frag_MyDevice returns
		// false. For example, a FragMain showing Frag_MyDevice passes because getCurFrag returns
		// the inner fragment.
		boolean isBle = false;
		if(clss==Frag_Home.class){
			isBle = true;
		}else if(clss==Frag_MyDevice.class){
			isBle = true;
		}
		return isBle;
	}
	
}
