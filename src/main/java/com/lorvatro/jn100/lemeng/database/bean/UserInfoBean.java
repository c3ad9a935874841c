/*
 * The health profile as a single stored row. Gson reads each @SerializedName key and also its
 * alternates, so {"weightOrigin":65.5} fills currweight, and written JSON uses "weight". The
 * number fields are primitives, so a key missing from the JSON leaves 0, not null. Setters let
 * screens change values before the row is saved again.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户健康档案。由登录的 userInfo、archiveInfo.profile 及提交问卷后的 userInfo 填充，
 * 键名与服务器返回的一致（sex、weight、actLevel 等）。
 */
@DatabaseTable(tableName = "ls_user_info")
public class UserInfoBean {

	/**
	 * 表中只存当前用户的一份档案：主键固定，每次保存都替换这一行
	 */
	@DatabaseField(id = true)
	private int infoid = 1;

	/**
	 * 性别 "10" 男，"20" 女
	 */
	@Expose
	@SerializedName(value = "sex", alternate = {"gender"})
	@DatabaseField(canBeNull = true)
	private String gender;

	/**
	 * yyyy-MM-dd
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private String birthday;

	/**
	 * 身高(cm)，小于1表示未填写健康问卷
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private int height;

	/** 现体重
	 **/
	@Expose
	@SerializedName(value = "weight", alternate = {"weightOrigin"})
	@DatabaseField(canBeNull = true)
	private float currweight;

	/**
	 * 目标体重
	 */
	@Expose
	@SerializedName(value = "targetWeight", alternate = {"weightTarget"})
	@DatabaseField(canBeNull = true)
	private float weighttarget;

	/**
	 * 活动级别 "10".."50"
	 */
	@Expose
	@SerializedName("actLevel")
	@DatabaseField(canBeNull = true)
	private String actlevel;

	/**
	 * 瘦身难度 2 轻车熟路，1 普通急行，0 激速奔跑
	 */
	@Expose
	@SerializedName("loseLevel")
	@DatabaseField(canBeNull = true)
	private int plancycle;

	/**
	 * 计划开始、结束时间（秒）
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private long planstart;

	/**
	 * Seconds, like planstart. It has a setter here but no getter.
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private long planend;

	@Expose
	@DatabaseField(canBeNull = true)
	private String degree;

	/**
	 * 想瘦的部位，如 "10,30"
	 */
	@Expose
	@SerializedName("losePart")
	@DatabaseField(canBeNull = true)
	private String losepart;

	/**
	 * Maps the lower-case JSON key vipstatus to this field. ORMLite still names the column after
	 * the field.
	 */
	@Expose
	@SerializedName("vipstatus")
	@DatabaseField(canBeNull = true)
	private String vipStatus;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getCurrweight() {
		return currweight;
	}

	public void setCurrweight(float currweight) {
		this.currweight = currweight;
	}

	public float getWeighttarget() {
		return weighttarget;
	}

	public void setWeighttarget(float weighttarget) {
		this.weighttarget = weighttarget;
	}

	public String getActlevel() {
		return actlevel;
	}

	public void setActlevel(String actlevel) {
		this.actlevel = actlevel;
	}

	public int getPlancycle() {
		return plancycle;
	}

	public void setPlancycle(int plancycle) {
		this.plancycle = plancycle;
	}

	public void setPlanstart(long planstart) {
		this.planstart = planstart;
	}

	public void setPlanend(long planend) {
		this.planend = planend;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getLosepart() {
		return losepart;
	}

	public void setLosepart(String losepart) {
		this.losepart = losepart;
	}

	public String getVipStatus() {
		return vipStatus;
	}

	public void setVipStatus(String vipStatus) {
		this.vipStatus = vipStatus;
	}
}
