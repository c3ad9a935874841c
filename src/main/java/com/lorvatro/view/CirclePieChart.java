/*
 * Draws a ring chart in which each data value becomes a stroked arc whose sweep is its share of
 * 360 degrees. Arcs are drawn one after another from a fixed start angle, cycling through a color
 * list. Angles are computed lazily in onDraw and cleared whenever new data is set, and each setter
 * requests a redraw.
 */
package com.lorvatro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/***
 * 圆形饼图 
 * 
 *
 */
public class CirclePieChart extends View {

	private float strokeWidth=20;

	private Paint floatPaint;

	private int floatColor = Color.GREEN;
	
	private int[] mColors;
	
	private float[] mAngle;

	private float[] mData;

	private RectF rectf;

	private int[] defColors = { Color.rgb(0xe9, 0x68, 0x2b),
			Color.rgb(0x24, 0xc3, 0xd9), Color.rgb(0xff, 0x86, 0x01),
			Color.rgb(0x52, 0x83, 0xf1), Color.rgb(0x3d, 0xc8, 0xfb),
			Color.rgb(0x5b, 0xda, 0x5e), Color.rgb(0xb5, 0x74, 0x74),
			Color.rgb(0xd6, 0x26, 0x85), Color.rgb(0xdd, 0x65, 0xcb),
			Color.rgb(0xe9, 0x4b, 0x83), Color.rgb(0xf4, 0xcd, 0x2f),
			Color.rgb(0xff, 0xa9, 0x43) };

	/**
	 * Canvas angles run clockwise from the positive x axis, so the first arc begins 30 degrees
	 * above the 3 o'clock position.
	 */
	private float startAngle = -30;
	
	private float padding=5;
	
	private float[] defData={1,1,1};

	public CirclePieChart(Context context) {
		super(context);
		init(context, null);

	}

	public CirclePieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CirclePieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		floatPaint = new Paint();
		floatPaint.setAntiAlias(true);
		floatPaint.setColor(floatColor);
		floatPaint.setStrokeWidth(strokeWidth);
		floatPaint.setStyle(Paint.Style.STROKE);

		
		if (mColors == null) {
			mColors = defColors;
		}

	}
	
	 

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		floatPaint.setColor(floatColor);
		// Using the shorter side keeps the ring circular. The rect is built only on the first
		// draw, so later size or stroke changes do not move it.
		int w = getWidth() > getHeight() ? (getHeight()) : (getWidth());

		// Insetting by padding plus half the stroke keeps the stroke inside the view. With the
		// defaults that is 5+10=15, giving a 200px view the rect 15..185.
		float inset=padding+strokeWidth/2;
		if(rectf==null){
			rectf = new RectF(inset, inset, w - inset, w - inset);
		}
		
		if(mAngle==null){
			buildPartAngle();
		}

		float arcStart = startAngle;

		for (int i=0;i<mAngle.length;i++) {
			float angle = mAngle[i];
			// The modulo cycles colors, so with the 12 default colors the 13th slice reuses the
			// first color.
			floatPaint.setColor(mColors[i%mColors.length]);
			canvas.drawArc(rectf, arcStart, angle, false, floatPaint);
			arcStart += angle;
		}
		

	}
	
	private void buildPartAngle(){
		// With fewer than two values the default {1,1,1} is used, giving three 120-degree arcs.
		if(mData==null||mData.length<2){
			mData=defData;
		}
		mAngle=null;
		mAngle=new float[mData.length];
		float sum=0;
		for(float v:mData){
			sum+=v;
		}
		for(int i=0;i<mData.length;i++){
			// For data {1,3} the sum is 4, so the arcs sweep 90 and 270 degrees.
			mAngle[i]=360*mData[i]/sum;
		} 
	}
	
	
	/***
	 * 设置颜色
	 * @param colorIds
	 */
	public void setPieChartColors(int... colorIds){
		if(colorIds!=null){
			mColors=colorIds;
		} 
		postInvalidate();
		
	}
	
	/***
	 * 设置数据 
	 * @param datas
	 */
	public void setPieChartData(float... datas){ 
		if(datas!=null){
			mData=datas;
			// Clearing the cached angles makes the next onDraw recompute them from the new data.
			mAngle=null;
		}
		postInvalidate();
	}
	
	/***
	 * 设置线条宽度比例
	 * @param scale
	 */
	public void setStrokeScale(float scale){ 
		if(scale>0){
			// Scaling compounds across calls: two calls with 2 turn the default 20 into 80.
			// Non-positive scales are ignored.
			strokeWidth*=scale;
		}  
		if(floatPaint!=null){
			floatPaint.setStrokeWidth(strokeWidth);
		}
		
	}

}
