/*
 * Holds the endpoint addresses the app posts to, passed as the url argument of HttpUtil.post and
 * postMethod. Each REQUEST_ constant is SERVER_URL plus a fixed path, joined once at class
 * initialisation; SERVER_URL is declared first, and static initialisers run in textual order, so
 * it is set before any concatenation reads it. The address is read from
 * LsAppConfig.getServicerAddress() only then, so later changes to it leave these final URLs
 * unchanged. REQUEST_APP_TOKEN is where HttpUtil.refreshToken sends the user id and password.
 * REQUEST_APP_DISH_DETAIL and REQUEST_DISH_DETAILS hold the same path.
 */
package com.lorvatro.jn100.lemeng.net;

import com.lorvatro.jn100.lemeng.app.LsAppConfig;

/*
 * 接口请求命令字集合
 */
public class RequestCommand
{
    /**
     * 服务器地址及端口
     */
    public static final String SERVER_URL = LsAppConfig.getServicerAddress();

    /**
     * 网页地址
     */
    public static String URL_FEEDBACK = "http://203.0.113.25:8002/feedback";
    /**
     * These page addresses are absolute and not built from SERVER_URL, so they do not follow the
     * configured server. They are also non-final, so any code can reassign them at runtime.
     */
    public static String URL_AGREEMENT = "http://203.0.113.25:8002/Agreement";
    /**
     * The query string is part of the value, so extra parameters appended to this URL must begin
     * with an ampersand rather than a question mark.
     */
    public static String URL_ABOUTUS = "http://203.0.113.25:8002/aboutUs?projectName=shoushen";
    
    /**
     * URL_ZHINAN and URL_FAQ use the same host and port as the other page addresses, so moving
     * that host means editing all five strings.
     */
    public static String URL_ZHINAN = "http://203.0.113.25:8002/shoushenGuide";
    /**
     * Non-final fields are not compile-time constants and are never inlined into other classes, so
     * every use reads the current value, including any reassignment.
     */
    public static String URL_FAQ = "http://203.0.113.25:8002/shoushenFAQ";

    /**
     * 【启动页】
     */
    public static final String REQUEST_APP_START = SERVER_URL + "/app/app/start";

    /**
     * 【加载页】
     */
    public static final String REQUEST_APP_WELCOME_BG = SERVER_URL + "/app/app/load";

    /**
     * 【注册页】——获取验证码
     */
    public static final String REQUEST_GET_CODE = SERVER_URL + "/app/user/sendcode";

    /**
     * 【登录页】 登录
     */
    public static final String REQUEST_APP_LOGIN = SERVER_URL + "/app/user/login";

    /**
     * 刷新token
     */
    public static final String REQUEST_APP_TOKEN = SERVER_URL + "/app/user/refreshtoken";

    /**
     * 【引导】 计算难度等级
     */
    public static final String REQUEST_APP_CALCDAYS = SERVER_URL + "/app/ReducePlan/calculateDifficultyLevel";

    /**
     * 饭菜详情
     */
    public static final String REQUEST_APP_DISH_DETAIL = SERVER_URL + "/app/dish/detail";

    /**
     * 获取运动信息
     */
    public static final String REQUEST_APP_SPORTS_GETSPORTSINFO = SERVER_URL + "/app/sports/getSportsInfo";
    
    /**
     * 获取症状
     */
    public static final String REQUEST_ARCHIVE_GETSYMPTOM = SERVER_URL + "/app/archive/getsymptom";

    /**
     *【保存】 创建减重方案
     */
    public static final String REQUEST_ARCHIVE_SAVE = SERVER_URL + "/app/ReducePlan/create";

    /**
     *【搜索】 搜索饭菜
     */
    public static final String REQUEST_SEARCH_DISH = SERVER_URL + "/app/dish/search";

    /**
     *【推荐】 推荐饭菜
     */
    public static final String REQUEST_RECOMMEND_DISH = SERVER_URL + "/app/dish/recommend";

    /**
     *【收藏】 用户所有收藏饭菜
     */
    public static final String REQUEST_DISH_GETUSERCOLLECT = SERVER_URL + "/app/dish/getUserCollect";

    /**
     *【搜索】 搜索运动
     */
    public static final String REQUEST_SEARCH_SPORTS = SERVER_URL + "/app/sports/search";

    /**
     *【推荐】 常用运动推荐
     */
    public static final String REQUEST_RECOMMEND_SPORT = SERVER_URL + "/app/sports/getCommonSports";

    /**
     *【收藏】 用户所有收藏运动
     */
    public static final String REQUEST_SPORT_GETUSERCOLLECT = SERVER_URL + "/app/sports/getUserCollect";

    /**
     *【饭菜详情】 饭菜详情
     */
    public static final String REQUEST_DISH_DETAILS = SERVER_URL + "/app/dish/detail";

    /**
     *【做法】 饭菜做法
     */
    public static final String REQUEST_DISH_PRACTICE = SERVER_URL + "/app/dish/practice";

    /**
     *【简介】 饭菜简介
     */
    public static final String REQUEST_DISH_SYNOPSIS = SERVER_URL + "/app/dish/synopsis";

