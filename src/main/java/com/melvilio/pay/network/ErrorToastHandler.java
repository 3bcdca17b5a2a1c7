/*
 * Overrides the package-level failure hook so that a toast is shown before the failure is passed
 * on, which leaves subclasses free to write their own onFailure.
 */
package com.melvilio.pay.network;

import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.support.ToastUtil;

import org.apache.http.Header;

/**
 * A handler that also tells the user, with a short toast, that a request failed.
 */
public abstract class ErrorToastHandler extends HttpResponseHandler {

    @Override
    void sendFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // statusCode 0: no answer at all; otherwise the server answered with an HTTP error
        ToastUtil.showText(MApplication.getInstance(),
                statusCode == 0 ? "网络连接失败，请检查网络" : "服务器异常，请稍后重试");
        // Calling super afterwards still runs the subclass's onFailure. The toast uses the
        // application context, so it does not depend on the caller's activity.
        super.sendFailure(statusCode, headers, responseString, throwable);
    }
}
