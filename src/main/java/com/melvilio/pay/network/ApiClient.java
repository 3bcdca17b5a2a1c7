/*
 * Wraps HttpHelper for the app's HTTP calls. A caller builds a map, turns it into JSON with toJson
 * and sends it with postRequest, which adapts HttpHelper's callback to the app's
 * HttpResponseHandler. login and logout are two such calls; logout sends the login key that
 * SessionManager holds.
 */
package com.melvilio.pay.network;

import com.alibaba.fastjson.JSON;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.util.http.HttpHelper;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Every request of the app: a JSON body posted through HttpHelper, the reply handed to a
 * HttpResponseHandler on the main thread, always after the calling method has returned.
 */
public class ApiClient {

    // HttpResponseHandler takes headers, but no caller reads them; none are passed on.
    private static final Header[] NO_HEADERS = new Header[0];

    public static void postRequest(String url, String json, final HttpResponseHandler handler) {
        // Failures go through sendFailure instead of onFailure, so an ErrorToastHandler shows its
        // toast before the caller's onFailure runs.
        HttpHelper.post(url, json, new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // Success carries HttpHelper's status code and body straight through, with the
                // shared empty header array.
                handler.onSuccess(statusCode, NO_HEADERS, body);
            }

            @Override
            public void onFailure(int statusCode, String body, Throwable error) {
                handler.sendFailure(statusCode, NO_HEADERS, body, error);
            }
        });
    }

    public static String toJson(Map<String, ?> map) {
        // Serialises the map with fastjson; a value such as the Integer 15 becomes the JSON number
        // 15.
        return JSON.toJSONString(map);
    }

    /**
     * 登录, username 为手机号.
     */
    public static void login(String username, String password, HttpResponseHandler handler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobileNumber", username);
        map.put("pwd", password);
        postRequest("https://app.vendor.example/User/Login", toJson(map), handler);
    }

    /**
     * 退出登录.
     */
    public static void logout(HttpResponseHandler handler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginKey", SessionManager.getLoginKey());
        postRequest("https://app.vendor.example/User/Logout", toJson(map), handler);
    }
}
