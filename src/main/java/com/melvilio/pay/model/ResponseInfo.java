/*
 * Generic envelope; the fragments read data only after checking that statusCode is 0.
 */
package com.melvilio.pay.model;

/**
 * 服务器应答: statusCode 0 表示成功, 其余状态由 message 说明.
 */
public class ResponseInfo<T> {
    public int statusCode;
    public String message;
    public T data;
    // 列表的数据总数
    public int total;
}
