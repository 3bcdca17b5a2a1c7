/*
 * Holds the home page's three totals as Strings and its DaiBanInfo list.
 */
package com.melvilio.pay.model;

import java.util.List;

/**
 * 首页: 可用金额 amount1, 待结算金额 amount2, 累计收益 amount3 与第一页待办.
 */
public class MainInfo {
    public String amount1;
    public String amount2;
    public String amount3;
    public List<DaiBanInfo> list;
}
