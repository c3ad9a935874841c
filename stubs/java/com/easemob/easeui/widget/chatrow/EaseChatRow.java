/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the base of one row of
 * the message list. The constructor inflates the row (onInflatView) and finds its views
 * (onFindViewById); setUpView fills it (onSetUpView) and sends bubble clicks to the chat
 * fragment's listener, then to onBubbleClick if the listener did not take them.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.R;
import com.easemob.easeui.ui.EaseChatFragment;

public abstract class EaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;

    protected View bubbleLayout;
    protected ProgressBar progressBar;
    protected View statusView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        onInflatView();
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        onFindViewById();
    }

    public void setUpView(final EMMessage message, int position,
            final EaseChatFragment.EaseChatFragmentListener listener) {
        this.message = message;
        this.position = position;
        if (progressBar != null) {
            progressBar.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        }
        onSetUpView();
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || !listener.onMessageBubbleClick(message)) {
                    onBubbleClick();
                }
            }
        });
        bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageBubbleLongClick(message);
                }
                return true;
            }
        });
    }

    /** Updates the row (onUpdateView) once the message's transfer has ended. */
    protected void setMessageReceiveCallback() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                onUpdateView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
                onUpdateView();
            }
        });
    }

    /** Redraws the list, which builds this message's row anew. */
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
