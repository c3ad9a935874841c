/*
 * Holds one chart's tab name, x-axis labels and per-point float values, and trims trailing zero
 * values whenever the values are set; buildEntity fills all three in one call, and close empties
 * and drops both lists.
 */
package com.lorvatro.view.entity;

import java.util.ArrayList;

public class LineChartEntity {
	/**
	 * tabname：chart的Tab(或者chart的名称)
	 * xaxisnames:横坐标数据内容
	 * milliliter:每个时刻注入量
	 */
	private String tabName;
	private ArrayList<String> xAxisNames=new ArrayList<String>();
	private ArrayList<Float> milliliter=new ArrayList<Float>();

	public String getTabName() {
		return tabName;
	}
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	public ArrayList<String> getxAxisNames() {
		return xAxisNames;
	}
	public void setxAxisNames(ArrayList<String> xAxisNames) {
		this.xAxisNames = xAxisNames;
	}
	public ArrayList<Float> getMilliliter() {
		return milliliter;
	}
	/**
	 * A null list is stored as null; any other list is replaced by a trimmed copy, so later
	 * changes to the caller's list do not reach this entity.
	 */
	public void setMilliliter(ArrayList<Float> milliliter) {
		if (milliliter==null) {
			this.milliliter=null;
		}else{
			this.milliliter=delZero(milliliter);
		}
	}
	
	public static LineChartEntity buildEntity(String tabName,ArrayList<String> xaxisnames,ArrayList<Float> milliliter){
		LineChartEntity entity=new LineChartEntity();
		entity.setTabName(tabName);
		entity.setMilliliter(milliliter);
		entity.setxAxisNames(xaxisnames);
		return entity;
	}
	
	/**
	 * Scans from the end for the last non-zero value and copies everything up to it, so [1, 0, 2,
	 * 0, 0] gives [1, 0, 2]; endWith starts at 0, so an all-zero list keeps its first element and
	 * an empty list returns empty.
	 */
	public ArrayList<Float> delZero(ArrayList<Float> values) {
		ArrayList<Float> list = new ArrayList<Float>();
		int endWith = 0;
		for (int i = values.size()-1; i >= 0; i--) {
			if (values.get(i) != 0) {
				endWith = i;
				break;
			}
		}

		for (int i = 0; i < values.size(); i++) {
			if (i <= endWith) {
				list.add(values.get(i));
			}else{
				break;
			}
		}
		return list;
	}

	public void close(){
		if (milliliter!=null) {
			milliliter.clear();
			milliliter=null;
		}
		
		if (xAxisNames!=null) {
			xAxisNames.clear();
			xAxisNames=null;
		}
	}
}
