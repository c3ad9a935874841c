/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the chat screen with
 * one user (argument "userId"): a title bar, the message list, and the input menu whose send
 * button sends a text message through EMChatManager. While resumed it refreshes the list when
 * that user's messages arrive. Subclasses register the extend-menu items; the items that the
 * listener leaves alone take a picture with the camera app or pick one from the gallery, and the
 * picture is sent as an image message.
 */
package com.easemob.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.R;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class EaseChatFragment extends Fragment {

    protected static final int ITEM_TAKE_PICTURE = 1;
    protected static final int ITEM_PICTURE = 2;

    protected String toChatUsername;
    protected EaseChatFragmentListener chatFragmentListener;
    protected TextView titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected int[] itemIds = { ITEM_TAKE_PICTURE, ITEM_PICTURE };
    protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;
    private EaseChatRowPicWord.GoUrlLintener goUrlListener;
    private View serverPanel;
    private File cameraFile;

    private final EMEventListener newMessageListener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
                    && ((EMMessage) event.getData()).getFrom().equals(toChatUsername)) {
                messageList.refreshSelectLast();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toChatUsername = getArguments().getString("userId");
        initView();
        onMessageListInit();
    }

    /** Finds the views, registers the extend-menu items and wires the send button. */
    protected void initView() {
        titleBar = (TextView) getView().findViewById(R.id.title_bar);
        messageList = (EaseChatMessageList) getView().findViewById(R.id.message_list);
        inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
        titleBar.setText(toChatUsername);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentListener != null) {
                    chatFragmentListener.onEnterToChatDetails();
                }
            }
        });
        extendMenuItemClickListener = new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (chatFragmentListener == null || !chatFragmentListener.onExtendMenuItemClick(itemId, view)) {
                    selectPicture(itemId);
                }
            }
        };
        registerExtendMenuItem();
        addServer();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
    }

    /** Shows the conversation; the listeners set in initView reach its rows. */
    protected void onMessageListInit() {
        messageList.init(toChatUsername, chatFragmentListener, goUrlListener);
    }

    protected abstract void registerExtendMenuItem();

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(newMessageListener);
        messageList.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(newMessageListener);
    }

    /**
     * ITEM_TAKE_PICTURE has the camera app take a picture into a new file, ITEM_PICTURE has the
     * gallery pick one; the item is the request code of onActivityResult.
     */
    private void selectPicture(int itemId) {
        try {
            if (itemId == ITEM_TAKE_PICTURE) {
                cameraFile = newPictureFile();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), itemId);
            } else if (itemId == ITEM_PICTURE) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        itemId);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends the camera's picture, or a copy of the one picked in the gallery. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ITEM_TAKE_PICTURE && cameraFile != null) {
            sendImageMessage(cameraFile.getPath());
        } else if (requestCode == ITEM_PICTURE && data != null && data.getData() != null) {
            try {
                File file = newPictureFile();
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                        OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                }
                sendImageMessage(file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File newPictureFile() throws IOException {
        return File.createTempFile("IMG_", ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    private void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, toChatUsername));
    }

    private void sendMessage(EMMessage message) {
        if (chatFragmentListener != null) {
            chatFragmentListener.onSetMessageAttributes(message);
        }
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                messageList.refresh();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
                messageList.refresh();
            }
        });
        messageList.refreshSelectLast();
    }

    /** Deletes the conversation and empties the list. */
    protected void emptyHistory() {
        EMChatManager.getInstance().clearConversation(toChatUsername);
        messageList.refresh();
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
        this.chatFragmentListener = chatFragmentListener;
    }

    /** The listener that the picWord rows hand their links to. */
    public void setGoUrlListener(EaseChatRowPicWord.GoUrlLintener goUrlListener) {
        this.goUrlListener = goUrlListener;
    }

    /** Puts the "add service" panel of the input menu in place, hidden. */
    public void addServer() {
        serverPanel = inputMenu.findViewById(R.id.lorvatro_tang_server_panel);
        serverPanel.setVisibility(View.GONE);
    }

    public void showAddServerBtn() {
        serverPanel.setVisibility(View.VISIBLE);
    }

    public void hideAddServerBtn() {
        serverPanel.setVisibility(View.GONE);
    }

    public interface EaseChatFragmentListener {
        /** Called on a message before it is sent. */
        void onSetMessageAttributes(EMMessage message);

        /** Called when the title bar is clicked. */
        void onEnterToChatDetails();

        void onAvatarClick(String username);

        /** True if the click was handled; otherwise the row handles it. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** True if the click was handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
