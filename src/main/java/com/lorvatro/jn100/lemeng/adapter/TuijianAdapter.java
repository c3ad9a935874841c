/*
 * Binds a JsonArray of dish objects to rows of item_tuijian_layout, one element per row. Each row
 * shows dishname, a grey font-tagged energy line built from compmount, and a coloured GI icon
 * chosen by the light value. Row views are looked up once, cached in a holder stored as a view
 * tag, and reused when the list recycles the row. Parsing errors are caught and logged per row, so
 * one bad element does not stop the list from drawing.
 */
package com.lorvatro.jn100.lemeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.utils.StringUtil;

public class TuijianAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;
	private int itemViewResource;
	private JsonArray list;
	private LayoutInflater listContainer; // 视图容器
	private View.OnClickListener itemOnClick;
	private View.OnLongClickListener itemOnLongClick;
	private int pageNumber = 0;
	private int pageSize = 10;

	static class ListItemView { // 自定义控件集合
		public LsTextView name;
		public ImageView levelImg;
		public LsTextView energy;
	}

	// Constructor
	public TuijianAdapter(Context c, JsonArray ja) {
		mContext = c;
		listContainer = LayoutInflater.from(mContext);
		itemViewResource = R.layout.item_tuijian_layout;
		list = ja;
	}

	/**
	 * @return The number of items in the list
	 */
	public int getCount() {
		// A null list gives zero rows and shows as an empty list.
		return list == null ? 0 : list.size();
	}

	/**
	 * @param position
	 *            the position of the item within the adapter's data set.
	 * @return always null
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return always 0
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// The holder is stored and read under the same tag key; setTag and getTag must keep using
		// matching keys.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();

			// 获取DataBean和控件的布局文件的对象
			listItemView.levelImg = (ImageView) convertView.findViewById(R.id.item_tuijian_gi);
			listItemView.name = (LsTextView) convertView.findViewById(R.id.item_tuijian_name);
			listItemView.energy = (LsTextView)convertView.findViewById(R.id.item_tuijian_energy);
			// 设置控件到convertView
			convertView.setTag(R.id.item_tuijian_name, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_tuijian_name);
		}

		try {
			// A non-object element, a missing dishname or compmount, or an out-of-range position
			// throws here or just below and is only logged. Name and energy are set only after
			// both fields are read, so a recycled row then keeps the text of the item it showed
			// before.
			JsonObject jo = list.get(position).getAsJsonObject();

			String dishName = jo.get("dishname").getAsString();
			
			String energyStr = "";
			energyStr += "<font color='#999999'>";
			// compmount is read as a float and passed to StringUtil.getNumberStr with 0 as the
			// second argument, then suffixed as per 100 g.
			energyStr += StringUtil.getNumberStr(jo.get("compmount").getAsFloat(), 0) + "大卡/100g";
			energyStr += "</font>";
			
			listItemView.name.setText(dishName + "");
			listItemView.energy.setText(energyStr + "");
			
			// A missing or JSON-null light value shows the green icon.
			if (jo.has("light") && !jo.get("light").isJsonNull()){
				try {
					// 0, 1 and 2 pick green, yellow and red; any other number, or a value getAsInt
					// cannot read, falls back to green.
					if (jo.get("light").getAsInt() == 0){
						listItemView.levelImg.setImageResource(R.drawable.ic_gi_green);
					}else if (jo.get("light").getAsInt() == 1){
						listItemView.levelImg.setImageResource(R.drawable.ic_gi_yellow);
					}else if (jo.get("light").getAsInt() == 2){
						listItemView.levelImg.setImageResource(R.drawable.ic_gi_red);
					}else
						listItemView.levelImg.setImageResource(R.drawable.ic_gi_green);
				} catch (Exception e) {
					e.printStackTrace();
					listItemView.levelImg.setImageResource(R.drawable.ic_gi_green);
				}
			} else
				listItemView.levelImg.setImageResource(R.drawable.ic_gi_green);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public JsonArray getList() {
		return list;
	}

	public void setList(JsonArray list) {
		this.list = list;
	}

	/**
	 * 绑定单击事件
	 */
	public void setItemOnclickListener(View.OnClickListener itemOnClickListener) {
		this.itemOnClick = itemOnClickListener;
	}

	/**
	 * 绑定长按事件
	 * 
	 * @param itemOnLongClickListener
	 */
	public void setItemOnLongClickListener(View.OnLongClickListener itemOnLongClickListener) {
		this.itemOnLongClick = itemOnLongClickListener;
	}

}
