/*
 * Fetches an image over HTTP on OkHttp's own threads and passes the decoded bitmap, or a failure
 * code and message, to a callback that runs on the main thread. One shared client and one
 * main-looper handler serve every call, so callers need no looper of their own.
 */
package com.zenvovel.asdk.core.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zenvovel.asdk.core.net.download.DownloadCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 异步下载图片，回调在主线程执行；请求失败为-1，HTTP失败为其状态码
    public static void download(String url, final DownloadCallback<Bitmap> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFail(-1, "图片下载失败:" + e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the response on both the success and HTTP-failure
                // paths, which releases its connection once the body is read or rejected.
                try (Response res = response) {
                    if (!res.isSuccessful()) {
                        mainHandler.post(() -> callback.onFail(res.code(), "图片下载失败:HTTP " + res.code() + " " + res.message()));
                        return;
                    }
                    // Decoding happens on the OkHttp thread before posting, and decodeStream
                    // returns null for bytes it can't decode, so onSuccess can receive null.
                    Bitmap bitmap = BitmapFactory.decodeStream(res.body().byteStream());
                    mainHandler.post(() -> callback.onSuccess(bitmap));
                }
            }
        });
    }
}
