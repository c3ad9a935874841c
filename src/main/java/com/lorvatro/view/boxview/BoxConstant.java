package com.lorvatro.view.boxview;

/**
 * Each type is identified only by its int value, so every value must stay unique. The groups
 * interleave (test 5/15/25, custom 10/20/30), so a numeric range does not identify a group.
 */
public class BoxConstant {

	/**
	 * 色温房定水逻辑类型
	 * 测试版本－－选择环节
	 */
	public static final int TYPE_TEST_CHOOSE = 5;
	/**	 * 色温房定水逻辑类型 
	 * 测试版本－－加水环节
	 */
	public static final int TYPE_TEST_FILL = 15;
	/**	 * 色温房定水逻辑类型
	 *  测试版本－－吃饭环节
	 */
	public static final int TYPE_TEST_EAT = 25;
	/**	 * 色温房定水逻辑类型 
	 * 定制版本－－加水环节
	 */
	public static final int TYPE_CUSTOM_FILL = 10;
	/**	 * 色温房定水逻辑类型 
	 * 定制版本－－吃饭环节
	 */
	public static final int TYPE_CUSTOM_EAT = 20;	
	/**	 * 色温房定水逻辑类型 
	 * 定制版本－－加料环节
	 */
	public static final int TYPE_CUSTOM_EATADD = 30;
	/**	 * 色温房定水逻辑类型 
	 * 普通广告－－加水环节
	 */
	public static final int TYPE_SERVICE_FILL = 40;
	/**	 * 色温房定水逻辑类型 
	 * 普通广告－－吃饭环节
	 */
	public static final int TYPE_SERVICE_EAT = 50;
	/**	 * 色温房定水逻辑类型 
	 * 普通广告－－加料环节
	 */
	public static final int TYPE_SERVICE_EATADD = 60;

	
	/**	 * 色温房定水逻辑类型 
	 * 送餐广告－－加料环节
	 */
	public static final int TYPE_SERVICE_CATERING = 70;
	
	/**	 * 色温房定水逻辑类型 
	 * 送餐广告再次呼唤－－加料环节
	 */
	public static final int TYPE_SERVICE_CATERING_AGAIN = 80;
	
	/**	 * 色温房定水逻辑类型 
	 * 送餐广告－－加水环节
	 */
	public static final int TYPE_SERVICE_CATERING_FILL = 90;
	
	/**	 * 色温房定水逻辑类型 
	 * 送餐广告－－吃饭环节
	 */
	public static final int TYPE_SERVICE_CATERING_EAT = 100;

	
	/**	 * 色温房定水逻辑类型 
	 * 一個盒子－－選擇環節
	 */
	public static final int TYPE_TANG_CHOOSE = 200;
	
	/**	 * 色温房定水逻辑类型 
	 * 多個盒子－－分配環節
	 */
	public static final int TYPE_TANG_ALLOT = 205;
	
	
	/**	 * 色温房定水逻辑类型 
	 * 一個盒子－－加水環節
	 */	
	public static final int TYPE_TANG_FILL = 210;
	
	/**	 * 色温房定水逻辑类型 
	 * 多個盒子－－加料環節
	 */
	public static final int TYPE_TANG_ADD = 215;
	
	
}
