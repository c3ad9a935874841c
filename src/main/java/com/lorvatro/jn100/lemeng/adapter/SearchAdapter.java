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

/**
 * List adapter for JSON objects in two shapes. An object with "dishname" is read as a dish, and
 * any other object is read as a sport entry.
 */
public class SearchAdapter extends BaseAdapter {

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
	public SearchAdapter(Context c, JsonArray ja) {
		mContext = c;
		listContainer = LayoutInflater.from(mContext);
		itemViewResource = R.layout.item_tuijian_layout;
		list = ja;
	}

	/**
	 * @return The number of items in the list
	 */
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before data is set.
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

		// The holder is stored under the tag key R.id.item_search_name. setTag and getTag must use
		// the same key.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();

			// 获取DataBean和控件的布局文件的对象
			listItemView.levelImg = (ImageView) convertView.findViewById(R.id.item_tuijian_gi);
			listItemView.name = (LsTextView) convertView.findViewById(R.id.item_tuijian_name);
			listItemView.energy = (LsTextView)convertView.findViewById(R.id.item_tuijian_energy);
			// 设置控件到convertView
			convertView.setTag(R.id.item_search_name, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_search_name);
		}

		// A missing field or a non-object element throws here and is logged. The row's name and
		// energy are then cleared, not left from the item a recycled row last showed.
		try {
			JsonObject jo = list.get(position).getAsJsonObject();
			String itemName = "";
			String energyStr = ""; 
			String levelKey = ""; 
			// Dish rows need "compmount" and use "light" for the icon. Other rows need energy, num
			// and unit and use "strength".
			if (jo.has("dishname")) {
				itemName = jo.get("dishname").getAsString();
				 
				energyStr += "<font color='#999999'>";
				energyStr += StringUtil.getNumberStr(jo.get("compmount").getAsFloat(), 0) + "大卡/100g";
				energyStr += "</font>";
				levelKey = "light";
			}else {
				itemName = jo.get("name").getAsString();
				 
				energyStr += "<font color='#999999'>";
				// For example, energy 200, num 30 and unit "min" give "200大卡/30min" inside the
				// grey font markup.
				energyStr += jo.get("energy").getAsInt() + "大卡/" + jo.get("num").getAsInt() + jo.get("unit").getAsString();
				energyStr += "</font>";
				levelKey = "strength";
			}
			
			listItemView.name.setText(itemName + "");
			listItemView.energy.setText(energyStr + "");

			// A missing or JSON-null level shows green.
			if (jo.has(levelKey) && !jo.get(levelKey).isJsonNull()){
				try {
					// Both scales are accepted: 0/1/2 and 10/20/30 map to green, yellow and red.
					// Any other number shows green, as a missing level does.
					listItemView.levelImg.setImageResource(R.drawable.ic_sport_green);
					if (jo.get(levelKey).getAsInt() == 0 || jo.get(levelKey).getAsInt() == 10){
						listItemView.levelImg.setImageResource(R.drawable.ic_sport_green);
					} else if (jo.get(levelKey).getAsInt() == 1 || jo.get(levelKey).getAsInt() == 20) {
						listItemView.levelImg.setImageResource(R.drawable.ic_sport_yellow);
					} else if (jo.get(levelKey).getAsInt() == 2 || jo.get(levelKey).getAsInt() == 30) {
						listItemView.levelImg.setImageResource(R.drawable.ic_sport_red);
					}
				} catch (Exception e) {
					// A level that cannot be read as an int falls back to green.
					e.printStackTrace();
					listItemView.levelImg.setImageResource(R.drawable.ic_sport_green);
				}
			} else
				listItemView.levelImg.setImageResource(R.drawable.ic_sport_green);
		} catch (Exception e) {
			e.printStackTrace();
			listItemView.name.setText("");
			listItemView.energy.setText("");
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
