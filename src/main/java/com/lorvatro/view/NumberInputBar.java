/*
 * Binds twelve keypad buttons in a given root view to one click handler that edits whichever
 * TextView was last set as focus. Digits and the point append to its text, and the negative key
 * removes the last character. After each key the listener receives the focused view and its text.
 * Keys change nothing until setFocusTextView is called, though the listener still fires then with
 * a null view and "".
 */
package com.lorvatro.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvatro.jn100.lemeng.R;
import com.ixrelix.core.utils.StringUtil;

/**
 * @Description 自定义键盘
 * 
 */
public class NumberInputBar implements View.OnClickListener {

	private Context mContext;

	private View rootView;

	private TextView focusTextView;

	private OnInputChangeListener changeListener;

	public NumberInputBar(Context context, View rootView) {
		mContext = context;
		this.rootView = rootView;
		initView();
	}

	public void initView() {
		// With a null root view no keys are bound and clicks never arrive.
		if (null != rootView) {
			rootView.findViewById(R.id.num_00).setOnClickListener(this);
			rootView.findViewById(R.id.num_01).setOnClickListener(this);
			rootView.findViewById(R.id.num_02).setOnClickListener(this);
			rootView.findViewById(R.id.num_03).setOnClickListener(this);
			rootView.findViewById(R.id.num_04).setOnClickListener(this);
			rootView.findViewById(R.id.num_05).setOnClickListener(this);
			rootView.findViewById(R.id.num_06).setOnClickListener(this);
			rootView.findViewById(R.id.num_07).setOnClickListener(this);
			rootView.findViewById(R.id.num_08).setOnClickListener(this);
			rootView.findViewById(R.id.num_09).setOnClickListener(this);
			rootView.findViewById(R.id.num_negative).setOnClickListener(this);
			rootView.findViewById(R.id.num_point).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_01:
			addNum('1');
			break;
		case R.id.num_02:
			addNum('2');
			break;
		case R.id.num_03:
			addNum('3');
			break;
		case R.id.num_04:
			addNum('4');
			break;
		case R.id.num_05:
			addNum('5');
			break;
		case R.id.num_06:
			addNum('6');
			break;
		case R.id.num_07:
			addNum('7');
			break;
		case R.id.num_08:
			addNum('8');
			break;
		case R.id.num_09:
			addNum('9');
			break;
		case R.id.num_point:
			addNum('.');
			break;
		case R.id.num_00:
			addNum('0');
			break;
		// This key acts as a backspace, not as a minus sign.
		case R.id.num_negative:
			cancelNum();
			break;
		default:
			break;
		}
	}

	private void addNum(char num) {
		if (null != focusTextView) {
			String str = focusTextView.getText().toString();
			// A second point is ignored: "1.5" stays "1.5", and the early return also skips the
			// listener.
			if (num=='.'&&str.contains(".")) {
				return;
			}
			// A lone "0" is replaced by a digit, so "0"+'7' gives "7", but "0"+'.' gives "0.".
			if ("0".equals(str)&&num!='.') {
				focusTextView.setText(num + "");
			} else {
				focusTextView.setText(str + num);
			}
		}
		if(null != changeListener){
			changeListener.onInputChange(focusTextView, null!=focusTextView?focusTextView.getText().toString():"");
		}
	}

	private void cancelNum() {
		if (null != focusTextView) {
			String str = focusTextView.getText().toString();
			// Empty text is left as is; "12" becomes "1".
			if (!StringUtil.isEmpty(str) && str.length() > 0) {
				focusTextView.setText(str.substring(0, str.length() - 1));
			}
		}
		if(null != changeListener){
			changeListener.onInputChange(focusTextView, null!=focusTextView?focusTextView.getText().toString():"");
		}
	}

	public void setFocusTextView(TextView textView) {
		// Switching targets leaves the previous view's text untouched.
		focusTextView = textView;
	}

	public void setOnInputChangeListener(OnInputChangeListener l) {
		changeListener = l;
	}

	public interface OnInputChangeListener {

		void onInputChange(TextView focusView, String text);
	}
}
