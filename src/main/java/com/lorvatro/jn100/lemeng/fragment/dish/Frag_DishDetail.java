/*
 * Shows one dish's detail page from a JSON string passed in the fragment arguments under "data".
 * onCoreViewCreated parses that string with Gson into the `data` field and sets the title bar.
 * initView then reads `data` to fill the header, the colour-level icon, the calorie figure, the
 * nutrient rows, three ingredient groups and the preparation text. The inflater saved in
 * onCoreCreateView is reused by getRawMaterialItem, so the view must be created before any data is
 * bound. onClick shows or hides the nutrient, ingredient and practice sections and flips each
 * title's arrow.
 */
package com.lorvatro.jn100.lemeng.fragment.dish;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.ImageLoaderUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;

import roboguice.inject.InjectView;

/**
 * 说明	：菜品详情
 *
 */
public class Frag_DishDetail extends BaseFragment {

	@InjectView(R.id.dish_image_icon)
	private ImageView dishImageView;		// 菜品图片
	@InjectView(R.id.dish_leve_image)
	private ImageView dishLevelView;			// 菜品颜色等级
	@InjectView(R.id.dish_name)
	private TextView dishNameView;			// 菜品名称
	@InjectView(R.id.dish_per_energy)
	private TextView dishEnergyView;		// 热量
	
	@InjectView(R.id.dish_desc_title)
	private RelativeLayout descTitleView;	// 描述总布局
	
	@InjectView(R.id.dish_comps_title)
	private RelativeLayout compsTitleView;			// 成分标题
	@InjectView(R.id.dish_comps_loyout)
	private LinearLayout compsListView;				// 成分列表View
	
	@InjectView(R.id.dish_raws_title)
	private RelativeLayout rawsTitleView;			// 原材料标题
	@InjectView(R.id.dish_raws_layout)
	private LinearLayout rawsLayout;				// 原材料布局
	@InjectView(R.id.dish_major_ingredient_layout)
	private LinearLayout major_ingredientListView;	// 主要材料LayoutView
	@InjectView(R.id.dish_major_ingredient_item)
	private LinearLayout major_ingredientItem;		// 主要材料Item
	@InjectView(R.id.dish_seasonings_item)
	private LinearLayout seasoningsItem;			// 调味料item
	@InjectView(R.id.dish_seasonings_layout)
	private LinearLayout seasoningsListView;		// 调味料ListView
	@InjectView(R.id.dish_accessory_layout)
	private LinearLayout accessoryListView;			// 辅助材料ListView
	@InjectView(R.id.dish_accessory_item)
	private LinearLayout accessoryItem;				// 辅助材料Item

	@InjectView(R.id.dish_practice_title)
	private RelativeLayout practiceTitleView;		// 做法标题
	@InjectView(R.id.dish_practice_layout)
	private LinearLayout practiceLayout;			// 做法布局
	@InjectView(R.id.dish_practice_listview)
	private LinearLayout practiceListView;			// 做法列表布局
	@InjectView(R.id.dish_practice_listview_text)
	private LsTextView practiceListViewText;		// 做法文本
	

	@InjectView(R.id.dish_character_loyout)
	private LinearLayout characterLayout;			// 特色布局
	
	@InjectView(R.id.dish_cuisine)
	private TextView dish_cuisineView;				// 菜系
	@InjectView(R.id.dish_quarter)
	private TextView dish_quarterView;				// 季节
	@InjectView(R.id.dish_meal_type)
	private TextView dish_mealtypeView;				// 餐别
	@InjectView(R.id.dish_character)
	private TextView dish_characterView;			// 菜品特色
	
	public boolean isShowTitle = true;
	/**
	 * Row backgrounds for the nutrient list, picked by row index modulo 2: row 0 gets comps_bg01,
	 * row 1 comps_bg02, row 2 comps_bg01 again.
	 */
	private int[] bgColors = new int[]{R.color.comps_bg01, R.color.comps_bg02};
	
	private String dataStr;
	private JsonObject data;
	
