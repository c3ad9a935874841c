/*
 * Chat screen built on EaseChatFragment that acts as its own listener, hides the title bar and
 * opens tapped links and recommendation bubbles in WebViewActivity. initView runs the base setup
 * and then initLsView, which also clears the unread message count in memory and in preferences
 * each time the view is built. The extend menu is limited to the entries in itemStrings and
 * itemdrawables, paired by index. showAddServerBtn and hideAddServerBtn record the button state so
 * addServer can put it back after the base call.
 */
package com.lorvatro.jn100.lemeng.fragment.chat;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.WebViewActivity;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.tang.utils.MessageHelp;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;

/**
 * 聊天界面
 *
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener
{


	public ChatFragment()
	{
	}

	protected EaseChatFragment.EaseChatFragmentListener chatFragmentListener;
	/**
	 * Labels and icons for the extend menu are paired by index, so both arrays must stay the same
	 * length and in the same order.
	 */
	protected int[] itemStrings = {R.string.attach_take_pic, R.string.attach_picture};
	protected int[] itemdrawables = {R.drawable.frag_chat_takepic, R.drawable.frag_chat_image};

	@Override
	protected void initView()
	{
		super.initView();
		initLsView();
	}

	private void initLsView()
	{
		// 隐藏聊天中的标题栏
		hideTitleBar();

		// Because the fragment registers itself, the bubble, avatar and menu callbacks below are
		// the ones invoked for this chat.
		setChatFragmentListener(this);

		setGoUrlListener(new EaseChatRowPicWord.GoUrlLintener()
		{

			@Override
			public void gourl(String url)
			{
				LogUtils.i("url = " + url);
				// A link tapped in a picture-and-word row is handed to WebViewActivity as the
				// "url" extra.
				startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
			}
		});
		
		//每次进入聊天之后都将消息未读数置零
		LsAppConfig.unReadMsg=0;
		// Both the in-memory counter and the persisted "msgCount" are cleared, so a later read of
		// either gives zero.
		PreferenceUtil.putInt("msgCount", 0);
	}

	@Override
	protected void onMessageListInit()
	{
		super.onMessageListInit();

	}

	/**
	 * register extend menu
	 * 只显示拍照和图片选择
	 */
	@Override
	protected void registerExtendMenuItem()
	{
		for (int i = 0; i < itemStrings.length; i++)
		{
			// The loop length comes from itemStrings, and itemIds[i] is taken by the same index as
			// the label and icon.
			inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
		}
	}

	@Override
	public void onSetMessageAttributes(EMMessage message)
	{

	}

	@Override
	public void onEnterToChatDetails()
	{

	}

	@Override
	public void onAvatarClick(String username)
	{
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message)
	{
		// 判断消息的类型
		EMMessage.Type type = message.getType();
		// Only text messages are examined; other types go straight to the false return.
		if (type == EMMessage.Type.TXT)
		{
			// 将消息转化为string
			String msgStr = message.getBody().toString();
			// 检验消息的类型
			int msgType = MessageHelp.checkMessageType(msgStr);
			// 判断消息的类型
			if (msgType == MessageHelp.LS_MSG_RECOMMEND)
			{
				// 对于推荐食谱的类型
				String url = MessageHelp.getMessageJsonData(message).get("url").getAsString();
				// A recommendation message opens the "url" field of its JSON data in
				// WebViewActivity.
				startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
			}
			else if (msgType == MessageHelp.LS_MSG_DISH)
			{
				// 对于推荐单item的类型
				// 暂时没有跳转
			}
		}
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message)
	{

	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view)
	{

		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider()
	{
		return null;
	}

	@Override
	protected void emptyHistory()
	{
		super.emptyHistory();
	}

	public void refreshView()
	{
		messageList.refresh();
	}
	
	//添加服务按钮是否显示
	private boolean showAddServerBtnStatus = false;
	
	@Override
	public void showAddServerBtn()
	{
		super.showAddServerBtn();
		// The flag remembers the last requested visibility for addServer.
		showAddServerBtnStatus = true;
	}

	@Override
	public void hideAddServerBtn()
	{
		super.hideAddServerBtn();
		showAddServerBtnStatus = false;
	}

	@Override
	public void addServer()
	{
		super.addServer();
		// After the base call the recorded visibility is applied again; show or hide sets the flag
		// to the value it already held.
		if(showAddServerBtnStatus)
		{
			showAddServerBtn();
		}else
		{
			hideAddServerBtn();
		}
	}
}
