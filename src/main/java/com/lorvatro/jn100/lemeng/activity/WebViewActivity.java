/*
 * Shows one web page passed in the intent, with an optional title bar, and lets the page or the
 * Back key end the session. onCreate checks for a usable WebView and reads the url and title
 * extras. initWebView then sets up JavaScript, cookies, storage and caching, loads the page by GET
 * or POST, and exposes this activity to scripts as ls. Loaded addresses are compared with server
 * paths built from LsHost: reaching the finish page closes the activity, and Back on a payment or
 * submit page asks for confirmation first.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.view.LsTextView;
import com.ixrelix.core.activity.BaseActivity;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.StringUtil;

import roboguice.inject.InjectView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.app_left)
	private LsTextView appBack;
	@InjectView(R.id.app_right)
	private LsTextView appRight;	
	@InjectView(R.id.app_title)
	private LsTextView title;
	@InjectView(R.id.webView)
	private WebView webView;
	@InjectView(R.id.title_panel)
	private RelativeLayout titlePanel;
	private String url = "";

	/**
	 * Each page URL below is this base plus a fixed path. They are only compared with loaded URLs,
	 * never loaded here.
	 */
	private String LsHost = LsAppConfig.getServicerAddress("web");
	private String LsURL = LsHost + "mobile/login.do?";
	private String LsURLRelogin = LsHost + "relogin.jsp";
	private String LsURLUpdateUser = LsHost + "mobile/pay-suc.jsp";
	private String LsURLFinishWebView = LsHost + "mobile/finish.jsp";
	private String LsURLBuyWebView = LsHost + "mobile/gotoPay.do";
	private String LsURLBuyWebView2 = LsHost + "mobile/addServerOrder.do";
	private String LsURLSubmitCar = LsHost + "mobile/submitCar.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a usable WebView, the activity hands off to the browser and returns before
		// setContentView, so no injected view is touched.
		if(!LsUtil.webViewEnable()){
			LsToast.show(mContext, "webview 版本太低");
			Intent intent = new Intent();        
			intent.setAction("android.intent.action.VIEW");    
			Uri contentUrl = Uri.parse("http://wap.vendor.example/");   
			intent.setData(contentUrl);  
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.activity_webview);
		this.mContext = this;

		Intent i = getIntent();
		url = i.getStringExtra("url");
		// A null or empty url falls back to a fixed home page after the toast.
		if (StringUtil.isEmpty(url)) {
			LsToast.show(mContext, "url为空"+"url = " + url);
			url = "http://www.vendor.example/";
		}
		if (i.hasExtra("title")){
			// The + "" turns a null title extra into the text null instead of failing.
			title.setText(i.getStringExtra("title") + "");
			titlePanel.setVisibility(View.VISIBLE);
		}else{
			titlePanel.setVisibility(View.GONE);
		}
		appBack.setOnClickListener(this);
		appBack.setText("返回");	
		initWebView();
		webView.getSettings().setUserAgentString("leshiandroid");
		appRight.setVisibility(View.INVISIBLE);		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {		
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Together the three tests hold only when the current URL equals the finish page
				// exactly, so reaching that page closes the activity.
				if(!webView.getUrl().equals(LsURLRelogin)&&!webView.getUrl().equals(LsURLUpdateUser)&&webView.getUrl().equals(LsURLFinishWebView)){
					finishWebView();
				}
			}
		};
		CookieManager.getInstance().setAcceptCookie(true);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The files directory path gets webcache appended with no separator added. This one path
		// serves both the database and the application cache.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "webcache";		
		System.out.println("cacheDirPath="+cacheDirPath);
		// 设置数据库缓存路径
		webView.getSettings().setDatabasePath(cacheDirPath);
		// 设置 Application Caches 缓存目录
		webView.getSettings().setAppCachePath(cacheDirPath);
		// 开启 Application Caches 功能
		webView.getSettings().setAppCacheEnabled(true);	
		webView.setWebViewClient(webViewClient);
		// 带表单的页面（登录参数）以POST提交，密码不进入地址
		if (getIntent().hasExtra("postData")) {
			webView.postUrl(url, getIntent().getStringExtra("postData").getBytes());
		} else {
			webView.loadUrl(url);
		}
		// Scripts call jsOnBack and logoutCart through the ls object. Those calls arrive off the
		// UI thread, which is why each posts its work with runOnUiThread.
		webView.addJavascriptInterface(this, "ls");
		LogUtils.i("LsURL = " + url);
	}
	public void finishWebView() {		
		finish();
	}

	@JavascriptInterface
	public void jsOnBack() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				onBackPressed();
			}
		});
	}
	@JavascriptInterface
	public void logoutCart() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLogout();
			}
		});
	}

	@Override
	public void onBackPressed() {		
		// With history, a URL that starts with a payment or submit path, for example
		// LsURLBuyWebView followed by a query string, shows the confirmation instead of going
		// back. Other pages step back one entry. With no history, the default Back finishes the
		// activity.
		if (webView.canGoBack()) {
			String url = webView.getUrl();
			if(url.startsWith(LsURLBuyWebView)||url.startsWith(LsURLBuyWebView2)||url.startsWith(LsURLSubmitCar)){
				showLogout();
			}else{
				webView.goBack();
			}
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The left title button goes through the same Back logic, including the payment
		// confirmation.
		switch (v.getId()) {
		case R.id.app_left:
			onBackPressed();
			break;
		}
	}

	public void showLogout() {
		// The second setMessage replaces the first. Confirming finishes the activity; cancelling
		// only closes the dialog.
		new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("标题").setMessage("提示")
		.setMessage("是否退出当前购物？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).create().show();
	}
}
