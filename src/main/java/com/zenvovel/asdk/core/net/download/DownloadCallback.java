/*
 * Receives either a downloaded value or a failure code with its message.
 */
package com.zenvovel.asdk.core.net.download;

public interface DownloadCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String msg);
}
