/*
 * Fire-and-forget usage report: a map of loginKey and code is turned into JSON by ApiClient and
 * posted, and the call returns at once without a result.
 */
package com.melvilio.pay.support;

import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.HttpResponseHandler;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用情况统计: sends an action code with the login key; the reply is ignored.
 */
public class StatisticsReporter {

    public static void report(String loginKey, int code) {
        Map<String, Object> map = new HashMap<String, Object>();
        // loginKey is put into the map as given, including null.
        map.put("loginKey", loginKey);
        map.put("code", code);
        ApiClient.postRequest("https://app.vendor.example/Statistics/Report", ApiClient.toJson(map),
                new HttpResponseHandler() {
                    // Both callbacks are empty, so neither success nor failure has any effect in
                    // the app or reaches the caller.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
    }
}
