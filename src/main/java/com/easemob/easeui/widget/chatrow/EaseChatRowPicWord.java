/*
 * Shows a received chat message whose JSON body holds a title, a banner picture with a link, and a
 * list of picture-and-text entries, each with its own link. The constructor parses the message
 * JSON once into jsonData. The view hooks then inflate the layout, find the views and fill them
 * from that data. Taps on the banner or on an entry pass the link to the GoUrlLintener set through
 * setGoUrlListener, if one is set. Taps on the bubble do nothing.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.easeui.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.tang.utils.ImageLoaderUtils;
import com.lorvatro.tang.utils.MessageHelp;

/**
 * 显示一张图片间单词的消息
 * 
 */
public class EaseChatRowPicWord extends EaseChatRowFile{
	private EMMessage message;
	private JsonObject jsonData;
	protected ImageView imageView;
	private ImageMessageBody imgBody;
	private String goUrl;
	private TextView title;
	private LinearLayout itemPanel;
	public GoUrlLintener listener;
	
	
	public EaseChatRowPicWord(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		this.message = message;
		// Parsed once here, so onSetUpView and the click handlers all read from jsonData and never
		// re-parse the body.
		jsonData=MessageHelp.getMessageJsonData(message);
	}
	
	@Override
	protected void onInflatView() {
		inflater.inflate(R.layout.ease_row_received_picword, this);
	}

	@Override
	protected void onFindViewById() {
		percentageView = (TextView) findViewById(R.id.percentage);
		imageView = ((ImageView) findViewById(R.id.image));
		title = (TextView) findViewById(R.id.title);
		itemPanel = (LinearLayout)findViewById(R.id.picword_item_panel);
	}

	@Override
	protected void onSetUpView() {
		try {
			// Only bodies classed as LS_MSG_PICWORD are filled. If a JSON key is missing, get
			// returns null and getAsString throws; the outer catch logs this and the row stays
			// partly filled.
			if(MessageHelp.checkMessageType(message.getBody().toString())==MessageHelp.LS_MSG_PICWORD){
				title.setText(jsonData.get("title").getAsString());
				// Only received messages get the banner and entries; other messages show just the
				// title.
				if (message.direct == EMMessage.Direct.RECEIVE) {
					ImageLoaderUtils imageLoader = new ImageLoaderUtils();
					// While the message is still downloading, the row shows the placeholder image
					// and registers the parent's receive callback instead of loading anything.
					if (message.status == EMMessage.Status.INPROGRESS) {
						imageView.setImageResource(R.drawable.ease_default_image);
						setMessageReceiveCallback();
					} else {
						progressBar.setVisibility(View.GONE);
						percentageView.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.ease_default_image);
						if(jsonData.get("bannerPic").getAsString()!=null){
							String thumbRemoteUrl = jsonData.get("bannerPic").getAsString();
							// The default image serves as both the loading placeholder and the
							// failure image.
							imageLoader.loadImageView(thumbRemoteUrl,imageView, R.drawable.ease_default_image, R.drawable.ease_default_image);
							// The tag holds the banner link, but the click handler reads the link
							// from jsonData again rather than from the tag.
							imageView.setTag(jsonData.get("bannerUrl").getAsString());
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (listener != null) {
										listener.gourl(jsonData.get("bannerUrl").getAsString());
									}
								}
							});
						}
						try {
							// Clearing first means a second run of onSetUpView on the same row
							// replaces the entries instead of appending duplicates.
							itemPanel.removeAllViews();
							// Each element of picWord must be an object with desc, picUrl and url.
							// A missing key throws, and the inner catch stops the loop, so entries
							// added before it stay on screen.
							for(JsonElement je:jsonData.get("picWord").getAsJsonArray()){
								// Final so that each entry's click listener captures its own
								// object rather than the last one in the loop.
								final JsonObject jo = je.getAsJsonObject();
								View view = inflater.inflate(R.layout.item_picword, null);
								TextView text = (TextView)view.findViewById(R.id.item_picword_text);
								ImageView image = (ImageView)view.findViewById(R.id.item_picword_img);
								text.setText(jo.get("desc").getAsString());
								imageLoader.loadImageView(jo.get("picUrl").getAsString(),image, R.drawable.ease_default_image, R.drawable.ease_default_image);
								view.setTag(jo.get("url").getAsString());
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (listener != null) {
											listener.gourl(jo.get("url").getAsString());
										}
									}
								});
								itemPanel.addView(view);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUpdateView() {
		super.onUpdateView();
	}

	@Override
	protected void onBubbleClick() {
	}

	/**
	 * Replaces any earlier listener. Passing null turns the taps into no-ops, because each handler
	 * checks for null first.
	 */
	public void setGoUrlListener(GoUrlLintener goUrlListener){
		this.listener = goUrlListener;
	}

	/**
	 * Receives the link of the banner or entry that was tapped.
	 */
	public interface GoUrlLintener{
		public void gourl(String url);
	}
}
