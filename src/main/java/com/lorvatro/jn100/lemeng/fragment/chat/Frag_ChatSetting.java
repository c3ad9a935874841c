/*
 * Chat settings page that shows the user's dietitian profile, switches do-not-disturb, clears the
 * dietitian conversation, opens the service web page and moves to the evaluation page. The profile
 * request is sent once, on the first onResume. Its response fills the injected text views and the
 * nickname, level and special fields, which the evaluate button later passes to Frag_DeticianEval.
 * The do-not-disturb state lives in the "ems_new_message_notifier" preference, read when the view
 * is created and inverted on each click. Clicks are dispatched by view id in onClick.
 */
package com.lorvatro.jn100.lemeng.fragment.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.ChatSettingActivity;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsJudgeDialog;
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

/**
 * 聊天设置页面
 *
 */
public class Frag_ChatSetting extends BaseFragment implements View.OnClickListener
{
	/**
	 * Looked up by hand in onCoreCreateView rather than injected, so its click listener is set
	 * there.
	 */
	private Button btn_Eval;
	/**
	 * level, special and nickname are filled by the profile response and keep their defaults (0
	 * and null) until it arrives.
	 */
	int level;
	String special;
	String nickname;
	@InjectView(R.id.ll_chatsetting_status)
	private ToggleButton messageStatus;
	@InjectView(R.id.tv_chatsetting_level)
	private LsTextView tv_Level;
	@InjectView(R.id.frag_chatsetting_dietitians_name)
	private LsTextView tv_NickName;
	@InjectView(R.id.tv_chatsetting_special)
	private LsTextView tv_Special;
	@InjectView(R.id.tv_chatsetting_1)
	private LsTextView tv_Score1;
	@InjectView(R.id.tv_chatsetting_2)
	private LsTextView tv_Score2;
	@InjectView(R.id.tv_chatsetting_3)
	private LsTextView tv_Score3;
	@InjectView(R.id.tv_chatsetting_servedays)
	private LsTextView tv_ServeDay;

	/**
	 * Guards the profile request so that coming back to this fragment from the evaluation page
	 * does not fetch it again.
	 */
	private boolean isFirst = true;

