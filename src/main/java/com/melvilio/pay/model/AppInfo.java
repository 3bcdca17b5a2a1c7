/*
 * Holds device, version, install time, screen size and network details in public fields with no
 * logic; the times are longs, and the sizes and version code are ints.
 */
package com.melvilio.pay.model;

/**
 * 应用安装信息, 由 MApplication 启动时填写.
 */
public class AppInfo {
    public String imei;
    public String imsi;
    public String phoneNumber;
    public String osVersion;
    public String appVersionName;
    public int appVersionCode;
    public long firstInstallTime;
    public long firstOpenTime;
    public int screenWidth;
    public int screenHeight;
    public String channelId;
    public String networkModel;
    public String networkOperators;
}
