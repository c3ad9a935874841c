/*
 * Declares what a dish in a box exposes: an id and name, and standard, current, eaten, fill, add
 * and catering weights. It also covers fill and eat percentages, energy and other float values
 * with setters, setBoxWeight taking a weight with a state, and the calls addEat, startEat and
 * eatContinue. All state and behavior live in implementations.
 */
package com.lorvatro.view.boxview;

public interface BoxDish {
	

	public int getDishId();
	
	public String getDishName();
	

	public int getStandWeight();
	

	public int getCurrWeight();
	
	public int getEated();
	
	public void setEated(int eated);
	
	public int getEatedWeight();
	
	
	public int getFillWeight();
	
	

	public void setIntoWeight(int weight);
	
	public int getFillPercent();
	

	/**
	 * 更新数量之后 是否达到吃饭的标准
	 */
	public boolean isEnough();
	
	public int getEatPercent();
	
	
	/**
	 * 获得其加料数
	 */
	public int getEatAddWeight();
	
	
	public void addEat();
	
	public void startEat();
	
	
	public void setBoxWeight(int weight, int state);
	
	public float getDishZf();
	
	public void setDishZf(float zf);
	
	
	public float getDishTshhw();

	public void setDishTshhw(float tshhw);
	
	
	public float getDishEnergy();
	
	public void setDishEnergy(float energy);
	
	public float getDishDbz();
	
	public void setDishDbz(float dbz);
	
	
	public int getEatedEnergy();
	
	public int getEatedCompsbyType(int type);


	public int getCateringWeight();


	public void setCateringWeight(int weight);


	public void eatContinue();
}
