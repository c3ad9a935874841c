/*
 * Classifies chat messages by the "msgType" field of a JSON object carried inside the message body
 * text. Both methods cut five leading characters and the last character from that text, then parse
 * the rest with Gson. Any failure falls back to UNKNOW or null instead of throwing.
 */
package com.lorvatro.tang.utils;

import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class MessageHelp {
	
	public static int UNKNOW=-1;
	public static int LS_MSG_RECOMMEND=0;
	public static int LS_MSG_DISH=1;
	public static int LS_MSG_PICWORD=2;
	public static int LS_MSG_IMAGE=3;

	/**
	 * Only "recommend" and "picWord" map to codes here. A missing or other msgType, text shorter
	 * than six characters, or unparseable JSON all yield UNKNOW, so LS_MSG_DISH and LS_MSG_IMAGE
	 * are never returned.
	 */
	public static int checkMessageType(String msg){
		System.out.println("at MessageHelp msg = ["+msg+"]");
		int type = UNKNOW;
		Gson gson = new Gson();
		try{
			// drop the 5-character body prefix and the trailing character to get the json
			msg = msg.substring(5,msg.length()-1);
			System.out.println("at MessageHelp msg = ["+msg+"]");
			JsonObject jo = gson.fromJson(msg, JsonObject.class);
			if(jo.has("msgType")&&jo.get("msgType").getAsString().equals("recommend")){
				type = LS_MSG_RECOMMEND;
			}else if(jo.has("msgType")&&jo.get("msgType").getAsString().equals("picWord")){
				type = LS_MSG_PICWORD;
			}
		}catch(Exception e){
			type = UNKNOW;
		}
		return type;
	} 
	
	public static JsonObject getMessageJsonData(EMMessage message){
		JsonObject object =null;
		Gson gson = new Gson();
		try{
			String msg = message.getBody().toString();
			msg = msg.substring(5,msg.length()-1);
			object = gson.fromJson(msg, JsonObject.class);
			// The nested checks keep the object only when msgType is "recommend", "image" or
			// "picWord"; for example {"msgType":"dish"} ends as null.
			if(!object.has("msgType")||!object.get("msgType").getAsString().equals("recommend")){
				if(!object.has("msgType")||!object.get("msgType").getAsString().equals("image")){
					if(!object.has("msgType")||!object.get("msgType").getAsString().equals("picWord")){
						object = null;
					}
				}
			}
		}catch(Exception e){
			object = null;
		}
		return object;
	}
	
	 
}
