/*
 * Lists the lunch-box Bluetooth connection states, each carrying a status message plus left and
 * right button texts.
 */
package com.lorvatro.jn100.lemeng.utils;

/**
 * 饭盒连接时的不同状态
 */
public enum LsBluetoothMsgType {
	ScanDevice("扫描设备中……"),
	ScanNotFindDevice("未搜索到设备"),
	Zero("正在进行校准..."),
	Connecting("饭盒连接中……"),
	ConnectFail("蓝牙连接失败"),
	ConnectNonBox("设备验证失败，请确认绑定的是智能饭盒"),
	EatingBreak("设备连接断开","结束用餐","重新连接"),
	ScanNotFindDeviceInEating("未搜索到设备","结束用餐","重新连接");
	
	LsBluetoothMsgType(String msg, String leftBtnText, String rightBtnText){
		this.msg = msg;
		this.leftBtnText = leftBtnText;
		this.rightBtnText = rightBtnText;
	}
	/**
	 * One-argument states get cancel and reconnect as their default button texts.
	 */
	LsBluetoothMsgType(String msg){
		this.msg = msg;
		this.leftBtnText = "取消";
		this.rightBtnText = "重新连接";
	}
	private String msg;
	private String leftBtnText;
	private String rightBtnText;
	
	public String getMsg(){
		return msg;
	}
	public String getLeftBtnText(){
		return leftBtnText;
	}
	public String getRightBtnText(){
		return rightBtnText;
	}
}
