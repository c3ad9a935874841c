/*
 * Defines the broadcast action strings for BLE communication, each paired with a Chinese
 * description and an isOrder flag. The eight entries flagged true use "LSACTION_SERVICE_" names
 * and are commands. The entries flagged false use "LSACTION_ACTIVITY_" names and report results.
 * LSIntentFilter reads isOrder to split all values into two IntentFilters.
 */
package com.lorvatro.blecon.broadcast.action;

public enum LSBleAction {

	/**通信指令start
	 * [name = "LSACTION_SERVICE_*", description = "*"]*/
	SCANDEVICE("LSACTION_SERVICE_SCANDEVICE","扫描设备",true),
	SCANFINDDEVICE("LSACTION_ACTIVITY_SCANFINDDEVICE","扫到设备",false),
	SCANFINDONEDEVICE("LSACTION_ACTIVITY_SCANFINDONEDEVICE","发现一个设备",false),
	SCANNOTFINDDEVICE("LSACTION_ACTIVITY_SCANNOTFINDDEVICE","未扫到目标设备",false),
	SCANFINISH("LSACTION_ACTIVITY_SCANFINISH","扫描完成未发现设备",false),
	STARTCONNECT("LSACTION_SERVICE_STARTCONNECT","开始连接",true),
	CONNECTFAIL("LSACTION_ACTIVITY_CONNECTFAIL","连接失败",false),
	CONNECTABORT("LSACTION_ACTIVITY_CONNECTABORT","产品关闭，连接中断",false),
	CONNECTSUCCESS("LSACTION_ACTIVITY_CONNECTSUCCESS","连接成功",false),
	CLOSECONNECT("LSACTION_SERVICE_CLOSECONNECT","断开连接",true),
	CONNECTFINISH("LSACTION_ACTIVITY_CONNECTFINISH","连接断开",false),
	ALARMLIGHT("LSACTION_SERVICE_ALARMLIGHT","提示灯闪",true),
	ALARMSUCCESS("LSACTION_ACTIVITY_ALARMSUCCESS","提示成功",false),
	RECOVERY("LSACTION_SERVICE_RECOVERY","恢复出厂",true),
	RECOVERYFINISH("LSACTION_ACTIVITY_RECOVERYFINISH","恢复出厂完成",false),
	ZERO("LSACTION_SERVICE_ZERO","调零",true),
	ZEROFINISH("LSACTION_ACTIVITY_ZEROFINISH","调零完成",false),
	STANDARD("LSACTION_SERVICE_STANDARD","标定",true),
	STANDARDFINISH("LSACTION_ACTIVITY_STANDARDFINISH","标定完成",false),
	CHANGENAME("LSACTION_SERVICE_CHANGENAME","修改名称",true),
	CHANGENAMEFINISH("LSACTION_ACTIVITY_CHANGENAMEFINISH","修改名称完成",false),
	CHANGENAMEFAIL("LSACTION_ACTIVITY_CHANGENAMEFAIL","修改名称失败",false),
	NOBLUETOOTHADAPTER("LSACTION_ACTIVITY_NOBLUETOOTHADAPTER","无蓝牙适配器",false),
	NOSUPPORTBLE("LSACTION_ACTIVITY_NOSUPPORTBLE","不支持蓝牙BLE通信",false),
	BLE_CONNECTSUCCESS("LSACTION_ACTIVITY_BLE_CONNECTSUCCESS", "ble连接成功", false),
	WEIGHTDATA("LSACTION_ACTIVITY_WEIGHTDATA", "称重数据", false),
	/**通信指令end*/
	/**
	 * 通信指令    true为指令
	 *
	 * service广播:"LSACTION_SERVICE_*"
	 * activity广播:"LSACTION_ACTIVITY_*"
	 *
	 * */
	;


	/**
	 * The intent action string, kept apart from the constant's own name(); getName returns this
	 * field, not the enum identifier.
	 */
	String name;
	String description;
	/** 鉴别是否为指令，true为指令 */
	boolean isOrder;



	LSBleAction(String name, String description, boolean isOrder) {
		this.name = name;
		this.description = description;
		this.isOrder = isOrder;
	}

	/**
	 * Ignores the constant it is called on and scans every value for one whose action string
	 * equals the argument. For example, "LSACTION_SERVICE_ZERO" returns the ZERO description; an
	 * unknown or null argument returns null.
	 */
	public String getDescription(String action) {
		for (LSBleAction lsActionEnum : LSBleAction.values()) {
			if (lsActionEnum.getName().equals(action)) {
				return lsActionEnum.getDescription();
			}
		}
		return null;
	}



	public String getName() {
		return name;
	}
	/**
	 * The setters change the single shared enum constant, so every caller sees the new value,
	 * including filters built afterwards.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isOrder() {
		return isOrder;
	}

	/**
	 * Flipping this moves the action between the two LSIntentFilter filters the next time either
	 * is built.
	 */
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}
}
