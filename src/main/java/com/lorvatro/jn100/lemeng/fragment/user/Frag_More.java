/*
 * Drives the "More" menu: help, feedback, terms, about, update check and logout. The web entries
 * start WebViewActivity with a title and a URL, help pushes Frag_Help, and two flows talk to
 * servers. The update check posts a request, parses the JSON reply with Gson and, when
 * LSUtil.isUpdateApp accepts the returned version id, shows a confirm dialog built from optional
 * fields. Logout asks for confirmation, clears the stored user data, ends the chat session when
 * one is active and then restarts the app.
 */
package com.lorvatro.jn100.lemeng.fragment.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.app.LsApplication;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

public class Frag_More extends BaseFragment {

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_more, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle("更多");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			case R.id.frag_more_help:
				showFrag(new Frag_Help());
				break;
			case R.id.frag_more_yjfk:
				// The feedback page receives the current session token as a query parameter, so
				// UserManager.token must hold a session when this entry is tapped.
				String feedbackUrl = RequestCommand.URL_FEEDBACK+"?projectName=shoushen&token="+UserManager.token.getToken();
				mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "意见反馈").putExtra("url", feedbackUrl));
				break;
			case R.id.frag_more_sytk:
				mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "使用条款").putExtra("url", RequestCommand.URL_AGREEMENT));
				break;
			case R.id.frag_more_jcbb:
				checkUpdate();
				break;
			case R.id.frag_more_about:
				mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "关于").putExtra("url", RequestCommand.URL_ABOUTUS));
				break;
			case R.id.frag_more_logout:
				LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {
					
					@Override
					public void onclick(View v, boolean isConfirm) {
						// Nothing happens until the user confirms; cancelling leaves the session
						// untouched.
						if(isConfirm){
							showProgressDialog();
							// Local user data is cleared before the chat logout is attempted, so
							// it is gone even when the chat logout reports an error.
							UserManager.getManager(LsApplication.appContext).clearUserData();
							// Every path ends by closing the progress dialog and restarting the
							// app: chat success, progress or error, or no chat login at all.
							if (EMChat.getInstance().isLoggedIn()) 
								EMChatManager.getInstance().logout(new EMCallBack() {
									@Override
									public void onSuccess() {
										closeProgressDialog();
										LsAppManager.reStartApp(LsApplication.appContext);
									}
					
									@Override
									public void onProgress(int progress, String status) {
										closeProgressDialog();
										LsAppManager.reStartApp(LsApplication.appContext);
									}
					
									@Override
									public void onError(int code, String message) {
										closeProgressDialog();
										LsAppManager.reStartApp(LsApplication.appContext);
									}
								});
							else{
								closeProgressDialog();
								LsAppManager.reStartApp(LsApplication.appContext);
							}
						}
					}
				});
				dialog.setContentText("您确定退出登录信息吗？");
				dialog.setTitle("退出登录");
				dialog.setBtnText("取消", "确定");
				dialog.show();
				break;
			default:
				break;
		}
	}
	private void checkUpdate() {
		RequestParams params = new RequestParams();
		params.put("platform", "10");
		// The progress dialog opened here is closed first thing in both callbacks, before any
		// parsing can throw.
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_APP_GETLATESTVERSION,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}
					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						try {
							Gson gson = new Gson();
							// jo is final because the confirm listener below reads the download
							// address from it later, when the user taps confirm.
							final JsonObject jo = gson.fromJson(content,
									JsonObject.class);
							// verid is read as an int. If the field is absent, Gson returns null
							// and the resulting exception falls into the catch below, which shows
							// the generic error toast.
							if (LSUtil.isUpdateApp(jo.get("verid").getAsInt())) {
								// dsc is an HTML fragment built from up to four optional fields in
								// a fixed order. Each field is added only when present and
								// non-empty, with a line break after all but the last. With only
								// feature "A" and version "2", it becomes
								// "<b>新特性：</b>A<br/><b>版本号：</b>2".
								String dsc = "";
								if (jo.has("feature")
										&& !StringUtil.isEmpty(jo.get("feature")
												.getAsString())) {
									dsc += "<b>新特性：</b>"
											+ jo.get("feature").getAsString();
									dsc += "<br/>";
								}
								if (jo.has("verdesc")
										&& !StringUtil.isEmpty(jo.get("verdesc")
												.getAsString())) {
									dsc += "<b>描述：</b>"
											+ jo.get("verdesc").getAsString();
									dsc += "<br/>";
								}
								if (jo.has("vername")
										&& !StringUtil.isEmpty(jo.get("vername")
												.getAsString())) {
									dsc += "<b>版本名称：</b>"
											+ jo.get("vername").getAsString();
									dsc += "<br/>";
								}
								if (jo.has("version")
										&& !StringUtil.isEmpty(jo.get("version")
												.getAsString())) {
									dsc += "<b>版本号：</b>"
											+ jo.get("version").getAsString();
								}
								LsJudgeDialog dialog = new LsJudgeDialog(mContext,
										new LsJudgeDialog.JudgeListener() {
											@Override
											public void onclick(View v,
													boolean isConfirm) {
												if (isConfirm) {
													// The address is opened with a generic VIEW intent
													// only when it is non-empty and begins with "http";
													// anything else shows the unavailable-URL toast
													// instead.
													if (jo.has("address")
															&& !StringUtil.isEmpty(jo
																	.get("address")
																	.getAsString())
															&& jo.get("address").getAsString().startsWith("http")) {
														final String url = jo.get("address").getAsString();
														Intent intent = new Intent();
														intent.setAction("android.intent.action.VIEW");
														Uri contentUri = Uri.parse(url);
														intent.setData(contentUri);
														startActivity(intent);
													} else {
														LsToast.show(
																mContext,
																"版本更新网址不可用！");
													}
												} 
											}
										});
								dialog.setTitle("更新提示");
								dialog.setBtnText("取消","确定");
								dialog.setContentText(dsc);
								dialog.show();
							} else {
								LsToast.show(mContext, "您安装的已经是最新版本了");
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i("数据解析错误："+e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					}
				});
	}
}