    /**
     *【收藏】 收藏饭菜
     */
    public static final String REQUEST_DISH_COLLECT = SERVER_URL + "/app/dish/collect";

    /**
     *【收藏】 收藏运动
     */
    public static final String REQUEST_SPORTS_COLLECT = SERVER_URL + "/app/sports/collect";

    /**
     *【记录】 保存饭菜信息
     */
    public static final String REQUEST_DISH_ADD = SERVER_URL + "/app/record/saveDining";

    /**
     *【记录】 编辑饭菜信息
     */
    public static final String REQUEST_DISH_UPDATE = SERVER_URL + "/app/record/editDining";

    /**
     *【血糖】 保存血糖
     */
    public static final String REQUEST_RECORD_SAVEGLUCOSE = SERVER_URL + "/app/record/saveGlucose";

    /**
     *【血糖】 获取血糖记录
     */
    public static final String REQUEST_RECORD_GETGLUCOSE = SERVER_URL + "/app/glucose/getRecords";

    /**
     *【血糖】 删除血糖
     */
    public static final String REQUEST_RECORD_DELGLUCOSE = SERVER_URL + "/app/record/delGlucose";

    /**
     *【饮食】 删除饮食
     */
    public static final String REQUEST_RECORD_DELDISH = SERVER_URL + "/app/record/delDishRecord";

    /**
     *【运动】 删除运动
     */
    public static final String REQUEST_RECORD_DELSPORTSRECORD = SERVER_URL + "/app/record/delSportsRecord";

    /**
     *【记录】 获取某一天的记录信息
     */
    public static final String REQUEST_RECORD_GETINFOBYDATE = SERVER_URL + "/app/record/getRecordInfoByDate";

    /**
     *【血糖】 血糖统计
     */
    public static final String REQUEST_GLUCOSE_GETSTATISTIC = SERVER_URL + "/app/glucose/getStatistic";

    /**
     *【记录】 月份记录日期统计
     */
    public static final String REQUEST_RECORD_GETRECORDDATE = SERVER_URL + "/app/record/getMonthRecordStatics";

    /**
     *【记录】 获取各个药品数据
     */
    public static final String REQUEST_RECORD_GETMEDICINES = SERVER_URL + "/app/record/getMedicines";

    /**
     *【记录】 保存用药信息
     */
    public static final String REQUEST_RECORD_SAVEMEDICINE = SERVER_URL + "/app/record/saveMedicine";

    /**
     *【记录】 编辑用药信息
     */
    public static final String REQUEST_RECORD_EDITMEDICINE = SERVER_URL + "/app/record/editMedicine";

    /**
     *【记录】 删除用药信息
     */
    public static final String REQUEST_RECORD_DELMEDICINE = SERVER_URL + "/app/record/delMedicine";

    /**
     *【记录】 保存血压
     */
    public static final String REQUEST_RECORD_SAVEBLUTDRUCK = SERVER_URL + "/app/record/saveBlutdruck";

    /**
     *【血压】 删除血压
     */
    public static final String REQUEST_RECORD_DELBLUTDRUCK = SERVER_URL + "/app/record/delBlutdruck";

    /**
     *【体重】 保存身体参数
     */
    public static final String REQUEST_RECORD_SAVEBODYPARAM = SERVER_URL + "/app/record/saveBodyParam";

    /**
     *【体重】 删除体重
     */
    public static final String REQUEST_RECORD_DELWEIGHT = SERVER_URL + "/app/record/delWeight";

    /**
     *【腰围】 保存腰围
     */
    public static final String REQUEST_RECORD_SAVEWAIST = SERVER_URL + "/app/record/saveWaist";

    /**
     *【腰围】 删除腰围
     */
    public static final String REQUEST_RECORD_DELWAIST = SERVER_URL + "/app/record/delWaist";

    /**
     *【治疗】 获取治疗方案
     */
    public static final String REQUEST_TREATMENT_GETPLAN = SERVER_URL + "/app/treatment/getPlan";

    /**
     *【其他】 绑定设备
     */
    public static final String REQUEST_BIND_DEVICE = SERVER_URL + "/App/device/bindDevice";

    /**
     *【其他】 绑定服务
     */
    public static final String REQUEST_BIND_SERVICE = SERVER_URL + "/App/device/bindPlan";

    /**
     *【我的】 营养师信息
     */
    public static final String REQUEST_DIETICIAN_DETAIL = SERVER_URL + "/app/dietician/getDetail";

    /**
     *【我的】 评价营养师
     */
    public static final String REQUEST_DIETICIAN_EVAL = SERVER_URL + "/app/dietician/evaluation";

    /**
     *【首页】 获取首页信息
     */
    public static final String REQUEST_DAILY_GETHOME = SERVER_URL + "/app/daily/getHome";

    /**
     *【记录】 保存自有补品
     */
    public static final String REQUEST_DAILY_SAVEPABULUM = SERVER_URL + "/app/daily/savePabulum";

