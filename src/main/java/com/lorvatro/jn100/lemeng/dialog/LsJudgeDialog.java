/*
 * Yes/no dialog built from dialog_judge: a title, a content text and two buttons whose clicks
 * close the dialog and report true or false through JudgeListener. Texts and button visibility are
 * set through the public setters after construction.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.LsTextView;

public class LsJudgeDialog extends Dialog implements View.OnClickListener {

	public Button yesBtn, noBtn;

	public LsTextView titleText, contentText;
	/**
	 * Read only inside initView, so it takes effect only when set before initView runs, as the
	 * boolean constructor does.
	 */
	public boolean isTop = false;
	public LsJudgeDialog(Context context,
			JudgeListener listener) {
		super(context, R.style.progressdialogStyle);
		this.listener = listener;
		initView();
	}

	public LsJudgeDialog(Context context, boolean isTop) {
		super(context, R.style.progressdialogStyle);
		this.isTop = isTop;
		initView();
	}
	
	protected LsJudgeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	public LsJudgeDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public LsJudgeDialog(Context context, String[] items) {
		super(context, R.style.progressdialogStyle);
		initView();
	}

	public void initView() {
		setContentView(R.layout.dialog_judge);
		Window window = getWindow();
		if(isTop){
			window.setGravity(Gravity.CENTER);
		}
		// Full width with height wrapping the content; gravity comes from the style unless isTop
		// centres it.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		yesBtn = (Button) findViewById(R.id.dialog_judge_confirm);
		noBtn = (Button) findViewById(R.id.dialog_judge_cancel);
		titleText = (LsTextView) findViewById(R.id.dialog_judge_title);
		contentText = (LsTextView) findViewById(R.id.dialog_judge_content);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_judge_confirm:	
			// Cancels before notifying, so the listener runs after the dialog is closed; a
			// listener must have been given through the constructor or setListener.
			this.cancel();
			listener.onclick(v, true);
			break;
		case R.id.dialog_judge_cancel:
			this.cancel();				
			listener.onclick(v, false);
			break;
		default:
			break;
		}
	}

	public void setTitle(String text) {
		this.titleText.setText(text);
	}
	@Override
	public void setTitle(int id) {
		this.titleText.setText(id);
	}
	public void setContentText(String text) {
		this.contentText.setText(text);
	}
	/**
	 * leftText goes to the no button and rightText to the yes button.
	 */
	public void setBtnText(String leftText, String rightText) {
		this.noBtn.setText(leftText);
		this.yesBtn.setText(rightText);
	}

	public interface JudgeListener {
		public void onclick(View view, boolean isOK);
	}

	public JudgeListener listener;

	public JudgeListener getListener() {
		return listener;
	}

	public void setListener(JudgeListener listener) {
		this.listener = listener;
	}
	public void showYesBtn(boolean isShow){
		if(yesBtn!=null){
			// GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
			yesBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	public void showNoBtn(boolean isShow){
		if(noBtn!=null){
			noBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		
	}
}
