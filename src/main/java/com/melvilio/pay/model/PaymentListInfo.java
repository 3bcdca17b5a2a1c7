/*
 * Wraps one page of rows; WaitSettleFragment reads its list as that page.
 */
package com.melvilio.pay.model;

import java.util.List;

/**
 * 分页列表.
 */
public class PaymentListInfo<T> {
    public List<T> list;
}
