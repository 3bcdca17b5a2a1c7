/*
 * Decodes reply bodies with fastjson into ResponseInfo objects whose data field has the type each
 * public method names. Every public method only builds a TypeReference for its type and passes it
 * to the one private parse, so failure handling is the same for all replies. Callers always get a
 * non-null ResponseInfo and can branch on statusCode without try/catch or null checks.
 */
package com.melvilio.pay.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvilio.pay.model.AvailableMoneyInfo;
import com.melvilio.pay.model.BankInfo;
import com.melvilio.pay.model.ConfigurationInfo;
import com.melvilio.pay.model.ContractInfo;
import com.melvilio.pay.model.DaiBanInfo;
import com.melvilio.pay.model.InterestInfo;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.MainInfo;
import com.melvilio.pay.model.OrdersInfo;
import com.melvilio.pay.model.PaymentCompanyOrderInfo;
import com.melvilio.pay.model.PaymentInfo;
import com.melvilio.pay.model.PaymentListInfo;
import com.melvilio.pay.model.RelatedAccountInfo;
import com.melvilio.pay.model.RelatedOrderInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.model.SettleMoneyInfo;
import com.melvilio.pay.model.SingleReceiptInfo;
import com.melvilio.pay.model.WaitSettleMoneyDetailsInfo;

import java.util.List;

/**
 * Turns reply bodies into ResponseInfo of the caller's type. A body that can't be read gives
 * statusCode -1 with a message to show, never an exception.
 */
public class ResponseParser {

    /**
     * Shared by every public parser; type carries the full generic type, including nested List or
     * PaymentListInfo arguments, so fastjson can build typed data objects rather than plain maps.
     */
    private static <T> ResponseInfo<T> parse(String body, TypeReference<ResponseInfo<T>> type) {
        ResponseInfo<T> response = null;
        try {
            // Exceptions are caught only as RuntimeException, which is what fastjson throws for
            // bad syntax or mismatched field types; the body itself is never logged or rethrown.
            response = JSON.parseObject(body, type);
        } catch (RuntimeException e) {
            // malformed JSON or a value of the wrong type
        }
        // Reached both when parsing threw and when fastjson returned null without throwing, so the
        // two cases look the same to the caller.
        if (response == null) {
            response = new ResponseInfo<T>();
            // The failure object has no data; a caller that reads data without first checking
            // statusCode gets null here.
            response.statusCode = -1;
            response.message = "数据解析失败";
        }
        return response;
    }

    public static ResponseInfo<Object> parseObjectResponse(String body) {
        // The trailing {} makes an anonymous subclass whose generic superclass fastjson reads at
        // runtime; without it, type erasure would lose the data type and data would come back as
        // untyped JSON objects.
        return parse(body, new TypeReference<ResponseInfo<Object>>() {});
    }

    public static ResponseInfo<ConfigurationInfo> parseConfigResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<ConfigurationInfo>>() {});
    }

    public static ResponseInfo<LoginInfo> parseLoginResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<LoginInfo>>() {});
    }

    public static ResponseInfo<MainInfo> parseMainResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<MainInfo>>() {});
    }

    public static ResponseInfo<List<DaiBanInfo>> parseDaiBanResponse(String body) {
        // Because the element type is part of the TypeReference, the list holds DaiBanInfo
        // objects, not JSONObjects; a body whose data is absent gives a ResponseInfo with data
        // null.
        return parse(body, new TypeReference<ResponseInfo<List<DaiBanInfo>>>() {});
    }

    public static ResponseInfo<PaymentInfo> parsePaymentResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<PaymentInfo>>() {});
    }

    public static ResponseInfo<PaymentListInfo<ContractInfo>> parsePaymentContractsResponse(String body) {
        // PaymentListInfo is itself generic, so its element type (ContractInfo here, other types
        // in the sibling methods) must be spelled out in full for its items to be typed.
        return parse(body, new TypeReference<ResponseInfo<PaymentListInfo<ContractInfo>>>() {});
    }

    public static ResponseInfo<PaymentListInfo<PaymentCompanyOrderInfo>> parsePaymentCompanyOrdersResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<PaymentListInfo<PaymentCompanyOrderInfo>>>() {});
    }

    public static ResponseInfo<OrdersInfo> parseOrdersResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<OrdersInfo>>() {});
    }

    public static ResponseInfo<List<RelatedOrderInfo>> parseRelatedOrdersResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<List<RelatedOrderInfo>>>() {});
    }

    public static ResponseInfo<List<RelatedAccountInfo>> parseRelatedAccountsResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<List<RelatedAccountInfo>>>() {});
    }

    public static ResponseInfo<List<SingleReceiptInfo>> parseSingleReceiptResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<List<SingleReceiptInfo>>>() {});
    }

    public static ResponseInfo<BankInfo> parseBankResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<BankInfo>>() {});
    }

    public static ResponseInfo<WaitSettleMoneyDetailsInfo> parseWaitSettleDetailsResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<WaitSettleMoneyDetailsInfo>>() {});
    }

    public static ResponseInfo<AvailableMoneyInfo> parseAvailableMoneyResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<AvailableMoneyInfo>>() {});
    }

    public static ResponseInfo<PaymentListInfo<SettleMoneyInfo>> parseWaitSettleResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<PaymentListInfo<SettleMoneyInfo>>>() {});
    }

    public static ResponseInfo<InterestInfo> parseInterestResponse(String body) {
        return parse(body, new TypeReference<ResponseInfo<InterestInfo>>() {});
    }
}
