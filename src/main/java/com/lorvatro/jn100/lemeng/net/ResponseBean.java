/*
 * Gson target for every server reply. Callers check OK and then read codes, data or the joined
 * messages.
 */
package com.lorvatro.jn100.lemeng.net;

import com.google.gson.JsonElement;

/**
 * 服务器返回的统一格式：{"ok":true|false,"codes":[int...],"messages":["..."],"data":任意JSON}
 */
public class ResponseBean {

	private boolean ok;
	private int[] codes;
	private String[] messages;
	/**
	 * 保持服务器发来的JSON原样（数字不会变成 65.0 这样的小数）
	 */
	private JsonElement data;

	public boolean OK() {
		return ok;
	}

	public int[] getCodes() {
		return codes;
	}

	public JsonElement getData() {
		return data;
	}

	/**
	 * 所有提示信息，以逗号连接
	 */
	public String messagesInfo() {
		// Null messages give an empty string, and ["a","b"] gives "a,b".
		StringBuilder sb = new StringBuilder();
		if (messages != null) {
			for (String m : messages) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(m);
			}
		}
		return sb.toString();
	}
}
