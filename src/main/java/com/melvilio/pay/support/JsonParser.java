/*
 * Turns a JSON string saved by the app back into a ConfigurationInfo, and always returns an
 * object, never null.
 */
package com.melvilio.pay.support;

import com.alibaba.fastjson.JSON;
import com.melvilio.pay.model.ConfigurationInfo;

/**
 * Reads values that the app stored as JSON.
 */
public class JsonParser {

    /**
     * The configuration SplashActivity saved with JSON.toJSONString; an unreadable one gives the
     * default configuration.
     */
    public static ConfigurationInfo parseConfigurationInfo(String json) {
        ConfigurationInfo info = null;
        try {
            info = JSON.parseObject(json, ConfigurationInfo.class);
        } catch (RuntimeException e) {
            // falls back below
        }
        // A parse that throws and a parse that yields null both end here with a new default
        // object, so callers need no null check.
        return info == null ? new ConfigurationInfo() : info;
    }
}
