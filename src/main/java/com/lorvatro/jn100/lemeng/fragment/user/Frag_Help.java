/*
 * Shows the help menu. The back button pops the fragment, and each of the two entries opens
 * WebViewActivity with a fixed page title and one of two URLs from RequestCommand.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.ixrelix.core.fragment.BaseFragment;

public class Frag_Help extends BaseFragment {

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_help, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle("帮助指南");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			// Both entries pass the same two extras, "title" and "url", and differ only in the
			// title text and the RequestCommand constant.
			case R.id.frag_help_kszn:
				mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "快速指南").putExtra("url", RequestCommand.URL_ZHINAN));
				break;
			case R.id.frag_help_cjwt:
				mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "常见问题").putExtra("url", RequestCommand.URL_FAQ));
				break;
	
			default:
				break;
		}
	}

}
