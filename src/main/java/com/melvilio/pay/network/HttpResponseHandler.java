/*
 * Declares the two callbacks that ApiClient invokes, plus a package-private failure entry point
 * that only classes in this package can override; ErrorToastHandler hooks in through it.
 */
package com.melvilio.pay.network;

import org.apache.http.Header;

/**
 * Receives the outcome of an ApiClient request on the main thread.
 */
public abstract class HttpResponseHandler {

    /** HTTP status 2xx; responseString is the reply body. */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    /** Another HTTP status, or statusCode 0 when the server could not be reached. */
    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    /**
     * ApiClient reports a failure through here, so that ErrorToastHandler can add its toast
     * whatever its subclasses do in onFailure.
     */
    void sendFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The default adds nothing, and an override must call super or onFailure never runs.
        onFailure(statusCode, headers, responseString, throwable);
    }
}
