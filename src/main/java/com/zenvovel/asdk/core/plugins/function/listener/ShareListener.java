/*
 * Receives a share's outcome: success, cancel by the user, or a coded failure.
 */
package com.zenvovel.asdk.core.plugins.function.listener;

public interface ShareListener {
    void onSuccess();

    void onCancel();

    void onFail(int code, String msg);
}
