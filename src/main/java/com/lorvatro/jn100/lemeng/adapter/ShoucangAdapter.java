package com.lorvatro.jn100.lemeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.LsTextView;

/**
 * List adapter that shows only the "name" field of each JSON object.
 */
public class ShoucangAdapter extends BaseAdapter {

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
	}

	// Constructor
	public ShoucangAdapter(Context c, JsonArray ja) {
		mContext = c;
		listContainer = LayoutInflater.from(mContext);
		itemViewResource = R.layout.item_search_view;
		list = ja;
	}

	/**
	 * @return The number of items in the list
	 */
	public int getCount() {
		// A null list counts as empty.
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

		// The holder is tagged with R.id.item_search_name, and getTag below must use that same
		// key.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();

			// 获取DataBean和控件的布局文件的对象
			listItemView.name = (LsTextView) convertView.findViewById(R.id.item_search_name);

			// 设置控件到convertView
			convertView.setTag(R.id.item_search_name, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_search_name);
		}

		// A missing "name" or a non-object element throws and is only logged. A recycled row then
		// keeps the name it showed before.
		try {
			JsonObject jo = list.get(position).getAsJsonObject();
			String itemName = "";
			itemName = jo.get("name").getAsString();

			listItemView.name.setText(itemName + "");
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
