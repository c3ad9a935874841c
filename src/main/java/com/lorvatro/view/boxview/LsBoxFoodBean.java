/*
 * Implements BoxDish on top of MealFoodBean: the dish name and id come from the inherited bean,
 * while weights and nutrient rates are public fields. createByDishData builds an instance from a
 * JSON string. setBoxWeight records each scale reading and, for some box states, derives the eaten
 * weight from the fill weight.
 */
package com.lorvatro.view.boxview;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.database.bean.MealFoodBean;

import java.io.Serializable;

public class LsBoxFoodBean extends MealFoodBean implements BoxDish,Serializable{

	private static final long serialVersionUID = 768L;
	private int whichBox;//在那个盒子里面
	public int nowWeight;// 当前重量
	public int eatedWeight;// 已经吃的重量
	public int intoWeight;//填料重量
	public int tempWeight;

	public int cateringWeight;// 分餐重量
	public float energy;// 含能量/100克
	public float zf;// 脂肪含量/100克
	public float dbz;// 蛋白质含量/100克
	public float tshhw;// 碳水化合物含量/100克

	@Override
	public String getDishName() {
		return getFoodName();
	}

	@Override
	public int getDishId() {
		return getId();
	}

	@Override
	public int getCurrWeight() {
		return this.nowWeight;
	}

	@Override
	public int getFillWeight() {
		return this.intoWeight;
	}

	@Override
	public int getEatedWeight() {
		return 0;
	}

	@Override
	public int getEatAddWeight() {
		return 0;
	}

	@Override
	public int getStandWeight() {
		return 0;
	}

	@Override
	public int getFillPercent() {
		return 0;
	}

	@Override
	public int getEatPercent() {
		return 0;
	}

	@Override
	public void setBoxWeight(int weight, int state) {
		nowWeight = weight;
		if (10 == state
				|| 40 == state
				|| 90 == state
				|| 15 == state) {
			nowWeight = weight;
		} else if (20 == state
				|| 50 == state
				|| 25 == state) {
			// 已吃重量 = 填料重量 - 当前重量
			eatedWeight = intoWeight-nowWeight;
			if(eatedWeight<0){
				eatedWeight = 0;
			}
		}
	}

	@Override
	public void startEat() {

	}

	@Override
	public void addEat() {

	}

	@Override
	public void eatContinue() {

	}

	@Override
	public boolean isEnough() {
		return false;
	}

	@Override
	public int getEatedEnergy() {
		return 0;
	}

	@Override
	public int getEatedCompsbyType(int type) {
		return 0;
	}

	@Override
	public int getCateringWeight() {
		return cateringWeight;
	}

	/**
	 * The keys dishid, dishname and the four rate objects must all be present, because
	 * JsonObject.get returns null for a missing key and the call chain then throws.
	 */
	public static LsBoxFoodBean createByDishData(String jsonData) {
		Gson gson = new Gson();
		JsonObject json = gson.fromJson(jsonData, JsonObject.class);
		LsBoxFoodBean bean = new LsBoxFoodBean();
		bean.setDishid(json.get("dishid").getAsInt());
		bean.setDishname(json.get("dishname").getAsString());
		
		// Each rate read from the JSON is divided by 100 before it is stored, e.g. an energy of
		// 250 is stored as 2.5.
		bean.energy = json.get("energyWeightRate").getAsJsonObject().get("energy")
				.getAsFloat() / 100;
		bean.zf = json.get("fatWeightRate").getAsJsonObject().get("fat")
				.getAsFloat() / 100;
		bean.dbz = json.get("proteinWeightRate").getAsJsonObject().get("protein")
				.getAsFloat() / 100;
		bean.tshhw = json.get("carbohydrateWeightRate").getAsJsonObject()
				.get("carbohydrate").getAsFloat() / 100;
		return bean;
	}

	@Override
	public void setCateringWeight(int weight) {
		this.cateringWeight = weight;
	}

	@Override
	public void setIntoWeight(int intoWeight) {
		this.intoWeight = intoWeight;
	}

	@Override
	public float getDishEnergy() {
		return energy;
	}

	@Override
	public float getDishZf() {
		return zf;
	}

	@Override
	public float getDishDbz() {
		return dbz;
	}

	@Override
	public float getDishTshhw() {
		return tshhw;
	}

	@Override
	public void setDishEnergy(float energy) {
		this.energy = energy;
	}

	@Override
	public void setDishZf(float zf) {
		this.zf = zf;
	}

	@Override
	public void setDishDbz(float dbz) {
		this.dbz = dbz;
	}

	@Override
	public void setDishTshhw(float tshhw) {
		this.tshhw = tshhw;
	}

	@Override
	public void setEated(int eated) {
		this.eatedWeight = eated;
	}

	@Override
	public int getEated() {
		return eatedWeight;
	}

}
