/*
 * Sends the app's POST requests and keeps the login token fresh around them. post checks
 * connectivity, then uses checkToken to decide between sending at once through postMethod or first
 * calling refreshToken and sending from its completion callback, so the resend always waits for
 * the refresh. postMethod parses each reply into a ResponseBean and routes it by its first code to
 * success, forced logout, refresh-and-resend, or a plain error. The static UserManager.user and
 * UserManager.token are the shared state: refreshToken reads the user to log in again, and the
 * stored token and its creation time drive checkToken.
 */
package com.lorvatro.jn100.lemeng.net;

import com.android.http.LoadControler;
import com.android.http.LoadListener;
import com.android.http.RequestManager;
import com.google.gson.Gson;
import com.lorvatro.jn100.lemeng.app.LsAppManager;
import com.lorvatro.jn100.lemeng.app.LsApplication;
import com.lorvatro.jn100.lemeng.database.ManagerFactory;
import com.lorvatro.jn100.lemeng.database.bean.TokenBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.ixrelix.core.net.HttpUtilCore;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Http请求工具类
 * 
 */
public class HttpUtil extends HttpUtilCore
{

    /**
     * 实际http发送网络请求
     * 
     * @param params
     * @param url
     *            请求域名
     * @param listener
     *            异步回调
     * @return
     */
    public static LoadControler postMethod(final RequestParams params, final String url, final BaseListener listener)
    {

        // The header map is left empty, so no custom headers are ever sent.
        Map<String, String> header = new HashMap<String, String>();
        boolean cached = false;
        int timeoutMs = 3000;
        int retryCount = 2;
        // Math.random() is in [0,1), so the tag is 0 to 99 (0.4237 gives 42); it only labels log
        // lines and can repeat across requests.
        int actionId = (int) (Math.random() * 100.0);

        // Inside these callbacks the url and actionId parameters shadow the method's own, so code
        // below sees the values the library passes back.
        LoadListener loadListener = new LoadListener() {

            @Override
            public void onSuccess(byte[] resData, Map<String, String> responseHeaders, String url, int actionId)
            {
                try
                {
                	// UTF-8 is named as a string, which is why the checked
                	// UnsupportedEncodingException is caught below.
                	String result = new String(resData, "utf-8");
                    result = StringUtil.convert(result);

                    LogUtils.i("http", "***********************网络访问返回数据["+actionId+"]************************");
                    LogUtils.i("http", result);
                    LogUtils.i("http", "***********************网络访问返回数据["+actionId+"]************************");
                    
                    Gson gson = new Gson();
                    // An empty body makes Gson return null, so the next call throws and ends in
                    // the generic catch as an onError.
                    ResponseBean response = gson.fromJson(result, ResponseBean.class);
                    if (response.OK())
                    {
                        // Only the data field is re-serialised to JSON for the caller; the
                        // envelope and its codes are dropped.
                        listener.onComplete(gson.toJson(response.getData()));
                    }
                    else if (response.getCodes() != null && response.getCodes().length > 0
                            && (response.getCodes()[0] == 20001
                            		||response.getCodes()[0] == 10000))
                    {
                        // token失效，退出登录
                        listener.onError("token失效需要重新登录");
                        // The caller's onError runs first, then local user data is cleared and the
                        // app restarts.
                        UserManager.getManager(LsApplication.appContext).clearUserData();
                        LsToast.show(LsApplication.appContext, "token失效，请重新登录");
                        LsAppManager.reStartApp(LsApplication.appContext);

                    }
                    else if (response.getCodes() != null && response.getCodes().length > 0
                            && response.getCodes()[0] == 20002)
                    {

                        // On code 20002 the request is replayed after a refresh; the refresh
                        // itself goes through postMethod, so a 20002 from the token endpoint
                        // starts another refresh.
                        refreshToken(new BaseListener() {

                            // On this path the original caller's listener receives no callback;
                            // the user is logged out instead.
                            @Override
                            public void onError(String err)
                            {
                                // 刷新token 失败 账号退出登录
                                UserManager.getManager(LsApplication.appContext).clearUserData();
                                LsToast.show(LsApplication.appContext, "token刷新失败，请重新登录");
                                LsAppManager.reStartApp(LsApplication.appContext);
                            }

                            @Override
                            public void onComplete(String content)
                            {
                                // 刷新token结束后重新加载数据
                                params.put("token", UserManager.token.getToken());
                                // params is changed in place, so the replay sends the same
                                // parameters with only token replaced, to the url the library
                                // reported for the first attempt.
                                postMethod(params, url, listener);
                            }
                        });
                    }
                    else
                    {
                        // Reached for any other code, and also when codes is null or empty.
                        listener.onError(response.messagesInfo());
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    listener.onError(e.getLocalizedMessage());
                    e.printStackTrace();
                }
                catch (IllegalStateException e)
                {
                    listener.onError(e.getLocalizedMessage());
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // Because the caller's onComplete runs inside this try, an exception thrown
                    // there is caught here and followed by onError on the same listener.
                    listener.onError(e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart()
            {
                listener.onStart();
            }


            @Override
            public void onError(String errorMsg, String url, int actionId)
            {
            	// Transport failures go straight to the caller; no token codes are examined here.
            	listener.onError(errorMsg);
            	LogUtils.i("http", "***********************网络访问request数据["+actionId+"]************************");
            	LogUtils.i("http",errorMsg);
            	LogUtils.i("http", "***********************网络访问request数据["+actionId+"]************************");
            }
        };


        LogUtils.i("http", "***********************网络访问request数据["+actionId+"]************************");
        // 请求参数中含有密码和token，不写入日志
        LogUtils.i("http", url);
        LogUtils.i("http", "***********************网络访问request数据["+actionId+"]************************");

        // 参数依次为 请求方法类型(1为Post) 请求域名
        // 头信息 回调监听, 是否从缓存中读取 请求超时时间 重试次数 请求标识
        return RequestManager.getInstance().sendRequest(1, url, params, header, loadListener,
                cached, timeoutMs, retryCount, actionId);

    }

    /**
     * 发送post请求，先判断网络是否可用及token是否需要刷新
     *
     * @param params
     *            请求参数
     * @param url
     *            请求域名
     * @param listener
     *            异步返回
     *
     * @return
     */
    public static LoadControler post(final RequestParams params, final String url, final BaseListener listener)
    {
        // Stays null when offline or when a refresh comes first, so callers cannot cancel a
        // request that is sent later.
        LoadControler loadControler = null;

        // Connectivity is checked before the token, so no refresh is attempted while offline.
        if (!LsUtil.isNetworkAvailable(LsApplication.appContext))
        {
            listener.onError("网络未连接");
        }
        else if (checkToken())
        {
            loadControler = postMethod(params, url, listener);
        }
        else
        {
            refreshToken(new BaseListener() {

                @Override
                public void onError(String err)
                {
                    // 刷新token 失败 账号退出登录
                    UserManager.getManager(LsApplication.appContext).clearUserData();
                    LsToast.show(LsApplication.appContext, "token刷新失败，请重新登录");
                    LsAppManager.reStartApp(LsApplication.appContext);
                }

                @Override
                public void onComplete(String content)
                {
                    // 刷新token结束后重新加载数据
                    if (UserManager.token != null)
                    {
                        // The guard covers refreshToken completing without a request when no user
                        // is logged in, which leaves no token to insert.
                        params.put("token", UserManager.token.getToken());
                    }
                    postMethod(params, url, listener);
                }
            });
        }

        return loadControler;

    }

    /**
     * 刷新token 重新登录获取token信息
     */
    public static void refreshToken(final BaseListener listener)
    {
        // With no user there is nothing to log in with, so completion is reported with empty
        // content and callers send without changing the token.
        if (UserManager.user == null)
        {
            listener.onComplete("");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("uid", UserManager.user.getUserid()+"");
        params.put("password", UserManager.user.getPasswd());

        String url = RequestCommand.REQUEST_APP_TOKEN;
        // The refresh is sent through postMethod directly, bypassing checkToken, so it is not
        // itself delayed by another refresh.
        postMethod(params, url, new BaseListener() {

            @Override
            public void onError(String err)
            {
                listener.onError(err);
            }

            @Override
            public void onComplete(String content)
            {

                try
                {
                    Gson gson = new Gson();
                    // content is the data field passed on by postMethod's success branch.
                    TokenBean tokenBean = gson.fromJson(content, TokenBean.class);
                    // 设置userid和当前时间
                    tokenBean.setUserid(UserManager.user.getUserid());
                    // The creation time is the local time of this refresh, which checkToken later
                    // measures the token's age from.
                    tokenBean.setCreateTime(StringUtil.getCurrentTimestamp());
                    // 更新刷新token到数据库
                    ManagerFactory.getUserManager(LsApplication.appContext).updateToken(tokenBean);

                    // 通知页面刷新token结束
                    listener.onComplete(content);
                }
                catch (Exception e)
                {
                    // 解析异常
                    e.printStackTrace();
                    // A parse or storage failure is reported as an error, which post and
                    // postMethod treat as a failed refresh and log the user out.
                    listener.onError(e.getLocalizedMessage());

                }

            }
        });

    }

    /**
     * 检测token是否需要刷新，有效期过去八成后刷新；没有token时直接请求
     */
    public static boolean checkToken()
    {
        // Defaults to true so that a missing token still lets the request go out.
        boolean isValid = true;
        if (UserManager.token == null
                || StringUtil.isEmpty(UserManager.token.getToken()))
        {
            LogUtils.i("http", "没有token直接请求");
        }
        else if (UserManager.token.getDuration() * 0.8F
                < StringUtil.getCurrentTimestamp() - UserManager.token.getCreateTime())
        {
            // 刷新token
            isValid = false;
            // Refreshes once more than 80% of the lifetime has passed: with duration 7200 and age
            // 6000, 7200 × 0.8 = 5760 < 6000. Duration and the timestamp difference are compared
            // directly, so they must share a unit.
            LogUtils.i("http", "刷新token后重新发起请求");
        }
        else
        {
            LogUtils.i("http", "不用刷新直接使用原有token请求");
        }

        return isValid;
    }
}