	/**
	 * Set in onCoreCreateView and used by getRawMaterialItem; it is null until the view has been
	 * created.
	 */
	private LayoutInflater mInflater;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater= inflater;
		// Inflated without a parent, so the returned view is the layout's own root and is not
		// attached to container here.
		View view = inflater.inflate(R.layout.frag_food_detail, null);
		return view;
	}
	
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// The "data" argument must hold the dish JSON; if it is absent, `data` ends up null and
		// the next lines throw.
		dataStr = getArguments().getString("data");
		
		Gson gson = new Gson();
		// `data` is shared with initView, and every key read there is required: a missing key
		// makes get return null and the following getAs call throws.
		data = gson.fromJson(dataStr, JsonObject.class);
		
		setTitle(data.get("dishname").getAsString());
		setTitleLeftVisible(true, getResources().getString(R.string.title_right_back));
		setTitleRightVisible(false, "");
		
		initView();
	}
	
	private void initView(){
		ImageLoaderUtils.loadImageView(data.get("mainpic").getAsString(), dishImageView);
		dishNameView.setText(data.get("dishname").getAsString());
		
		// light 0 is green, 1 yellow and 2 red; any other value falls back to green, so a light of
		// 5 shows the green icon.
		switch (data.get("light").getAsInt()) {
		case 0: // 绿黄红
			dishLevelView.setImageResource(R.drawable.ic_green_mid);
			break;
		case 1:
			dishLevelView.setImageResource(R.drawable.ic_yellow_mid);
			break;
		case 2:
			dishLevelView.setImageResource(R.drawable.ic_red_mid);
			break;
		default:
			dishLevelView.setImageResource(R.drawable.ic_green_mid);
			break;
		}
		
		// 热量
		dishEnergyView.setText(String.valueOf((int)data.get("energyWeightRate").getAsJsonObject().get("energy").getAsFloat()));
		
		// These four keys must hold strings; a JSON null value makes getAsString throw.
		dish_cuisineView.setText(data.get("cuisine_str").getAsString());
		dish_quarterView.setText(data.get("quarter_str").getAsString());
		dish_mealtypeView.setText(data.get("moning_str").getAsString());
		dish_characterView.setText(data.get("characteristic").getAsString());
		
		// 营养成分
		setNutritionCompsData(data.get("comps").getAsJsonArray());
		// 材料列表
		setMajorListItem(data.get("raws").getAsJsonArray());
		// 制作工艺
		String practiceText = "";
		// Each step's pracdesc is followed by "<br>", so steps "A" and "B" build "A<br>B<br>"; a
		// missing "practices" array yields null and the loop throws.
		for(JsonElement je: data.getAsJsonArray("practices")){
				JsonObject jo = je.getAsJsonObject();
				practiceText += jo.get("pracdesc").getAsString();
				practiceText += "<br>";
		}
		// Removes the trailing 4-character "<br>", turning "A<br>B<br>" into "A<br>B"; with no
		// steps the text stays empty.
		if(practiceText.endsWith("<br>")){
			practiceText = practiceText.substring(0, practiceText.length() - 4);
		}
		practiceListViewText.setText("" + practiceText);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.dish_comps_title:
			rotationArrow(compsTitleView);
			// isShown is false when this view or any ancestor is hidden, so the toggle follows the
			// on-screen state rather than this view's own visibility flag.
			compsListView.setVisibility(compsListView.isShown()?View.GONE:View.VISIBLE);
			break;
		case R.id.dish_raws_title:
			rotationArrow(rawsTitleView);
			rawsLayout.setVisibility(rawsLayout.isShown()?View.GONE:View.VISIBLE);
			break;
		case R.id.dish_practice_title:
			rotationArrow(practiceTitleView);
			practiceListView.setVisibility(practiceListView.isShown()?View.GONE:View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**旋转箭头方向*/
	private void rotationArrow(RelativeLayout v){
		// The arrow is animated only when the title has exactly two children and the second is an
		// ImageView; otherwise the click does not rotate anything. Each click adds 180° about the
		// X axis, so the arrow flips, and after two clicks it is back at 360°.
		if(v.getChildCount() == 2){
			if(v.getChildAt(1) instanceof ImageView){
				ViewPropertyAnimator.animate(v.getChildAt(1))
				.rotationXBy(180)
				.setDuration(300)
				.start();
			}
		}
	}
	
	/**更新原材料*/
	private void setMajorListItem(JsonArray ja){
		// Clearing all three groups first keeps rows from being added twice when this method runs
		// again.
		major_ingredientListView.removeAllViews();
		accessoryListView.removeAllViews();
		seasoningsListView.removeAllViews();
		for (JsonElement je : ja) {
			JsonObject jo = je.getAsJsonObject();
			// rmflag 1 goes to the main ingredients, 2 to accessory materials and 3 to seasonings;
			// entries with any other flag are dropped.
			if(jo.get("rmflag").getAsInt() == 1){
				major_ingredientListView.addView(getRawMaterialItem(jo));
			}else if(jo.get("rmflag").getAsInt() == 2){
				accessoryListView.addView(getRawMaterialItem(jo));
			}else if(jo.get("rmflag").getAsInt() == 3){
				seasoningsListView.addView(getRawMaterialItem(jo));
			}
		}
		// A group's header item is hidden when the group got no rows, so a dish with no rmflag 2
		// entries hides accessoryItem.
		if(major_ingredientListView.getChildCount() > 0){
			major_ingredientItem.setVisibility(View.VISIBLE);
		}else{
			major_ingredientItem.setVisibility(View.GONE);
		}
		if(accessoryListView.getChildCount() > 0){
			accessoryItem.setVisibility(View.VISIBLE);
		}else{
			accessoryItem.setVisibility(View.GONE);
		}
		if(seasoningsListView.getChildCount() > 0){
			seasoningsItem.setVisibility(View.VISIBLE);
		}else{
			seasoningsItem.setVisibility(View.GONE);
		}
	}
	
	/**生成一个原材料Item*/
	private View getRawMaterialItem(JsonObject jo){
		String nameStr = jo.get("rmname").getAsString();
		// The weight is shown as text with "g" appended, so "150" becomes "150g".
		String valueStr = jo.get("weight").getAsString()+"g";
		
		// Reuses the nutrient row layout and hides its bottom divider line.
		View view= mInflater.inflate(R.layout.item_dish_comps, null);
		TextView nameV = (TextView)view.findViewById(R.id.data_name);
		TextView valueV = (TextView)view.findViewById(R.id.data_value);
		view.findViewById(R.id.split_bottom_line).setVisibility(View.GONE);
		nameV.setText(nameStr);
		valueV.setText(valueStr);
		return view;
	}
	
	/**设置营养成分*/
	private void setNutritionCompsData(JsonArray ja){
		// Uses mContext rather than the saved mInflater.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		compsListView.removeAllViews();
		int i = 0;
		for(JsonElement je: ja){
			JsonObject jo = je.getAsJsonObject();
			
			View v = getDishCompItem(inflater, 
					jo.get("codevalue").getAsString(), jo.get("compmount").getAsFloat(), jo.get("units").getAsString());
			// i advances only when a row is added, so the colours alternate over the rows actually
			// shown.
			if(v != null){
				Resources resources = getResources();
				v.setBackgroundColor(resources.getColor(bgColors[i++%2]));
				compsListView.addView(v);
			}
		}
	}
	
	/**获取一个营养成分*/
	private View getDishCompItem(LayoutInflater inflater, String name, float value, String unit){
		// The value is formatted by LSUtil.getNumberStr with 1 as its second argument, and the
		// unit is appended with no space between them.
		String valueStr = LSUtil.getNumberStr(value, 1) + unit;
		View view= inflater.inflate(R.layout.item_dish_comps, null);
		TextView nameV = (TextView)view.findViewById(R.id.data_name);
		TextView valueV = (TextView)view.findViewById(R.id.data_value);
		
		nameV.setText(name);
		valueV.setText(valueStr);
		
		return view;
	}
}
