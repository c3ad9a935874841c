/*
 * The logged-in user's row, keyed by userid. The class has only getters, so its values arrive when
 * Gson or ORMLite writes the fields directly.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录用户，由登录返回的 userInfo 填充
 */
@DatabaseTable(tableName = "ls_user")
public class UserBean {

	@Expose
	@DatabaseField(id = true)
	private int userid;

	@Expose
	@DatabaseField(canBeNull = true)
	private String username;

	/**
	 * 刷新token及登录商城时使用的密码
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private String passwd;

	/**
	 * 饭盒名称
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private String proname;

	public int getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getProname() {
		return proname;
	}
}
