/*
 * Defines two outcomes: success carries a code and SDK data, failure a code and message.
 */
package com.cydevex.common.sdk.callback;

public interface ResultCallback {
    void onSuccess(String code, String sdkData);

    void onFailure(String code, String msg);
}
