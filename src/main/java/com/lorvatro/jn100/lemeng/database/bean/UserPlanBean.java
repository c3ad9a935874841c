/*
 * Holds a user's plan and profile both as an ORMLite row in ls_user_plan and as a Gson object,
 * with userid as the table key. Exposed fields map to JSON under their own names, except
 * currweight (weightorigin), avoidfood (taboos) and planstartstr (planstart). planstartTime
 * carries no DatabaseField annotation, so ORMLite does not persist it. getPlanstart and
 * setPlanstart work on that long rather than on the planstart JSON string.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ls_user_plan")
public class UserPlanBean {
	
	@Expose
	@DatabaseField(canBeNull = true)
	private String gender;
	
	@Expose
	@DatabaseField(canBeNull = true)
	private String country;
	
	@Expose
	@DatabaseField(canBeNull = true)
	private String nation;
	
	@Expose
	@DatabaseField(canBeNull = true)
	private String religion;
	
	@Expose
	@DatabaseField(canBeNull = true)
	private String birthday;
	
	/**
	 * height, weighttarget, plancycle and currweight are primitives, so despite canBeNull they
	 * never hold null, and a value that was never set reads as 0.
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private float height;
	
	/**
	 * 目标体重
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private float weighttarget;
	
	/**
	 * 计划周数
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private int plancycle;
	
	/** 现体重
	 **/
	@Expose
	@SerializedName("weightorigin")
	@DatabaseField(canBeNull = true)
	private float currweight;
	
	/**
     * 避免食用
     */
	@Expose
	@SerializedName("taboos")
	@DatabaseField(canBeNull = true)
	private String avoidfood;
	
    /**
     * 病史
     */
	@Expose
	@DatabaseField(canBeNull = true)
	private String medicalhistory;
	
	/**
     * 体障分级
     */
	@Expose
	@DatabaseField(canBeNull = true)
	private String classification;
	
	/**
	 * Primary key shared by getId/setId and getUserid/setUserid; because it is an int, a plan that
	 * never had it set is keyed 0.
	 */
	@Expose
	@DatabaseField(id = true)
	private int userid;
	
	/**
	 * 计划开始时间
	 */
	private long planstartTime;
	
	/**
	 * 计划开始时间字符串表示形式
	 */
	@Expose
	@SerializedName("planstart")
	@DatabaseField(canBeNull = true)
	String planstartstr;
	
	/**
     * 活动级别
     */
	@Expose
	@DatabaseField(canBeNull = true)
	private String actlevel;
	
	/**
	 * 个人口号
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private String watchword;
	
	/**
	 * 保持
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	private String keep;
	
	/**
	 * Alias of getUserid, reading the same key field.
	 */
	public int getId() {
		return userid;
	}

	public void setId(int id) {
		this.userid = id;
	}
	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getReligion() {
		return religion;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
	
	public float getWeighttarget() {
		return weighttarget;
	}

	public void setWeighttarget(float weighttarget) {
		this.weighttarget = weighttarget;
	}

	public int getPlancycle() {
		return plancycle;
	}

	public void setPlancycle(int plancycle) {
		this.plancycle = plancycle;
	}

	/**
	 * Returns planstartTime, not the planstartstr that arrives as JSON planstart; nothing in this
	 * class converts between the two.
	 */
	public long getPlanstart() {
		return planstartTime;
	}
	
	public void setPlanstart(long planstart) {
		this.planstartTime = planstart;
	}
	
	public String getWatchword() {
		return watchword;
	}

	public void setWatchword(String watchword) {
		this.watchword = watchword;
	}
	
	/**
	 * Current weight, exchanged in JSON under the name weightorigin.
	 */
	public float getCurrweight() {
		return currweight;
	}

	public void setCurrweight(float currweight) {
		this.currweight = currweight;
	}
	
	/**
	 * Exchanged in JSON under the name taboos.
	 */
	public String getAvoidfood() {
		return avoidfood;
	}

	public void setAvoidfood(String avoidfood) {
		this.avoidfood = avoidfood;
	}
	
	public String getMedicalhistory() {
		return medicalhistory;
	}

	public void setMedicalhistory(String medicalhistory) {
		this.medicalhistory = medicalhistory;
	}
	
	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	/**
	 * The JSON planstart string, which is independent of the long value behind getPlanstart.
	 */
	public String getPlanstartstr() {
		return planstartstr;
	}

	public void setPlanstartstr(String planstartstr) {
		this.planstartstr = planstartstr;
	}
	
	public String getActlevel() {
		return actlevel;
	}

	public void setActlevel(String actlevel) {
		this.actlevel = actlevel;
	}
	
	/**
	 * Same field as getId.
	 */
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getKeep() {
		return keep;
	}

	public void setKeep(String keep) {
		this.keep = keep;
	}
	public void formatRecordDate(){
		 setPlanstart(getPlanstart());
	}
	
}
