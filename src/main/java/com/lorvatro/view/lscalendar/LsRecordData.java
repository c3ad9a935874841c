package com.lorvatro.view.lscalendar;

import android.content.Context;

/**
 * hasData sets the cell's record marker in LsCalendarViewOld.
 */
public class LsRecordData {
	/**
	 * 身体各项数据
	 */
	public int bfWeight; // 体脂
	public float bodyWeight; // 体重
	public int suWeight; // 皮下脂肪
	public int luWeight;
	
	public float suEnergy;
	public float luEnergy;
	public float sportsEnergy;
	public float bfEnergy;
	
	public float bodyParam01;
	public float bodyParam02;
	public float bodyParam03;
	public float bodyParam04;
	public float bodyParam05;
	public float bodyParam06;
	
	public int bodyParamType;
	
	/**
	 * 是否签到 true:签到;false:没签到
	 */
	public boolean isSignIn = false;
	public boolean hasData = false;

	/**
	 * This index cycles through bodyParams and wraps at both ends. bodyParamType is kept equal to
	 * bodyParams[typeIndex].
	 * While bodyParams is empty, the type stays as it is.
	 */
	private int typeIndex = 0;

	public static final int[] bodyParams = new int[] {};
	
	public float getCurrTypeValue() {
		float value = bodyParam01;
		return value;
	}

	public String getCurrTypeName(Context context) {
		String name = "";
		return name;
	}

	public void nextBodyType() {
		if (bodyParams.length == 0) {
			return;
		}
		typeIndex++;
		if (typeIndex >= bodyParams.length) {
			typeIndex = 0;
		}
		bodyParamType = bodyParams[typeIndex];
	}

	public void lastBodyType() {
		if (bodyParams.length == 0) {
			return;
		}
		typeIndex--;
		if (typeIndex < 0) {
			typeIndex = bodyParams.length - 1;
		}
		bodyParamType = bodyParams[typeIndex];
	}
}
