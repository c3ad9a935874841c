package com.lorvatro.view.picker;

import android.util.Log;

import java.util.List;

/**
 * 选择器适配器
 *
 */
public class PickerAdapter {
	private String[] datas;
	public static final String TAG = "PickerView.PickerAdapter";
	
	/**
	 * 自动生成范围内的，指定后缀的的数组
	 * @param start 范围起点
	 * @param end 范围终点
	 * @param label 后缀
	 */
	public PickerAdapter( int start , int end , String label){
		// When start is below end the values count up inclusively: start 1, end 3, label "x" gives
		// "1x", "2x", "3x".
		if(start < end){
			int length = end - start + 1;
			this.datas = new String[length];
			for(int i = 0 ; i < length ; i++){
				this.datas[i] = (i+start) + label ;
			}
		}else{
			// Otherwise the array still holds start - end + 1 entries, the range size counted
			// inclusively.
			int length = start - end  + 1;
			this.datas = new String[length];
			for(int i = 0; i < length ; i++){
				this.datas[i] = (start-i) + label ;
			}
		}
	}
	
	/**
	 * The given array is kept as is, so later changes to it show through getDatas and getItem.
	 */
	public PickerAdapter(String[] items) {
		this.datas = items;
	}
	public PickerAdapter(List<String> items) {
		this.datas = items.toArray(new String[items.size()]);
	}
	public String[] getDatas(){
		return this.datas ;
	}
	public int getLength(){
		return datas!=null?datas.length:0 ;
	}
	public String getItem(int index){
		String item = null ;
		// An index outside 0 to getLength() - 1 is logged and returns null rather than throwing.
		if(index > -1 && index < getLength()){
			
			if(datas != null){
				item = datas[index] ;
			}
		}else{
			Log.e(TAG, "getItem(index) , the index is out of bounds! is "+ index);
		}
		return item;
	}
}
