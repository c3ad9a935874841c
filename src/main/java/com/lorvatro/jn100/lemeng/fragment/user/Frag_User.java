/*
 * Shows the user's profile page. On view creation and on every refreshView it posts a page
 * request, keeps the raw reply in data, and fills the icon, name, VIP label and rename button from
 * its fields. Clicks open sub-fragments (the plan page receives the stored raw reply), web pages
 * that log in with the stored credentials, or the binding activity when no device is bound. Eight
 * title taps, each within 999 ms of the previous one, toggle a test-page preference, and the
 * Handler resets the count after a pause.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.BindDeviceActivity;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;

import roboguice.inject.InjectView;

public class Frag_User extends BaseFragment{

	@InjectView(R.id.frag_user_top_user_icon) private ImageView userIcon; 
	@InjectView(R.id.frag_user_top_user_name) private LsTextView nameText;
	@InjectView(R.id.frag_user_top_user_change_name) private LsTextView changeNameBtn;
	@InjectView(R.id.frag_user_top_user_vip_status) private LsTextView vipStatus;
	
	/**
	 * Raw reply of the last page request, handed on to Frag_MyPlan; it stays null until a request
	 * succeeds.
	 */
	private String data = null;
	
	/**
	 * Counts consecutive title taps; it is reset by a toggle or by the Handler after a pause.
	 */
	int titleClickCount = 0;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frag_user, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle("我的");
		setTitleLeftVisible(false,"");
		setTitleRightVisible(false,"");
		view.findViewById(R.id.app_title).setOnClickListener(this);
		initViewData();
	}

	private void initViewData() {
		showProgressDialog();
		RequestParams params=new RequestParams();
		HttpUtil.post(params, RequestCommand.REQUEST_USER_MYPAGE, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
			
			public void onComplete(String content) {
				closeProgressDialog();
				
				try {
					Gson gson=new Gson();
					data = content;
					JsonObject jo=gson.fromJson(content, JsonObject.class);
					// gender and actLevel choose the icon resource; if any field read here or
					// below is missing, the exception goes to the catch, which only logs it, and
					// the later views keep their old content.
					int resId = UserManager.getUserIconbyUser(jo.get("gender").getAsString(), jo.get("actLevel").getAsString());
					userIcon.setImageResource(resId);
					if(jo.has("username") 
							&& !jo.get("username").isJsonNull()){
						
						String name = jo.get("username").getAsString();
						nameText.setText(name);
					}
					
					// Each known status code maps to a fixed label, and any other non-empty code
					// shows a generic label.
					if(!StringUtil.isEmpty(jo.get("vipstauts").getAsString()))
						switch (jo.get("vipstauts").getAsString()) {
						case "10":
							vipStatus.setText("评测用户");
							break;
						case "20":
							vipStatus.setText("服务用户");
							break;
						case "30":
							vipStatus.setText("服务过期");
							break;
						case "40":
							vipStatus.setText("试用服务");
							break;
						case "50":
							vipStatus.setText("试用过期");
							break;
						default:
							vipStatus.setText("其他");
							break;
						}
					
					// The rename button is shown only when flag_name is 0; otherwise it is made
					// INVISIBLE, so the layout keeps its space.
					if(jo.get("flag_name").getAsInt() ==0)
						changeNameBtn.setVisibility(View.VISIBLE);
					else
						changeNameBtn.setVisibility(View.INVISIBLE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title:
			//连续点击标题切换测试页面开关
			titleClickCount++;
			// Example: the eighth quick tap makes the count 8, which is greater than 7, so the
			// flag flips, the count returns to 0 and the toast reads the new value.
			if(titleClickCount>7){
				titleClickCount = 0;
				PreferenceUtil.putBoolean("hasTestPage", !PreferenceUtil.getBoolean("hasTestPage", false));
				LsToast.show(mContext, "测试页面已经选择"+(PreferenceUtil.getBoolean("hasTestPage", false)?"展示":"关闭") );
			}
			// Each tap restarts the 999 ms timer; if no further tap arrives in time, message 99
			// sets the count back to zero.
			mHandler.removeMessages(99);
			mHandler.sendEmptyMessageDelayed(99, 999);
			break;
		case R.id.frag_user_myplan:
			Frag_MyPlan fragMyPlan = new Frag_MyPlan();
			Bundle bundle = new Bundle();
			// Passes the raw JSON string, which is null if the page data has not loaded yet.
			bundle.putString("data", data);
			fragMyPlan.setArguments(bundle);
			//传递参数
			showFrag(fragMyPlan);
			break;
		case R.id.frag_user_order:
			//订单
			String urlOrder = LsAppConfig.getServicerAddress("web")+
			"mobile/login.do";
			// Username and password are URI-encoded into a form body that WebViewActivity receives
			// with the login URL; the shopping case below differs only in its type value.
			String postOrder = "type=order&category=6&username="+Uri.encode(UserManager.user.getUsername())+"&password="+Uri.encode(UserManager.user.getPasswd());
			mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url", urlOrder).putExtra("postData", postOrder));
			break;
		case R.id.frag_user_shopping:
			//商品
			String urlGoods = LsAppConfig.getServicerAddress("web")+
			"mobile/login.do";
			String postGoods = "type=goods&category=6&username="+Uri.encode(UserManager.user.getUsername())+"&password="+Uri.encode(UserManager.user.getPasswd());
			mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url", urlGoods).putExtra("postData", postGoods));
			break;
		case R.id.frag_user_mydevice:
			// With a bound device the device page opens; otherwise the binding activity starts.
			if(UserManager.getManager(mContext).hasBindDevice()){
				showFrag(new Frag_MyDevice());
			}else{
				Intent intent=new Intent();
				intent.setClass(getActivity(), BindDeviceActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.frag_user_more:
			showFrag(new Frag_More());
			break;
		case R.id.frag_user_top_user_change_name:
			showFrag(new Frag_ChangeName());
			break;
		}
	}
	/**
	 * Only message 99 is handled, and it resets the title tap count.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				titleClickCount = 0;
				break;
			}
		}
	};
	
	
	@Override
	public void refreshView() {
		// Refreshing runs the same request again and repaints every field from the new reply.
		super.refreshView();
		initViewData();//重新获取
	}
}
