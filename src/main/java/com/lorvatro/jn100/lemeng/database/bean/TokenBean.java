/*
 * Holds a user's access token, its lifetime and the time it was obtained, both in seconds. Adding
 * them gives the time it runs out, so 1000 + 7200 means 8200.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 访问token，由登录的 tokenInfo 或刷新token的返回填充；userid 与 createTime 在本地设置
 */
@DatabaseTable(tableName = "ls_token")
public class TokenBean {

	/**
	 * 主键：刷新后的token替换同一用户的那一行
	 */
	@Expose
	@DatabaseField(id = true)
	private int userid;

	@Expose
	@DatabaseField(canBeNull = true)
	private String token;

	/**
	 * 有效期（秒）
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private long duration;

	/**
	 * 获取token的时间（秒）
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private long createTime;

	public String getToken() {
		return token;
	}

	public long getDuration() {
		return duration;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
}
