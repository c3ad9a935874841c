/*
 * One saved search term. ORMLite assigns id on insert, and the caller sets the other fields before
 * saving.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地搜索记录，按 userid 与 type（"dish"/"sport"）查询
 */
@DatabaseTable(tableName = "ls_search_history")
public class SearchHistoryBean {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int userid;

	@DatabaseField(canBeNull = true)
	private String searchKey;

	/**
	 * The creation time is kept as text, unlike the seconds in TokenBean.
	 */
	@DatabaseField(canBeNull = true)
	private String createTime;

	@DatabaseField(canBeNull = true)
	private String type;

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setType(String type) {
		this.type = type;
	}
}
