/*
 * Bottom-sheet numeric keypad dialog: NumberInputBar types into the title text, which doubles as
 * the input display, and the confirm button parses that text and accepts it only inside [minNum,
 * maxNum]. Views are found in onCreate, so until the first show the view fields are null and
 * setTitle only stores titleStr for onCreate and onAttachedToWindow to apply. Confirm and cancel
 * both report to OnWindowClose, with true and the value on confirm and false with 0 on cancel.
 * showOrHideText slides the title text in when it gets content and out when it empties.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.NumberInputBar;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

public class LsNumInputDialog extends Dialog {
	public static final int CANCEL = 0;
	public static final int CONFIRM = 1;
	
	/**
	 * Id of the confirm button in dialog_num_input.
	 */
	public static final int CHOOSES_CONFIRM = R.id.dialog_btn_confirm;
	
	private TextView titleText;
	private NumberInputBar inputBar;
	private CharSequence titleStr;
	
	private OnWindowClose mOnWindowClose;
	
	/**
	 * The accepted range is 0 to 999.9 inclusive until setValueExtent changes it.
	 */
	private float maxNum = 999.9f;
	private float minNum = 0f;
	private Button numPoint;
	
	private boolean isShowDecimal = false;//小数显示
	
	public LsNumInputDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		setContentView(R.layout.dialog_num_input);
		mContext = context;
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.timechoseranim);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	    if(titleStr != null) {
	        titleText.setText(titleStr);
	    }
		// Cancelling the dialog reports a non-confirm close with 0.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogCancel();
            }
        });
	}
	
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    if(titleStr != null) {
	        titleText.setText(titleStr);
	    }
	    inputBar.setFocusTextView(titleText);
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
	    titleText = (TextView) findViewById(R.id.dialog_title_view);
		inputBar = new NumberInputBar(getContext(),findViewById(R.id.num_input_bar));
		findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Bounds are inclusive: with the default range 999.9 passes, while 1000 shows the
				// toast and keeps the dialog open.
				if(getInputData() >= minNum && getInputData() <= maxNum){
					if(mOnWindowClose != null) {
				        mOnWindowClose.onWindowClose(true, getInputData());
					}					
					dismiss();
				}else{
				    if(isShowDecimal){
				        LsToast.show(getContext(), "取值范围不合理，应该在（"+minNum+","+maxNum+"）之间");			        
				    }else{
				        // Without decimals the limits are shown through getNumberStr with 0.
				        LsToast.show(getContext(), "取值范围不合理，应该在（"+StringUtil.getNumberStr(minNum, 0)+","+StringUtil.getNumberStr(maxNum, 0)+"）之间");
				    }
				}
			}
		});
		numPoint = (Button)findViewById(R.id.num_point);
		// Only clickability follows isShowDecimal here; the point key's visibility changes only in
		// setShowDecimal once numPoint exists.
		if(isShowDecimal){
		    numPoint.setClickable(true);
		}else{
		    numPoint.setClickable(false);
		}
		inputBar.setOnInputChangeListener(new NumberInputBar.OnInputChangeListener() {
            
            @Override
            public void onInputChange(TextView view, String str) {
                if(titleText != null) {
                    // Each keypad change mirrors the typed string into the title text, which
                    // getInputData later parses.
                    titleText.setText(str);
                }
                showOrHideText();
            }
        });
	}
	
	@Override
	public void setTitle(CharSequence title) {
        titleStr = title;
    }
	
	@Override
	public void setTitle(int titleId) {
        titleStr = getContext().getText(titleId);
    }
	
	private void onDialogCancel() {
	    if(mOnWindowClose != null) {
    	    mOnWindowClose.onWindowClose(false, 0f);
	    }
    }

	
	private float getInputData(){
	    String str = titleText.getText().toString().trim();
	    // Adds a leading zero so ".5" parses as 0.5; empty text counts as 0.
	    if(str.startsWith(".")) {
	        str = "0" + str;
	    }
		return StringUtil.isEmpty(str) ? 0 : Float.parseFloat(str);
	}
	
	public void setOnWindowListener(OnWindowClose listener) {
		this.mOnWindowClose = listener;
	}
	
	public interface OnWindowClose {
		public void onWindowClose(boolean isConfirm, float value);
	}
	
	public void setValueExtent(float max, float min) {
	    // The arguments may come in either order: setValueExtent(10, 200) still yields min 10 and
	    // max 200.
	    if(max < min) {
	        maxNum = min;
	        minNum = max;	        
	    } else {
	        maxNum = max;
	        minNum = min;	        
	    }
    }
	
	public boolean isShowDecimal() {
		return isShowDecimal;
	}

	public void setShowDecimal(boolean isShowDecimal) {
		this.isShowDecimal = isShowDecimal;
		// Before onCreate numPoint is null and only the flag is stored.
		if(numPoint!=null){
		    if(isShowDecimal) {
	            numPoint.setVisibility(View.VISIBLE);
	        } else {
	            numPoint.setVisibility(View.INVISIBLE);
	        } 
		}
	}
	
	private boolean textShowStatus = false;
	private Context mContext;
	public void showOrHideText() {
	    if(titleText != null) {
	        // Calls during a running slide are dropped; the next input change checks the state
	        // again.
	        if(isAnimation) return;
	        final boolean isShow;
	        if(StringUtil.isEmpty(titleText.getText().toString())) {
	            isShow = false;
	        } else {
	            isShow = true;
	        }
	        // textShowStatus holds the settled state, so a slide starts only when the text
	        // switches between empty and non-empty.
	        if(textShowStatus != isShow) {
	            titleText.setVisibility(View.VISIBLE);
	            titleText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
	            float height = titleText.getHeight();
    		    Animation animation = null;
    		    if(isShow) {
    		        // Slides from one text height below into place when text appears and the
    		        // reverse when it empties; final visibility and background are set in
    		        // onAnimationEnd.
    		        animation = new TranslateAnimation(0, 0, height, 0);
                } else {
                    animation = new TranslateAnimation(0, 0, 0, height);                    
                }
    		    animation.setDuration(300);
    		    titleText.startAnimation(animation);
    		    animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimation = false;
                        if(isShow) {
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            textShowStatus = true;
                        } else {
                            titleText.setVisibility(View.INVISIBLE);
                            titleText.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                            textShowStatus = false;
                        }  
                    }
                });
	        }
	    }
    }
	@Override
	public void show() {
		// Clears input left from a previous showing; on the first show titleText is still null
		// because onCreate has not run yet.
		if(titleText!=null){
			titleText.setText("");
		}
		showOrHideText();
		super.show();
	}
	private boolean isAnimation = false;
}
