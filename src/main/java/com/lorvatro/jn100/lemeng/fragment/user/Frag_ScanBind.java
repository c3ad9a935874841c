/*
 * Drives the device-binding flow: the scan button (or connectBox) clears the found list and asks
 * the hosting BindDeviceActivity to scan, findDevice collects each device once, and scanFinish
 * offers them in a chooser that records bindIndex and sends a connect order for the chosen
 * address. On connectSuccess the link is closed and requestBindDevice registers the device with
 * the server, then updateUserDeviceInfo stores the user's device record before the user is routed
 * onward. The isConnect flag keeps a later scanFinish from reopening the chooser once a connection
 * is under way, and isChecked keeps connectFail silent after verification has succeeded. The
 * fragment must be hosted by BindDeviceActivity, since several paths cast getActivity() to it.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.BindDeviceActivity;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.activity.MainActivity;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.database.bean.DeviceBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsChooseDialog;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.dialog.LsServiceDialog;
import com.lorvatro.jn100.lemeng.fragment.BaseFragmentBle;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LsBluetoothMsgType;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.utils.LsToast;

import java.util.ArrayList;
import java.util.List;

public class Frag_ScanBind extends BaseFragmentBle implements View.OnClickListener,LsJudgeDialog.JudgeListener {
	ImageButton ib_scan;
	/**
	 * Devices found in the current scan, each added once; bindIndex points into it, so it must not
	 * be cleared between picking a device and requestBindDevice reading that index.
	 */
	List<BluetoothDevice> list_device;
	/**
	 * Position in list_device of the device picked in the chooser; it stays -1 until a pick is
	 * made, so requestBindDevice can only run after a pick.
	 */
	int bindIndex=-1;
	/**
	 * Set when a device is picked and cleared when a new scan starts; while it is true, scanFinish
	 * does nothing.
	 */
	boolean isConnect=false;
	/**
	 * Set by connectSuccess and cleared on each new pick, so a connectFail that arrives after
	 * verification shows no dialog.
	 */
	boolean isChecked=false;
	TextView btn_skip;
	public static Frag_ScanBind NewInstance(){
		Frag_ScanBind frag=new Frag_ScanBind();
		return frag;
	}
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A new list is created with each view, so a recreated view starts with no devices.
		list_device=new ArrayList<BluetoothDevice>();
		View view=inflater.inflate(R.layout.frag_scanbind, null);
		ib_scan=(ImageButton) view.findViewById(R.id.ib_scan);
		btn_skip=(TextView) view.findViewById(R.id.tv_bind_right);
		appBack=(LsTextView)view.findViewById(R.id.tv_bind_left);
		return view;
	}
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		ib_scan.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
		appBack.setOnClickListener(this);
		initView();
	}
	private LsTextView appBack;
	private void initView() {
		// If LsAppManager still holds a MainActivity, the user came from inside the app and gets a
		// back button; otherwise this is first-time setup and gets a skip button instead.
		if(LsAppManager.getActivity(MainActivity.class)!=null){
			appBack.setVisibility(View.VISIBLE);
			btn_skip.setVisibility(View.GONE);
		}else{
			appBack.setVisibility(View.GONE);
			btn_skip.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onBack() {
		boolean ifBack=false;
		// When a MainActivity is open and this runs inside BindDeviceActivity, back clears both
		// connection flags and finishes BindDeviceActivity to return there; in every other case
		// the base class decides.
		if(LsAppManager.getActivity(MainActivity.class)!=null && getActivity() instanceof BindDeviceActivity){
			isConnect=false;
			MainActivity main=(MainActivity) LsAppManager.getActivity(MainActivity.class);
			main.isConnected=false;
			((BindDeviceActivity)getActivity()).finish();
			ifBack=true;
		}else{
			ifBack=super.onBack();
		}
		return ifBack;
	}
	
	public void findDevice(BluetoothDevice device) {
		// BluetoothDevice equality compares hardware addresses, so a device reported several times
		// during one scan is added only once.
		if(!list_device.contains(device)){
			list_device.add(device);
		}
	}
	@Override
	/**
	 * 扫描结束
	 */
	public void scanFinish(){
		// Ignored once a device has been picked, so a second scan-finish callback cannot reopen
		// the chooser while a connection is in progress.
		if(!isConnect){
			closeBlueToothDialog();
			if(list_device.size()>0){
				List<String> list=new ArrayList<String>();
				for (BluetoothDevice bd:list_device) {
					String name=bd.getName();
					// Devices without a name get a single space, which keeps the chooser's rows
					// aligned one-to-one with list_device.
					if(name==null){
						name=" ";
					}
					list.add(name);
				}
				final LsChooseDialog dialog=new LsChooseDialog(getActivity(),list);
				dialog.setListener(new LsChooseDialog.ChooseBtnListener() {
					@Override
					public void onclick(View v, Integer[] checks) {
						// checks[0] is the first checked row and doubles as the index into
						// list_device; for example, picking the third row gives bindIndex 2 and
						// connects to list_device.get(2).
						if(dialog.isChooseItem()){
							Log.i("", ""+checks[0]);
							dialog.cancel();
							// isConnect is set before the connect order is sent, so scanFinish
							// stays silent; isChecked is cleared, so a failure on this attempt is
							// reported.
							isConnect=true;
							isChecked=false;
							bindIndex=checks[0];
							showBlueToothDialog(LsBluetoothMsgType.Connecting, null);
							//连接蓝牙
							String mac=list_device.get(checks[0]).getAddress();
							((BindDeviceActivity)getActivity()).sendConnectOrder(mac);
						}else{
							LsToast.show(getActivity(),"请选择设备");
						}
					}
				});
				dialog.show();
			}else{
				//没有找到设备
				scanNotFindDevice();
			}
		}
	}
	/**
	 * Posts the picked device's address and name with from=1; it relies on bindIndex having been
	 * set by the chooser.
	 */
	private void requestBindDevice(){
		RequestParams params=new RequestParams();
		String name=list_device.get(bindIndex).getName();
		// Kept final because the service dialog's click handler further down activates the service
		// for this same address.
		final String mac=list_device.get(bindIndex).getAddress();
		params.put("from", "1");
		params.put("mac", mac);
		params.put("proname", name);
		HttpUtil.post(params, RequestCommand.REQUEST_BIND_DEVICE, new BaseListener(){
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext,err);
			}
			public void onComplete(String content) {
				try {
					Gson gson=new Gson();
					JsonElement je=gson.fromJson(content, JsonElement.class);
					JsonObject jo=null;
					// Any reply that parses counts as a successful bind; a reply that is not a
					// JSON object skips the service dialog and takes the else branch.
					if(je.isJsonObject()){
						jo=je.getAsJsonObject();
					}
					LsToast.show(mContext,"设备绑定成功");
					// A reply with both name and duration opens the service dialog: button 0
					// routes onward through userSuccess, and button 1 activates the service
					// through startMyServer for the same address.
					if(je.isJsonObject()&&jo.has("name")&&jo.has("duration")){
						// The device-info refresh runs alongside the dialog, and its completion is
						// not waited for here.
						updateUserDeviceInfo(new BaseListener() {
							@Override
							public void onError(String err) {
								LsToast.show(mContext, err);
							}
							@Override
							public void onComplete(String content) {
							}
						});
						LsServiceDialog dialgoSservice=new LsServiceDialog(mContext);
						dialgoSservice.setCanceledOnTouchOutside(false);
						dialgoSservice.show();
						dialgoSservice.setOnclickListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									userSuccess();
									break;
								case 1:
									startMyServer(mac);
									break;
								}
							}
						});
					}else{
						updateUserDeviceInfo(new BaseListener() {
							@Override
							public void onError(String err) {
								LsToast.show(mContext, err);
							}
							@Override
							public void onComplete(String content) {
								// When returning to an open MainActivity, both connection flags
								// are cleared and onBack finishes BindDeviceActivity; otherwise
								// the user goes to HealthActivity if the health profile is
								// incomplete, or to MainActivity if it is complete.
								if(LsAppManager.getActivity(MainActivity.class)!=null){
									isConnect=false;
									MainActivity main=(MainActivity) LsAppManager.getActivity(MainActivity.class);
									main.isConnected=false;
									onBack();
								}else{
									if(!UserManager.isCompleteHealth()){
										Intent i=new Intent();
										i.setClass(mContext, HealthActivity.class);
										startActivity(i);
										getActivity().finish();
									}else{
										Intent i=new Intent();
										i.setClass(mContext, MainActivity.class);
										startActivity(i);
										getActivity().finish();
									}
								}
							}
						});
						
					}
					
				} catch (Exception e) {
					// A parsing or display failure is only toasted, and the flow stops here
					// without routing onward.
					e.printStackTrace();
					LsToast.show(mContext,e.getLocalizedMessage());
				}
			};
		});
	}
	/**
	 * 更新用户设备信息
	 */
	private void updateUserDeviceInfo(final BaseListener listener) {
		// Posts with no parameters, parses the reply into a DeviceBean and saves it through
		// UserManager before calling the caller's onComplete, so the caller's routing happens only
		// after the save; any failure is toasted and passed to listener.onError.
		RequestParams params=new RequestParams();
		HttpUtil.post(params,RequestCommand.REQUEST_DEVICE_GETMYDEVICEINFO, new BaseListener(){
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext,"获取设备信息失败："+err);
				listener.onError(err);
			}

			public void onComplete(String content) {
				try {
					Gson gson=new Gson();
					DeviceBean device=gson.fromJson(content, DeviceBean.class);//解析数据
					UserManager.getManager(mContext).saveUserDeviceInfo(device);//保存到数据库
					listener.onComplete("");
				} catch (Exception e) {
					e.printStackTrace();
					LsToast.show(mContext,"获取设备信息失败："+e.getLocalizedMessage());
					listener.onError(e.getLocalizedMessage());
				}
			};
		});
	}
	/**
	 * Starts a fresh scan for the retry buttons of the failure dialogs; it repeats the scan
	 * button's steps but skips the Bluetooth-enabled check.
	 */
	public void connectBox(){
		showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
		list_device.clear();
		((BindDeviceActivity)getActivity()).sendBleOrder(LSBleAction.SCANDEVICE);
		isConnect=false;
	}
	
	@Override
	public void connectFail(){
		// Reports only while verification has not succeeded; confirming rescans through connectBox
		// and cancelling goes back.
		if(!isChecked){
			closeBlueToothDialog();
			showBlueToothDialog(LsBluetoothMsgType.ConnectNonBox, new LsJudgeDialog.JudgeListener() {
				
				@Override
				public void onclick(View v, boolean isConfirm) {
					if(isConfirm){
						connectBox();
					}else{
						onBack();
					}
				}
			});
			LsToast.show(getActivity(), "设备验证失败，请确认绑定的是智能饭盒");
		}
	}
	
	public boolean requestBluetoothOpen(){
		boolean isOk=false;
		// Without BLE support it only warns and returns false; if the adapter is off it asks the
		// system to enable Bluetooth with request code 10 and also returns false, so the user has
		// to press scan again once Bluetooth is on.
		if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) { 
			LsToast.show(getActivity(),"蓝牙版本过低，可能无法使用");
		}else{
			// 获取蓝牙适配器
	        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        // 判断蓝牙是否打开
	        if(!bluetoothAdapter.isEnabled()){
	        	//请求打开蓝牙
	        	Intent intent=new Intent();
	        	intent.setAction("android.bluetooth.adapter.action.REQUEST_ENABLE");
	        	startActivityForResult(intent, 10);
	        }else{
	        	isOk=true;
	        }
		}
		return isOk;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bind_left:
			onBack();
			break;
		case R.id.tv_bind_right:
			closeProgressDialog();
			if(!UserManager.isCompleteHealth()){
				Intent i=new Intent();
				i.setClass(mContext, HealthActivity.class);
				startActivity(i);
				getActivity().finish();
			}else{
				Intent i=new Intent();
				i.setClass(mContext, MainActivity.class);
				startActivity(i);
				getActivity().finish();
			}
			break;
		case R.id.ib_scan:
			if(requestBluetoothOpen()){
				showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
				list_device.clear();
				((BindDeviceActivity)getActivity()).sendBleOrder(LSBleAction.SCANDEVICE);
				isConnect=false;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Confirm requests the service for device_id; cancel routes to HealthActivity or MainActivity
	 * by the same health-profile rule used elsewhere.
	 */
	@Override
	public void onclick(View v, boolean isConfirm) {
		if(isConfirm){
			requestBindService(device_id);
		}else{
			if(!UserManager.isCompleteHealth()){
				Intent i=new Intent();
				i.setClass(mContext, HealthActivity.class);
				startActivity(i);
				getActivity().finish();
			}else{
				Intent i=new Intent();
				i.setClass(mContext, MainActivity.class);
				startActivity(i);
				getActivity().finish();
			}
		}
	}
	/**
	 * Activates the service for the given address and then routes onward through userSuccess; an
	 * error is only toasted and leaves the user on this screen.
	 */
	public void startMyServer(String mac){
		showProgressDialog();
		RequestParams params=new RequestParams();
		params.put("mac", mac);
		params.put("from", "1");
		HttpUtil.post(params, RequestCommand.REQUEST_BIND_SERVICE, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
			@Override
			public void onComplete(String content) {
				closeProgressDialog();
				LsToast.show(mContext,"服务激活成功");
				userSuccess();
			}
		});
	}
	/**
	 * This activity is finished on both branches, so pressing back afterwards does not return to
	 * the binding screen.
	 */
	private void userSuccess() {
		if(!UserManager.isCompleteHealth()){
			Intent i=new Intent();
			i.setClass(mContext, HealthActivity.class);
			startActivity(i);
			getActivity().finish();
		}else{
			Intent i=new Intent();
			i.setClass(mContext, MainActivity.class);
			startActivity(i);
			getActivity().finish();
		}
	}

	/**
	 * Posts only device_id; any reply that parses as a JSON object is taken as activation, and the
	 * user is routed by the health-profile rule.
	 */
	private void requestBindService(int did){
		RequestParams params=new RequestParams();
		String mac=list_device.get(bindIndex).getAddress();
		params.put("device_id", String.valueOf(did));
		HttpUtil.post(params, RequestCommand.REQUEST_BIND_SERVICE, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
			@Override
			public void onComplete(String content) {
				closeProgressDialog();
				try {
					Gson gson=new Gson();
					JsonObject object=gson.fromJson(content, JsonObject.class);
					LsToast.show(getActivity(), "服务激活成功");
					if(!UserManager.isCompleteHealth()){
						Intent i=new Intent();
						i.setClass(mContext, HealthActivity.class);
						startActivity(i);
						getActivity().finish();
					}else{
						Intent i=new Intent();
						i.setClass(mContext, MainActivity.class);
						startActivity(i);
						getActivity().finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LsToast.show(mContext, e.getLocalizedMessage());
				}
				
			}
		});
	}
	int device_id;
	@Override
	public void scanNotFindDevice(){
		// Lets the base class handle the event first, then replaces any open Bluetooth dialog with
		// a not-found dialog whose confirm rescans and whose cancel goes back.
		super.scanNotFindDevice();
		closeBlueToothDialog();
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {
			@Override
			public void onclick(View v, boolean isConfirm) {
				if(isConfirm){
					connectBox();
				}else{
					onBack();
				}
			}
		});
	}
	
	@Override
	public void connectSuccess() {
		closeBlueToothDialog();
		// isChecked is set before the connection is closed, so any connectFail that follows is
		// ignored.
		isChecked=true;
		((BindDeviceActivity)getActivity()).sendBleOrder(LSBleAction.CLOSECONNECT);
		LsToast.show(getActivity(), "智能饭盒验证成功，正在检索服务...");
		requestBindDevice();
	}
	

}
