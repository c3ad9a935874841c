package com.ixrelix.core.net;

/**
 * 网络请求工具的基类，应用的 HttpUtil 继承它。
 */
public class HttpUtilCore {
}
