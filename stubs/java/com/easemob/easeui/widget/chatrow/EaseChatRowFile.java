/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the base of rows that
 * show a transfer with its percentage.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;

/**
 * Abstract and empty here, unlike EaseUI's concrete file row.
 */
public abstract class EaseChatRowFile extends EaseChatRow {

    protected TextView percentageView;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
}
