/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the list of the
 * messages exchanged with one user. An image message gets a picture row, a picWord message
 * (see MessageHelp) a new EaseChatRowPicWord, every other message a text row.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowImage;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.easemob.easeui.widget.chatrow.EaseChatRowText;
import com.lorvatro.tang.utils.MessageHelp;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends ListView {

    private String toChatUsername;
    private EaseChatFragment.EaseChatFragmentListener listener;
    private EaseChatRowPicWord.GoUrlLintener goUrlListener;
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    private final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            // A new row is built for every call and convertView is ignored; EaseUI's own message
            // adapter reuses convertView when it is given one.
            EaseChatRow row;
            if (message.getType() == EMMessage.Type.IMAGE) {
                row = new EaseChatRowImage(getContext(), message, position, this);
            } else if (MessageHelp.checkMessageType(message.getBody().toString()) == MessageHelp.LS_MSG_PICWORD) {
                EaseChatRowPicWord picWord = new EaseChatRowPicWord(getContext(), message, position, this);
                picWord.setGoUrlListener(goUrlListener);
                row = picWord;
            } else {
                row = new EaseChatRowText(getContext(), message, position, this);
            }
            row.setUpView(message, position, listener);
            return row;
        }
    };

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void init(String toChatUsername, EaseChatFragment.EaseChatFragmentListener listener,
            EaseChatRowPicWord.GoUrlLintener goUrlListener) {
        this.toChatUsername = toChatUsername;
        this.listener = listener;
        this.goUrlListener = goUrlListener;
        refreshSelectLast();
    }

    /** Reloads the conversation. */
    public void refresh() {
        messages = EMChatManager.getInstance().getConversation(toChatUsername);
        adapter.notifyDataSetChanged();
    }

    /** Reloads the conversation and shows its newest message. */
    public void refreshSelectLast() {
        refresh();
        setSelection(messages.size() - 1);
    }
}