    /**
     *【记录】 删除自有补品
     */
    public static final String REQUEST_DAILY_DELPABULUM = SERVER_URL + "/app/daily/delPabulum";

    /**
     *【记录】 饭菜计算
     */
    public static final String REQUEST_DISH_EVALUATION = SERVER_URL + "/app/dish/compute";

    /**
     *【记录】 保存某次饭菜
     */
    public static final String REQUEST_MEAL_SAVEMEAL = SERVER_URL + "/app/meal/saveMeal";

    /**
     *【记录】 编辑饭菜
     */
    public static final String REQUEST_RECORD_EDITDISHRECORD = SERVER_URL + "/app/record/editDishRecord";

    /**
     *【记录】 保存运动
     */
    public static final String REQUEST_RECORD_SAVESPORTSRECORD = SERVER_URL + "/app/record/saveSportsRecord";

    /**
     *【记录】 获取推荐搭配
     */
    public static final String REQUEST_MEAL_GETRECOMMENDCOMPOSES = SERVER_URL + "/app/meal/getRecommendComposes";

    /**
     *【记录】 保存外带或外卖
     */
    public static final String REQUEST_MEAL_SAVEBROUGHTDINING = SERVER_URL + "/app/meal/saveBroughtDining";

    /**
     *【记录】 获取外带或外卖
     */
    public static final String REQUEST_MEAL_GETBROUGHTDINING = SERVER_URL + "/app/meal/getBroughtDining";

    /**
     *【记录】 获取搭配比例
     */
    public static final String REQUEST_MEAL_GETCOMPOSRATE = SERVER_URL + "/app/meal/getComposRate";

    /**
     *【聊天】 聊天绑定
     */
    public static final String REQUEST_CHAT_BIND = SERVER_URL + "/app/chat/bind";
    /**
	 * 【获取用户状态】
	 */
	public static final String REQUEST_USER_GETSTATUS = SERVER_URL
			+ "/app/user/getStatus";
	
	/**
	 * 【分配营养师】
	 */
	public static final String REQUEST_USER_ASSIGNDIETICIAN = SERVER_URL
			+ "/app/user/assignDietician";
	
	/**
	 * 【个人信息】
	 */
	public static final String REQUEST_USER_MYPAGE = SERVER_URL
			+ "/app/user/mypage";
	
	/**
	 * 【更改个人ID】
	 */
	public static final String REQUEST_USER_CHANGEMYID = SERVER_URL
			+ "/app/user/changeMyId";
	
	/**
	 *  [获取档案信息]
	 */
	public static final String REQUEST_ARCHIVE_GETINFOS = SERVER_URL
	        + "/app/archive/getInfos";
	
	/**
	 *  [获取体检报告]
	 */
	public static final String REQUEST_USER_GETINSPECTREPORT = SERVER_URL
	        + "/app/user/getInspectReport";
	
	/**
	 *  [设置自定义体检数据]
	 */
	public static final String REQUEST_USER_SETINSPECTREPORT = SERVER_URL
	        + "/app/user/setInspectReport";
	
	/**
	 *  [设置闹钟推送]
	 */
	public static final String REQUEST_USER_SETMYCLOCK = SERVER_URL
	        + "/app/user/setMyClock";
	
	/**
	 *  [获取闹钟数据]
	 */
	public static final String REQUEST_USER_GETMYCLOCKLIST = SERVER_URL
	        + "/app/user/getMyClockList";
	
	/**
	 *  [删除闹钟数据]
	 */
	public static final String REQUEST_USER_DELMYCLOCK = SERVER_URL
	        + "/app/user/delMyClock";
	
	/**
	 *  [获取设备信息]
	 */
	public static final String REQUEST_DEVICE_GETMYDEVICEINFO = SERVER_URL
	        + "/app/device/getMyDeviceInfo";
	
	/**
	 *  [获取最新版本]
	 */
	public static final String REQUEST_APP_GETLATESTVERSION = SERVER_URL
	        + "/app/app/getLatestVersion";
	
	/**
	 *  [获取饮食报告]
	 */
	public static final String REQUEST_APP_GETMEALREPORTACTION = SERVER_URL
	        + "/app/meal/getMealReport";
	
	/**
     *【记录】 删除身体参数记录
     */
    public static final String REQUEST_RECORD_DELBODYPARAM = SERVER_URL + "/app/record/delBodyParam";
    
    /**
     *【体重】 体重趋势
     */
    public static final String REQUEST_RECORD_GETWEIGHTTREND = SERVER_URL + "/app/record/getWeightTrend";
    
	/**
     *【收藏】 判断运动是否被收藏
     */
    public static final String REQUEST_SPORTS_ISUSERCOLLECT = SERVER_URL + "/app/sports/isUserCollect";

    /**
     * 【减重 】 减重方案列表
     */
    public static final String REQUEST_USER_GETMYPLAN = SERVER_URL + "/app/user/getMyPlan";
    /**
     * 【减重 】 减重报告数据
     */
    public static final String REQUEST_USER_GETREDUCEREPORT = SERVER_URL + "/app/user/getReduceReport";
}
