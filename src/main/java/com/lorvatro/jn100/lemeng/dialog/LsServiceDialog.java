/*
 * Top-anchored dialog showing one message with confirm and cancel buttons; each button reports
 * BUTTON_SERVICE_CONFIRM or BUTTON_SERVICE_CANCEL to an optional DialogInterface.OnClickListener
 * and then dismisses. Views are found in the constructor, so setDefaultValue can be called right
 * after construction.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;

public class LsServiceDialog extends Dialog {
	/**
	 * 	取消事件
	 */
	public static final int BUTTON_SERVICE_CANCEL = 0;
	/**
	 * 	确定事件
	 */
	public static final int BUTTON_SERVICE_CONFIRM = 1;
	private DialogInterface.OnClickListener clickListener;
	private TextView dialogMsg;
	public LsServiceDialog(Context context){
		super(context, R.style.progressdialogStyle);
		setContentView(R.layout.dialog_service);
		initView();
		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
	}
	
	private void initView(){
		dialogMsg = (TextView)findViewById(R.id.dialog_service_msg);
		findViewById(R.id.dialog_service_confirm).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(null != clickListener){
					// The listener runs before dismiss, so it sees the dialog still showing; with
					// no listener the button only closes the dialog.
					clickListener.onClick(LsServiceDialog.this, BUTTON_SERVICE_CONFIRM);							
				}

				dismiss();
			}
		});
		findViewById(R.id.dialog_service_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(null != clickListener){
					clickListener.onClick(LsServiceDialog.this, BUTTON_SERVICE_CANCEL);
				}
				dismiss();
			}
		});
	}
	
	public void setDefaultValue(String msg){
		dialogMsg.setText(msg);
	}
	
	public void setOnclickListener(DialogInterface.OnClickListener listener) {
		clickListener = listener;
	}
}
