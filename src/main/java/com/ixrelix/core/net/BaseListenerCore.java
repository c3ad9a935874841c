package com.ixrelix.core.net;

/**
 * 网络请求回调
 */
public abstract class BaseListenerCore {

    /** 请求开始 */
    public void onStart() {
    }

    /** 请求成功，返回数据 */
    public abstract void onComplete(String content);

    /** 请求失败，返回错误信息 */
    public abstract void onError(String err);
}
