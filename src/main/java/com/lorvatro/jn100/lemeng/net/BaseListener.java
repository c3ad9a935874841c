package com.lorvatro.jn100.lemeng.net;

import com.ixrelix.core.net.BaseListenerCore;

/***
 * 网络请求回调监听基类
 * 
 */
public abstract class BaseListener extends BaseListenerCore
{

}
