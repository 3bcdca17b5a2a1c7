/*
 * Holds update data and the push host and port that TcpClient connects to.
 */
package com.melvilio.pay.model;

/**
 * 应用配置信息: 最新版本 (升级检查) 与推送服务器地址.
 */
public class ConfigurationInfo {
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String pushHost;
    public int pushPort;
}
