/*
 * Available-money reply: AvailableMoneyFragmentHelper shows amount in its header and returns list
 * as the page of rows.
 */
package com.melvilio.pay.model;

import java.util.List;

/**
 * 可用金额: 余额 amount 与一页收支明细.
 */
public class AvailableMoneyInfo {
    public String amount;
    public List<DetailInfo> list;

    /**
     * 一笔收支: payType 为中文类型名 (转入, 转出, 收益 ...).
     */
    public static class DetailInfo {
        public String payType;
        public String time;
        public String amount;
    }
}
