/*
 * Shows a three-page daily plan of meals and exercises for today, tomorrow and the day after,
 * switched by tapping one of three tab labels or by swiping the ScrollLayout. A tab tap goes
 * through changeView, which moves the highlight and scrolls. A swipe arrives in OnViewChange,
 * which moves the highlight and, for a page not yet filled, requests that date's plan.
 * loadDateRecommend posts the date and, on success, groups the returned dishes into three meals
 * and fills that page's text views and sports list. isLoadRecommend keeps a page that has loaded
 * from being requested again, and initView must run before any load because the loaders write into
 * the views it looks up.
 */
package com.lorvatro.jn100.lemeng.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.ImageLoaderUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.ScrollLayout;
import com.ixrelix.core.widget.TopTabLightView;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 推荐方案碎片
 *
 */
public class Frag_Recommend extends BaseFragment implements View.OnClickListener,ScrollLayout.OnViewChangeListener{
	@InjectView(R.id.top_tab_lightview)
	private TopTabLightView topTabLighter;
	
	@InjectView(R.id.recommend_today)
	private LsTextView recommendToday;
	
	@InjectView(R.id.recommend_tomorrow)
	private LsTextView recommendTomorrow;
	
	@InjectView(R.id.recommend_dayaftertomorrow)
	private LsTextView recommendTomorrow2;
	
	@InjectView(R.id.recommend_scroll_view)
	private ScrollLayout scrollView;
	/*今天布局*/
	private ScrollView layoutToday;
	/*明天布局*/
	private ScrollView layoutTomorrow;
	/*后天布局*/
	private ScrollView layoutTomorrow2;
	
	/**
	 * Index order matches the ScrollLayout child order and the day offset: 0 is today, 1 is
	 * tomorrow, 2 is the day after.
	 */
	private LsTextView[] tabs;
	/**
	 * Last selected page index, written by setTabSelected and setCurTab and read back through
	 * getCurTab.
	 */
	private int curTab=0;
	
	private LsTextView todayBreakfast;
	private LsTextView todayLunch;
	private LsTextView todayDinner;
	private LinearLayout todaySportsPanel;
	
	private LsTextView tomorrowBreakfast;
	private LsTextView tomorrowLunch;
	private LsTextView tomorrowDinner;
	private LinearLayout tomorrowSportsPanel;
	
	private LsTextView tomorrow2Breakfast;
	private LsTextView tomorrow2Lunch;
	private LsTextView tomorrow2Dinner;
	private LinearLayout tomorrow2SportsPanel;
	
	private LayoutInflater sportsInflater;
	private int itemViewResourceSports;
	
