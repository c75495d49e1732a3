/*
 * Callback with three outcomes: success or error, each carrying a message, or cancel.
 */
package com.zenvetro.sdk.net;

public interface CallBackListener {
    void onSuccess(String msg);

    void onCancel();

    void onError(String msg);
}
