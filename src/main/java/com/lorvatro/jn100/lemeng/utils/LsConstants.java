/*
 * Maps nutrient keys to localized display names: FoodElementKeys lists ten keys in a fixed order,
 * and getFoodElementName resolves a single key to a string resource through the Context it is
 * given.
 */
package com.lorvatro.jn100.lemeng.utils;

import android.content.Context;

import com.lorvatro.jn100.lemeng.R;

public class LsConstants {
	
	public static final String MY_HX_USERNAME = "myHxUserName";
	public static final String MY_HX_PASSWORD = "myHxPassword";
	public static final String DIETIA_HX_USERNAME = "dietiaHxUserName";
	
	/** 食物元素key*/
	public static final String[] FoodElementKeys = new String[]{"fat","carbohydrate","protein","fiber","vitaminA","vitaminB1","vitaminB2","vitaminC","calcium","iron"};
	/** 根据food_element_key获取food_element_name */
	public static String getFoodElementName (Context context, String key) {
		String elementName = "";
		// Any key not matched below falls back to R.string.other, including a key that differs
		// only in case, such as "Fat".
		int stringId = R.string.other;
		// A null key makes this switch throw NullPointerException.
		switch(key)
		{
		    // "energy" has a name here even though FoodElementKeys does not list it.
		    case "energy":
		    	stringId = R.string.material_element_10;
		    	break;
		    case "fat":
		    	stringId = R.string.material_element_40;
		    	break;
		    case "carbohydrate":
		    	stringId = R.string.material_element_50;
		    	break;
		    case "protein":
		    	stringId = R.string.material_element_30;
		    	break;
		    case "fiber":
		    	stringId = R.string.material_element_60;
		    	break;
		    case "vitaminA":
		    	stringId = R.string.material_element_70;
		    	break;
		    case "vitaminB1":
		    	stringId = R.string.material_element_75;
		    	break;
		    case "vitaminB2":
		    	stringId = R.string.material_element_80;
		    	break;
		    case "vitaminC":
		    	stringId = R.string.material_element_85;
		    	break;
		    case "calcium":
		    	stringId = R.string.material_element_175;
		    	break;
		    case "iron":
		    	stringId = R.string.material_element_180;
		    	break;
		}
		
		elementName = context.getString(stringId);
		return elementName;
	}
}
