/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the row of a sent image
 * message, its picture on the right.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.easeui.R;

public class EaseChatRowImage extends EaseChatRow {

    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Always the sent layout, unlike EaseUI, which inflates the received picture layout for
        // incoming messages.
        inflater.inflate(R.layout.ease_row_sent_picture, this);
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) findViewById(R.id.image);
    }

    /** Decodes the picture file, a camera's large one at a fraction of its size. */
    @Override
    protected void onSetUpView() {
        String path = ((ImageMessageBody) message.getBody()).getLocalUrl();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 480);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    /**
     * Empty here; EaseUI opens the big-image viewer.
     */
    @Override
    protected void onBubbleClick() {
    }
}
