/*
 * Profit reply: ProfitFragmentHelper shows amount in its header and pages through list.
 */
package com.melvilio.pay.model;

import java.util.List;

/**
 * 收益: 累计收益 amount 与一页收益明细.
 */
public class InterestInfo {
    public String amount;
    public List<DetailInfo> list;

    public static class DetailInfo {
        public String time;
        public String amount;
    }
}
