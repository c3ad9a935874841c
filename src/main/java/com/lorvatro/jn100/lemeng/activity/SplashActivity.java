/*
 * Shows a splash image while two startup posts run, then sends the user to the next screen.
 * onCreate stores the screen size in LsAppConfig and LsViewUtil and shows any cover URL kept from
 * an earlier fetch. It then fires appStart and appLoading together. appStart's reply, success or
 * failure, posts message 0 to mHandler, which calls nextPage after 1.5 seconds; appLoading only
 * swaps the background image.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.ManagerFactory;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.ixrelix.core.activity.BaseActivity;
import com.ixrelix.core.utils.ImageLoaderUtils;
import com.ixrelix.core.utils.LsViewUtil;
import com.ixrelix.core.utils.StringUtil;

import roboguice.inject.InjectView;

public class SplashActivity extends BaseActivity {
	@InjectView(R.id.activity_splash_bg)
	private ImageView mImageView;
	/**
	 * Static, so a cover URL fetched earlier in the same process shows at once on the next launch.
	 * On the first launch it is null, and the layout's image stays.
	 */
	public static String imgUrl;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 如果准备好就进行下一步					
			case 0:
				nextPage();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The instance is discarded, so only its constructor's work on LsAppConfig matters here.
		new LsAppConfig(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LsAppConfig.SCREEN_WIDTH = dm.widthPixels;
		LsAppConfig.SCREEN_HEIGHT = dm.heightPixels;
		LsViewUtil.ScreenWidth = LsAppConfig.SCREEN_WIDTH;
		LsViewUtil.ScreenHeight = LsAppConfig.SCREEN_HEIGHT;
		loadImage(imgUrl);
		appStart();
		appLoading();
	}

	private void loadImage(String url){
		// A null or empty URL leaves the current image. Otherwise the splash drawable serves as
		// both placeholder and error image.
		if (!StringUtil.isEmpty(url)) {
			ImageLoaderUtils.loadImageView(url, mImageView, R.drawable.splash_activity_bg1, R.drawable.splash_activity_bg1);
		}
	}

	private void appLoading() {		
		RequestParams params = new RequestParams();
		HttpUtil.post(params,
				RequestCommand.REQUEST_APP_WELCOME_BG,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
					}
					@Override
					public void onComplete(String result) {
						try {
							Gson gson = new Gson();
							JsonObject welcomeVo = gson.fromJson(result,JsonObject.class);
							// If the reply lacks cover_url, get() returns null and the call
							// throws; the catch keeps the current image.
							imgUrl = welcomeVo.get("cover_url").getAsString();		
							if (!StringUtil.isEmpty(imgUrl)) {
								loadImage(imgUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}
	private void appStart(){
		RequestParams params = new RequestParams();				
		HttpUtil.post(params,
				RequestCommand.REQUEST_APP_START,
				new BaseListener() {
					@Override
					public void onError(String err) {						
						// Navigation is also scheduled on error, so a failed start request never
						// holds the user on this screen.
						mHandler.sendEmptyMessageDelayed(0, 1500);
					}
					@Override
					public void onComplete(String result) {						
						mHandler.sendEmptyMessageDelayed(0, 1500);
					}
				});	
	}
	private void nextPage() {		
		// User data must load before isLogin and isCompleteHealth are read. A user who is not
		// logged in goes to LoginActivity; one logged in without completed health data goes to
		// HealthActivity; everyone else goes to MainActivity. Each branch finishes the splash so
		// Back does not return here.
		ManagerFactory.getUserManager(mContext).initUserData();
		if(!UserManager.isLogin()){
			Intent i = new Intent();
			i.setClass(mContext, LoginActivity.class);
			startActivity(i);			
			finish();
		}else if(!UserManager.isCompleteHealth()){			
			Intent i = new Intent();
			i.setClass(mContext, HealthActivity.class);
			startActivity(i);			
			finish();
		}else{			
			Intent i = new Intent();
			i.setClass(mContext, MainActivity.class);
			startActivity(i);
			finish();
		}

	}
}