	/**
	 * One flag per page, indexed by the day offset from today; onComplete sets it before parsing
	 * the response.
	 */
	private Boolean[] isLoadRecommend={false,false,false}; //是否加载过推荐方案
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_recommend,null);
		// Kept in a field so createSportView can inflate one row per exercise without looking up
		// the inflater again.
		sportsInflater = LayoutInflater.from(mContext);//初始化视图容器 
		itemViewResourceSports = R.layout.item_recommend_sports;
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initView();
		initData();
	}

	public void initView() {
		initTitle();
		// 每日方案
		layoutToday = (ScrollView)scrollView.getChildAt(0);
		layoutTomorrow = (ScrollView)scrollView.getChildAt(1);
		layoutTomorrow2= (ScrollView)scrollView.getChildAt(2);
		 
		todayBreakfast = (LsTextView)layoutToday.findViewById(R.id.breakfastPanel);
		todayLunch = (LsTextView)layoutToday.findViewById(R.id.lunchPanel);
		todayDinner = (LsTextView)layoutToday.findViewById(R.id.dinnerPanel);
		todaySportsPanel = (LinearLayout)layoutToday.findViewById(R.id.layout_recommend);
		
		tomorrowBreakfast = (LsTextView)layoutTomorrow.findViewById(R.id.breakfastPanel);
		tomorrowLunch = (LsTextView)layoutTomorrow.findViewById(R.id.lunchPanel);
		tomorrowDinner = (LsTextView)layoutTomorrow.findViewById(R.id.dinnerPanel);
		tomorrowSportsPanel = (LinearLayout)layoutTomorrow.findViewById(R.id.layout_recommend);
		
		tomorrow2Breakfast = (LsTextView)layoutTomorrow2.findViewById(R.id.breakfastPanel);
		tomorrow2Lunch = (LsTextView)layoutTomorrow2.findViewById(R.id.lunchPanel);
		tomorrow2Dinner = (LsTextView)layoutTomorrow2.findViewById(R.id.dinnerPanel);
		tomorrow2SportsPanel = (LinearLayout)layoutTomorrow2.findViewById(R.id.layout_recommend);
		recommendToday.setOnClickListener(this);
		recommendTomorrow.setOnClickListener(this);
		recommendTomorrow2.setOnClickListener(this);
		
		scrollView.SetOnViewChangeListener(this);
		
		tabs = new LsTextView[]{recommendToday, recommendTomorrow,recommendTomorrow2};
		// tabs must be assigned before this call because setTabSelected loops over it.
		setTabSelected(0);
		topTabLighter.setTopTabCount(tabs.length);
		
		
	}

	public void initData() {
		// Only today is loaded at start; the other two days are requested when the user swipes to
		// them.
		loadDateRecommend(Calendar.getInstance());
	}

	public void initTitle() {
		setTitle("每日方案");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
	}
	
	@Override
	public boolean onBack(){
		// Returning true reports the back press as handled after back2LastFrag runs.
		back2LastFrag(null);
		return true;
	}
	
	private void setTabSelected(int index){
    	setTabSelected(index,true);
    }
	
	/**
	 * The animation flag is set on the lighter before selectTopTab so that it applies to this
	 * move, and the loop leaves exactly one tab selected.
	 */
	private void setTabSelected(int index,boolean isAnimation){
		topTabLighter.setShowAnimation(isAnimation);
		topTabLighter.selectTopTab(index);
		curTab = index;
		for(int i=0; i<tabs.length; i++){
			tabs[i].setSelected(i==index);
		}
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.app_left:
				onBack();
			break;
			case R.id.recommend_today:
				changeView(0);
			break;
			case R.id.recommend_tomorrow:
				changeView(1);
			break;
			case R.id.recommend_dayaftertomorrow:
				changeView(2);
			break;

		 	default:
			break;
		 }
	}
	
	/**
	 * Unlike OnViewChange, this does not start a load itself.
	 */
	public void changeView(int pos) {
		setTabSelected(pos);
		scrollView.scrollToScreen(pos);
	}

	@Override
	public void OnViewChange(int pos) {
		setTabSelected(pos);
		// For example, pos 2 builds a Calendar set to today plus two days. loadDateRecommend
		// repeats the flag check on the offset it computes.
		if(!isLoadRecommend[pos]){
			Calendar cal = Calendar.getInstance();  
			cal.add(Calendar.DATE, pos);  
			loadDateRecommend(cal);
		}
	}
	/**
	 * Holds the four views of one sports row for the duration of one loop pass; it is not attached
	 * to the row.
	 */
	static class ListItemView{ //自定义控件集合  
		public ImageView sportsImg;
		public TextView sportsName;
		public TextView sportsTime;
		public TextView sportsUnit;
	 }
	/**创建运动视图*/
	public void createSportView(JsonArray listSports,int whichDay){
		// Each exercise inflates a new row that is appended to the day's panel, and earlier rows
		// are left in place. A whichDay outside 0 to 2 inflates rows but attaches none.
		for (JsonElement je : listSports) {
			JsonObject jo = je.getAsJsonObject();
			//获取数据 
			View convertView = sportsInflater.inflate(this.itemViewResourceSports, null); //创建view对象 
			ListItemView listItemView = new ListItemView(); 
			listItemView.sportsImg = (ImageView)convertView.findViewById(R.id.item_recommend_sports_img);  
			listItemView.sportsName = (TextView)convertView.findViewById(R.id.item_recommend_sports_name);  
			listItemView.sportsTime = (TextView)convertView.findViewById(R.id.item_recommend_sports_time); 
			listItemView.sportsUnit = (TextView)convertView.findViewById(R.id.item_recommend_sports_unit); 
			
			ImageLoaderUtils.loadImageView(jo.get("mainpic").getAsString(), listItemView.sportsImg);
			listItemView.sportsName.setText(jo.get("sportsname").getAsString()+"");
			// The float is truncated to an int before display: a sportstime of 30.9 shows as "30".
			listItemView.sportsTime.setText((int)jo.get("sportstime").getAsFloat()+"");
			listItemView.sportsUnit.setText(jo.get("unit").getAsString()+"");
			
			switch (whichDay) {
			case 0:
				todaySportsPanel.addView(convertView);
				break;
			case 1:
				tomorrowSportsPanel.addView(convertView);
				break;
			case 2:
				tomorrow2SportsPanel.addView(convertView);
				break;
			default:
				break;
			}
		}
	}
	
	
	/** 创建用餐重量*/
	public String createDishWeight(float weight){
		// The weight is truncated, not rounded: 125.7 gives " <font color='#FF9110'>125g</font> ",
		// with spaces around the markup that separate it from the dish names.
		String text = " <font color='#FF9110'>";
		int grams = (int)weight;
		text+=grams;
		text+="g";
		text+="</font> ";
		return text;
	}
	
	/** 创建餐品视图*/
	public void createDishView(JsonArray ja,int whichDay,int mealType){
		// Builds each dish name followed by its weight markup. For two dishes, rice at 150 and egg
		// at 50, the result is "rice <font…>150g</font> egg <font…>50g</font> ". An empty array
		// yields "", which blanks that meal's text.
		String dishStr = "";
		for (JsonElement je : ja) {
			JsonObject jo = je.getAsJsonObject();
			dishStr+=jo.get("dishname").getAsString();
			dishStr+=createDishWeight(jo.get("dishweight").getAsFloat());
		}
		
		// mealType 1, 2 and 3 are breakfast, lunch and dinner, the same codes that onComplete
		// reads from each dish's "moning" field. Any other day or meal value changes nothing.
		switch (whichDay) {
		case 0:
			switch (mealType) {
			case 1:
				todayBreakfast.setText(dishStr);
			break;
			case 2:
				todayLunch.setText(dishStr);
			break;
			case 3:
				todayDinner.setText(dishStr);;
			break;
			default:
			break;
			}
			break;
		case 1:
			switch (mealType) {
			case 1:
				tomorrowBreakfast.setText(dishStr);
			break;
			case 2:
				tomorrowLunch.setText(dishStr);
			break;
			case 3:
				tomorrowDinner.setText(dishStr);;
			break;
			default:
			break;
			}
			break;
		case 2:
			switch (mealType) {
			case 1:
				tomorrow2Breakfast.setText(dishStr);
			break;
			case 2:
				tomorrow2Lunch.setText(dishStr);
			break;
			case 3:
				tomorrow2Dinner.setText(dishStr);;
			break;
			default:
			break;
			}
			break;
		default:
			break;
		}
	}
	
	/**加载日期推荐*/
	private void loadDateRecommend(Calendar time){
		// The day offset between the requested date and now, computed by LSUtil, selects both the
		// load flag and the page that the response fills.
		final int whichDay = LSUtil.getDaysBetween2Dates(time, Calendar.getInstance());
		if(!isLoadRecommend[whichDay]){
			// Both onError and onComplete close this dialog.
			showProgressDialog();
			RequestParams params = new RequestParams();
			// The server receives the date as formatted by StringUtil.getCalendar2Day under the
			// key "rcmddate".
			params.put("rcmddate", StringUtil.getCalendar2Day(time));
			HttpUtil.post(params,RequestCommand.REQUEST_TREATMENT_GETPLAN,new BaseListener(){
				@Override
				public void onError(String err) {
					closeProgressDialog();
					LsToast.show(mContext, err);
				}
				@Override
				public void onComplete(String content) {
					closeProgressDialog();
					try {
						closeProgressDialog();
						// The flag is set before parsing, so a later swipe to this page does not
						// request it again.
						if(whichDay<isLoadRecommend.length){
							isLoadRecommend[whichDay] = true;
						}
						Gson gson = new Gson();
						JsonObject jo = gson.fromJson(content, JsonObject.class);
						//餐品
						JsonArray listDish = jo.get("dishes").getAsJsonArray(); 
						//运动计划
						JsonArray listSports = jo.get("sports").getAsJsonArray();
						
						JsonArray breakfastDishes = new JsonArray();
						JsonArray lunchDishes = new JsonArray();
						JsonArray dinnerDishes = new JsonArray();
						//按餐品分组
						for (JsonElement je : listDish) {
							JsonObject dish = je.getAsJsonObject();
							// Dishes are grouped by their "moning" value of 1, 2 or 3, and dishes
							// with any other value are not shown.
							switch (dish.get("moning").getAsInt()) {
							case 1:
								breakfastDishes.add(dish);
								break;
							case 2:
								lunchDishes.add(dish);
								break;
							case 3:
								dinnerDishes.add(dish);
								break;
							default:
								break;
							}
						}
						
						//创建视图
						createDishView(breakfastDishes, whichDay,1);
						createDishView(lunchDishes, whichDay,2);
						createDishView(dinnerDishes, whichDay,3);
						//创建运动视图
						createSportView(listSports, whichDay);
						
					} catch (Exception e) {
						e.printStackTrace();
						LsToast.show(mContext, e.getLocalizedMessage());
					}
					
				}
				
			});
		}
	}
	
	/**
	 * Returns the index that setTabSelected or setCurTab last stored.
	 */
	public int getCurTab() {
		return curTab;
	}

	public void setCurTab(int curTab) {
		this.curTab = curTab;
	}

}
