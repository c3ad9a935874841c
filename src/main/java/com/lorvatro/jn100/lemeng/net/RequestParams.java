/*
 * Form parameters that start with the current token under the "token" key. The token is read once,
 * in the constructor, so an instance keeps that value even if the token changes later.
 */
package com.lorvatro.jn100.lemeng.net;

import com.android.http.RequestMap;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.ixrelix.core.utils.StringUtil;

/**
 * 请求参数（表单字段），自动带上当前用户的token
 */
public class RequestParams extends RequestMap {

	public RequestParams() {
		if (UserManager.token != null && !StringUtil.isEmpty(UserManager.token.getToken())) {
			put("token", UserManager.token.getToken());
		}
	}
}
