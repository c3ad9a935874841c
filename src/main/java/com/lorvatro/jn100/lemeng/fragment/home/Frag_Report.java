/*
 * Renders a meal evaluation report from the JSON string passed in the fragment arguments under
 * "reportStr". onCoreViewCreated parses it into jsData, shows the score and total energy, and then
 * calls dishNames and dishComps, which read jsData. dishNames builds one row per dish and feeds
 * each dish's energy to the pie chart. dishComps builds one progress row per nutrient key, shown
 * as fact over standard with the bar set to fact as a percentage of standard.
 */
package com.lorvatro.jn100.lemeng.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.utils.LsConstants;
import com.lorvatro.view.CirclePieChart;
import com.lorvatro.view.FixGridLayout;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.StringUtil;

import roboguice.inject.InjectView;

/**
 * 评测报告
 */
public class Frag_Report extends BaseFragment{
	
	@InjectView(R.id.report_textView_score)
	private LsTextView scoreText;
	
	@InjectView(R.id.report_energy_total)
	private LsTextView energyText;
	
	@InjectView(R.id.report_dish_layout)
	private FixGridLayout fixGridLayout;
	
	/**评价报告字符串*/
	private String reportStr;
	/**评价json对象*/
	private  JsonObject jsData;
	/**gson解析*/
	private Gson gson = new Gson();
	
	/**餐品百分比饼图*/
	@InjectView(R.id.circlePieChart1)
	private CirclePieChart perChart;
	
	/**营养成分添加layout*/
	@InjectView(R.id.report_comps_layout)
	private LinearLayout layoutComps;
	
	
	/**
	 * Twelve images handed out by dish index and reused after the twelfth dish.
	 */
	private int[] chartImages =  {
			R.drawable.ic_piechart_01,
			R.drawable.ic_piechart_02,
			R.drawable.ic_piechart_03,
			R.drawable.ic_piechart_04,
			R.drawable.ic_piechart_05,
			R.drawable.ic_piechart_06,
			R.drawable.ic_piechart_07,
			R.drawable.ic_piechart_08,
			R.drawable.ic_piechart_09,
			R.drawable.ic_piechart_010,
			R.drawable.ic_piechart_011,
			R.drawable.ic_piechart_012
			};
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_report,null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// An empty string is used when the argument is absent.
		reportStr = getArguments().getString("reportStr","");
		try {
			jsData = gson.fromJson(reportStr, JsonObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setTitle("用餐报告");
		setTitleLeftVisible(false, "");
		// The right title button is the only exit shown, and onClick maps app_right to onBack.
		setTitleRightVisible(true, "",getResources().getDrawable(R.drawable.add_dish_nobtn_selector));
		//设置报告
		scoreText.setText(jsData.get("score").getAsFloat()+"");
		energyText.setText(jsData.get("sumEnergy").getAsInt()+"大卡");
		//添加菜品名
		dishNames();
		
		//添加营养成分
		dishComps();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_right:
			onBack();
		break;

		default:
		break;
		}
	}
	
	
	/**添加菜品名*/
	public void dishNames(){
		// Rows are added to the grid in the same order as the "dish" array.
		JsonArray listDish = jsData.get("dish").getAsJsonArray();
		// energies is filled in the same order as the dish views, one energy per dish, and then given
		// to the pie chart.
		float[] energies = new float[listDish.size()];
		int i=0;
		for (JsonElement je : listDish) {
			JsonObject jo = je.getAsJsonObject();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_evaluate_foodinfo, null);
			ImageView img = (ImageView)view.findViewById(R.id.food_chart_image);
			TextView name = (TextView)view.findViewById(R.id.fooditem_textView_foodname);
			TextView weight = (TextView)view.findViewById(R.id.fooditem_textView_weight);
			TextView energy = (TextView)view.findViewById(R.id.fooditem_textView_energy);
			name.setText(jo.get("dishname").getAsString());
			weight.setText((int)jo.get("dishweight").getAsFloat()+"g");
			energy.setText(jo.get("energy").getAsInt()+"大卡");
			// The index wraps around: the 13th dish, i = 12, gets 12 % 12 = 0, the first image.
			img.setImageResource(chartImages[i%chartImages.length]);
			fixGridLayout.addView(view);
			energies[i++] = jo.get("energy").getAsFloat();
		}
		//设置饼状图数值
		perChart.setPieChartData(energies);
	}
	
	public void dishComps(){
		JsonObject jo = jsData.get("element").getAsJsonObject();
		// Rows follow the order of LsConstants.FoodElementKeys, and each key is read as an object
		// under "element".
		for (String key : LsConstants.FoodElementKeys) {
			JsonObject element = jo.get(key).getAsJsonObject();
			layoutComps.addView(getDishCompItem(element,key));
		}
	}
	
	private View getDishCompItem(JsonObject jo,String key){
		String nameStr = LsConstants.getFoodElementName(getActivity(),key);
		// The text is fact and standard, each formatted by StringUtil.getNumberStr with argument
		// 1, joined by "/" and followed by the unit string.
		String valueStr = StringUtil.getNumberStr(jo.get("fact").getAsFloat(), 1)+"/"+StringUtil.getNumberStr(jo.get("standard").getAsFloat(), 1)+jo.get("unit").getAsString();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_report_comps, null);
		TextView nameV = (TextView)view.findViewById(R.id.data_name);
		TextView valueV = (TextView)view.findViewById(R.id.data_value);
		ProgressBar progressV = (ProgressBar)view.findViewById(R.id.data_progress);
		
		nameV.setText(nameStr);
		valueV.setText(valueStr);
		setProgressBg(progressV, key);
		// The bar value is fact as a whole-number percentage of standard: fact 30 with standard 60
		// gives 30*100/60 = 50, and the fraction is truncated.
		progressV.setProgress((int)(jo.get("fact").getAsFloat()*100/jo.get("standard").getAsFloat()));
		return view;
	}
	
	/**按营养成分设置进度条背景*/
	public void setProgressBg(ProgressBar progress,String type){
		// The drawable is chosen by nutrient key. "energy" shares the protein drawable, and any
		// key not listed falls back to the fat drawable.
		switch (type) {
		case "protein":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_dbz));
			break;
		case "fat":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_zf));
			break;
		case "carbohydrate":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_tshhw));
			break;
		case "calcium":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_ca));
			break;
		case "iron":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_fe));
			break;
		case "fiber":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_ssxw));
			break;
		case "vitaminA":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_a));
			break;
		case "vitaminB1":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_b1));
			break;
		case "vitaminB2":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_b2));
			break;
		case "vitaminC":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_c));
			break;
		case "energy":
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_dbz));
			break;

		default:
			progress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar_zf));
			break;
		}
	}
}