	public static Frag_ChatSetting NewInstance()
	{
		Frag_ChatSetting frag = new Frag_ChatSetting();
		return frag;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.frag_chatsetting, null);
		btn_Eval = (Button) view.findViewById(R.id.bt_chatsetting_eval);
		btn_Eval.setOnClickListener(this);

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState)
	{
		setTitle("聊天设置");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
		
		//获取消息免打扰设置
		boolean newMessageNotifier = PreferenceUtil.getBoolean("ems_new_message_notifier",false);
		// The toggle mirrors the stored preference, which counts as off when it has never been
		// written.
		messageStatus.setChecked(newMessageNotifier);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared only after the request is sent, so the request goes out on the first
		// resume and on no later one.
		if (isFirst)
		{
			requestDieticianDetail();
			isFirst = false;
		}
	}

	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	private void requestDieticianDetail()
	{
		RequestParams params = new RequestParams();
		HttpUtil.post(params, RequestCommand.REQUEST_DIETICIAN_DETAIL, new BaseListener()
		{

			@Override
			public void onError(String err)
			{
				// The dialog is closed on both the error and the success path before anything else
				// happens.
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String content)
			{
				closeProgressDialog();
				try
				{
					Gson gson = new Gson();
					JsonObject joData = gson.fromJson(content, JsonObject.class);
					// Without a "diet" object only a toast is shown, and the views keep their
					// layout text.
					if (joData.has("diet"))
					{
						JsonObject jo = joData.get("diet").getAsJsonObject();

						jo.get("dietid").getAsInt();
						nickname = jo.get("dietname").getAsString();
						level = jo.get("dietlevel").getAsInt();
						special = jo.get("goodat").getAsString();
						float effect = jo.get("effect").getAsFloat();
						float service = jo.get("service").getAsFloat();
						int guideNum = jo.get("guidenum").getAsInt();

						if (joData.has("user"))
						{
							JsonObject joUser = joData.get("user").getAsJsonObject();
							// A positive interval shows the days left, for example 5 gives
							// "距离服务到期还有5天". Zero, a negative value or a missing "user" object
							// shows the expired message.
							int interval = joUser.get("interval").getAsInt();
							if(interval > 0)
							{
								tv_ServeDay.setText("距离服务到期还有" + interval + "天");
							}else
							{
								tv_ServeDay.setText("您的服务已到期请续约");
							}
						} else
						{
							tv_ServeDay.setText("您的服务已到期请续约");
						}
						
						tv_NickName.setText(nickname);
						// 20 shows the senior title; 10 and every other value show the ordinary
						// title.
						if (level == 20)
						{
							tv_Level.setText("高级营养师");
						} else if (level == 10)
						{
							tv_Level.setText("普通营养师");
						} else
						{
							tv_Level.setText("普通营养师");
						}
						tv_Special.setText(special);
						// The two ratings are formatted as floats and guideNum as an int into the
						// string resources.
						tv_Score1.setText(String.format(getResources().getString(R.string.frag_chatsetting_text1), effect));
						tv_Score2.setText(String.format(getResources().getString(R.string.frag_chatsetting_text2), service));
						tv_Score3.setText(String.format(getResources().getString(R.string.frag_chatsetting_text3), guideNum));

					} else
					{
						LsToast.show(mContext, "该用户没有营养师");
					}

				} catch (Exception e)
				{
					// A missing field, a wrong type or malformed JSON lands here, and its message
					// is shown as a toast.
					e.printStackTrace();
					LsToast.show(mContext, e.getLocalizedMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_left:
				getActivity().finish();
				break;
			case R.id.ll_chatsetting_nomessage:
			// Both rows share the toggle action.
			case R.id.ll_chatsetting_status:
				//设置是否免打扰
				boolean newMessageNotifier = PreferenceUtil.getBoolean("ems_new_message_notifier",false);
				// The stored value is read and its inverse written. For example, stored false
				// becomes true, the toggle is checked, and the toast says "开启".
				PreferenceUtil.putBoolean("ems_new_message_notifier", !newMessageNotifier);
				
				messageStatus.setChecked(!newMessageNotifier);
				LsToast.show(mContext, "消息免打扰模式已" + (newMessageNotifier?"关闭":"开启") + "！");
				break;
			case R.id.ll_chatsetting_clear:
				//实现删除聊天记录功能
				if(StringUtil.isEmpty(UserManager.dietEMAccount))
				{
					// Clearing needs the dietitian's chat account; when it is empty only a toast
					// appears.
					LsToast.show(mContext, "未获取到营养师环信帐号");
				}else
				{
					// The conversation is cleared only when the dialog is confirmed; cancelling
					// does nothing.
					LsJudgeDialog dialog = new LsJudgeDialog(mContext,new LsJudgeDialog.JudgeListener(){

						@Override
						public void onclick(View button, boolean isConfirm)
						{
							//删除记录
							if(isConfirm)
							{
								EMChatManager.getInstance().clearConversation(UserManager.dietEMAccount);
								LsToast.show(mContext, "与营养师的对话信息已清空！");
							}
						}
						
					});
					dialog.setContentText("确定清除与营养师的对话信息？");
					dialog.setTitle("清空聊天记录");
					dialog.setBtnText("取消", "确定");
					dialog.show();
				}
				break;
			case R.id.ll_chatsetting_server:
				String urlServer = LsAppConfig.getServicerAddress("web") + "mobile/login.do";
				// Uri.encode percent-encodes the account values so that an "&" or "=" inside them
				// cannot split the form fields passed as "postData".
				String postServer = "type=server&category=6&username=" + Uri.encode(UserManager.user.getUsername()) + "&password=" + Uri.encode(UserManager.user.getPasswd());
				startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", urlServer).putExtra("postData", postServer));
				break;
			case R.id.bt_chatsetting_eval:
				// The evaluation page opens only when the host is ChatSettingActivity. The fields
				// passed along are still the defaults if the profile response has not arrived.
				if (getActivity() instanceof ChatSettingActivity)
				{
					//显示评价页面
					((ChatSettingActivity)getActivity()).showFragPage(Frag_DeticianEval.NewInstance(nickname, level, special));
				}
				break;
			default:
				break;
		}

	}

}
