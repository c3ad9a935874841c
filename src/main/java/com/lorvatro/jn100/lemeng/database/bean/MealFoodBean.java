/*
 * One dish of a meal. It is Serializable so it can travel in an Intent or Bundle, and getId and
 * getFoodName return dishid and dishname.
 */
package com.lorvatro.jn100.lemeng.database.bean;

import java.io.Serializable;

/**
 * 一餐中的一道菜
 */
public class MealFoodBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int dishid;
	private String dishname;

	public int getId() {
		return dishid;
	}

	public String getFoodName() {
		return dishname;
	}

	public void setDishid(int dishid) {
		this.dishid = dishid;
	}

	public void setDishname(String dishname) {
		this.dishname = dishname;
	}
}
