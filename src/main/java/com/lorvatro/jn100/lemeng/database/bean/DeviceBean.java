/*
 * One bound box as an ORMLite row filled through Gson. id is both the JSON id and the table key,
 * so saving a device with an existing id overwrites that row.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户绑定的饭盒，由登录的 device 或 getMyDeviceInfo 的返回填充
 */
@DatabaseTable(tableName = "ls_device")
public class DeviceBean {

	@Expose
	@DatabaseField(id = true)
	private int id;

	/**
	 * 饭盒的蓝牙地址（大写，与扫描到的地址比较）
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private String mac;

	public String getMac() {
		return mac;
	}
}
