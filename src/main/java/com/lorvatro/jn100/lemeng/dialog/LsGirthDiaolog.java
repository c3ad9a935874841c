/*
 * Shows a bottom-anchored panel for entering six girth measurements, each a row with a name, a
 * value text and a delete icon, plus one ruler wheel that edits whichever row is selected. The
 * index pos links a row to the parallel arrays of names, limits and codes. Clicking a row, or a
 * code preset through setCurCode before show, moves pos and reloads the wheel, and each wheel
 * change writes into the selected row. Optional JSON passed to the constructor pre-fills rows, and
 * the left title button hands the filled rows to AddGirthListener as two comma-joined strings.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.TuneWheel;
import com.ixrelix.core.utils.StringUtil;

public class LsGirthDiaolog extends Dialog implements View.OnClickListener{
	/**
	 * Index i here matches minValue, maxValue, codes, listTextView and the row tag, so all these
	 * arrays must keep the same order and a length of six.
	 */
	private String[] names = {"腰围", "胸围", "臀围", "手臂围", "小腿围", "大腿围"};
	/**
	 * Index of the selected row; the wheel listener writes into listTextView[pos], so it must
	 * always point at the highlighted row.
	 */
	private int pos = 0;
	private int curValue;
	private String data;
	public LsGirthDiaolog(Context context, int theme) {
		super(context, R.style.progressdialogStyle);
		// mContext must be set before init(), since initView reads colours and drawables through
		// it.
		mContext = context;
		init();
	}

	public LsGirthDiaolog(Context context, String data) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		this.data = data;
		init();
	}
	
	protected LsGirthDiaolog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		init();
	}
	
	private void init(){
		setContentView(R.layout.dialog_girth_add);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		// The window takes 90% of the stored screen size on each axis.
		int w = (int) (LsAppConfig.SCREEN_WIDTH* 0.9);
		int h =(int) ( LsAppConfig.SCREEN_HEIGHT *0.9);
		window.setLayout(w,  h);
		window.setWindowAnimations(R.style.drop_bottomdialog_anim);
		initView();
	}
	
	private LinearLayout panel;
	private TuneWheel rulerWheel;
	private LsTextView curTextValue;
	private LsTextView[] listTextView;

    private int[] minValue = {40,60,60,10,20,30};
    private int[] maxValue = {110,120,120,45,50,70};
    private String [] codes = {"30","20","40","50","70","60"};
	private LsTextView leftText;
	private LsTextView rightText;
	private LsTextView titleText;
	private void initView(){
		panel = (LinearLayout) findViewById(R.id.dialog_girth_panel);
		rulerWheel = (TuneWheel) findViewById(R.id.dialog_girth);
		curTextValue = (LsTextView) findViewById(R.id.dialog_girth_value);
		leftText = (LsTextView) findViewById(R.id.app_left);
		rightText = (LsTextView) findViewById(R.id.app_right);
		titleText = (LsTextView) findViewById(R.id.app_title);
		titleText.setText("添加围度");
		Drawable left = mContext.getResources().getDrawable(R.drawable.add_dish_yesbtn_selector);
		left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		leftText.setCompoundDrawables(left, null, null, null);
		leftText.setText("");
		leftText.setOnClickListener(this);
		
		Drawable right = mContext.getResources().getDrawable(R.drawable.add_dish_nobtn_selector);
		right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		rightText.setCompoundDrawables(right, null, null, null);
		rightText.setText("");
		rightText.setOnClickListener(this);
		
		listTextView = new LsTextView[names.length];
		panel.removeAllViews();
		// Rows are tagged with their index so the row click handler can recover pos from the
		// clicked view.
		for (int i = 0; i < 6; i++) {
			final View view = getLayoutInflater().inflate(R.layout.item_dialog_girth, null);
			LsTextView name = (LsTextView) view.findViewById(R.id.item_dialog_girth_name);
			final LsTextView value = (LsTextView) view.findViewById(R.id.item_dialog_girth_value);
			
			final ImageView del = (ImageView) view.findViewById(R.id.item_dialog_girth_del);
			name.setText(names[i]);
			del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A space rather than empty text; the row click check trims it, so the row is
					// then treated as unset and gets the midpoint.
					value.setText(" ");
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the highlight from every row before marking the clicked one, so only
					// one row shows the selection colour.
					for (int j = 0; j < panel.getChildCount(); j++) {
						panel.getChildAt(j).setBackgroundColor(mContext.getResources().getColor(R.color.white));
					}
					view.setBackgroundColor(mContext.getResources().getColor(R.color.health_bg_color));
					pos = (Integer) v.getTag();
					if(listTextView[pos].getText()==null||StringUtil.isEmpty(listTextView[pos].getText().toString().trim())){
						// Unset rows start at the midpoint of their range, e.g. row 0 gives
						// (40+110)/2 = 75 and row 3 gives 55/2 = 27 by integer division.
						int defaultValue = (minValue[pos] + maxValue[pos]) / 2;
						curTextValue.setText("" + defaultValue);
						rulerWheel.initViewParam(defaultValue, minValue[pos], maxValue[pos], 2);
					}else{
						// A stored value must be a whole-number string here, since
						// Integer.parseInt throws on text like "75.5".
						int defaultValue = Integer.parseInt(listTextView[pos].getText().toString());
						curTextValue.setText("" + defaultValue);
						rulerWheel.initViewParam(defaultValue, minValue[pos], maxValue[pos], 2);
					}
					
				}
			});
			if (i == 0) {
				view.setBackgroundColor(mContext.getResources().getColor(R.color.health_bg_color));
				pos = 0;
			}
			listTextView[i] =value;
			view.setTag(i);
			panel.addView(view);
		}
		// After the loop pos is 0, so the wheel first opens on the first row's range.
		int defaultValue = (minValue[pos] + maxValue[pos]) / 2;
		curTextValue.setText("" + defaultValue);
		rulerWheel.initViewParam(defaultValue, minValue[pos], maxValue[pos], 2);
		rulerWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				// The float from the wheel is truncated to an int before it is shown and stored in
				// the selected row.
				curValue = (int)value;
				curTextValue.setText("" + curValue);
				listTextView[pos].setText(curValue+"");
			}
			
			@Override
			public void onAnimChangeEnd(float value) {
				
			}
		});
		initViewData();
	}
	
	private void initViewData(){
		// Each element needs either a code matched against codes or, when code is absent, a name
		// matched against names; entries that match neither are skipped.
		if(!StringUtil.isEmpty((data))){
			try {
				Gson gson = new Gson();
				JsonArray ja =gson.fromJson(data,JsonArray.class);
				for (JsonElement je:ja){
					JsonObject jo = je.getAsJsonObject();
					if(jo.has("code")){
						for (int i = 0; i < codes.length; i++) {
							if(jo.get("code").getAsString().equals(codes[i])){
								// The value goes through StringUtil.getNumberStr with 0 so the
								// text can later be read back with Integer.parseInt.
								listTextView[i].setText(StringUtil.getNumberStr(jo.get("value").getAsFloat(),0));
								break;
							}
						}
					}else{
						for (int i = 0; i < names.length; i++) {
							if(jo.get("name").getAsString().equals(names[i])){
								listTextView[i].setText(StringUtil.getNumberStr(jo.get("value").getAsFloat(),0));
								break;
							}
						}
					}

				}
				// Re-centres the wheel on row 0's loaded value, since initView set it to the
				// midpoint before the data was read.
				if(listTextView[0].getText()!=null&&!StringUtil.isEmpty(listTextView[0].getText().toString())){
					int defaultValue = Integer.parseInt(listTextView[0].getText().toString());
					curTextValue.setText("" + defaultValue);
					rulerWheel.initViewParam(defaultValue, minValue[0], maxValue[0], 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String curCode;
	@Override
	public void show() {
		// With a preset code the matching row is selected and the wheel reloaded before showing;
		// an unknown code clears all highlights and leaves pos unchanged.
		if(!StringUtil.isEmpty(curCode)){
			for (int j = 0; j < panel.getChildCount(); j++) {
				panel.getChildAt(j).setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
			for (int i = 0; i < codes.length;i++) {
				if (codes[i].equals(curCode)) {
					panel.getChildAt(i).setBackgroundColor(mContext.getResources().getColor(R.color.health_bg_color));
					pos = i;
					if(listTextView[pos].getText()==null||StringUtil.isEmpty(listTextView[pos].getText().toString())){
						int defaultValue = (minValue[pos] + maxValue[pos]) / 2;
						curTextValue.setText("" + defaultValue);
						rulerWheel.initViewParam(defaultValue, minValue[pos], maxValue[pos], 2);
					}else{
						int defaultValue = Integer.parseInt(listTextView[pos].getText().toString());
						curTextValue.setText("" + defaultValue);
						rulerWheel.initViewParam(defaultValue, minValue[pos], maxValue[pos], 2);
					}
				}
			}
		}
		super.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The left title button confirms; the right one only dismisses, without calling the
		// listener.
		case R.id.app_left:
			submit();
			break;
		case R.id.app_right:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 所有的 值
	 */
	private void submit() {
		// Example: rows 0 and 2 holding 80 and 95 give codeData "30,40" and valueData "80,95";
		// with no filled row both stay empty and the listener still receives them.
		String codeData = "",valueData="";
		for (int i = 0; i < listTextView.length; i++) {
			LsTextView valueText = listTextView[i];
			if(valueText.getText()!=null&&!StringUtil.isEmpty(valueText.getText().toString())){
				String value = valueText.getText().toString();
				codeData = codeData + codes[i] + ",";
				valueData = valueData +  value+ ",";
			}
		}
		// Both strings gain a comma together, so checking codeData alone decides whether to strip
		// the trailing comma from each.
		if(codeData.endsWith(",")){
			codeData = codeData.substring(0, codeData.length() - 1);
			valueData = valueData.substring(0, valueData.length() - 1);
		}
		// submit does not dismiss the dialog.
		if(addGirthListener!=null){
			addGirthListener.add(codeData, valueData);
		}
	}
	
	public interface AddGirthListener{
		public void add(String code,String value);
		public void cancel();
	}
	private Context mContext;
	private AddGirthListener addGirthListener;

	public AddGirthListener getAddGirthListener() {
		return addGirthListener;
	}

	public void setAddGirthListener(AddGirthListener addGirthListener) {
		this.addGirthListener = addGirthListener;
	}


	public String getCurCode() {
		return curCode;
	}

	public void setCurCode(String curCode) {
		this.curCode = curCode;
	}
	
}
