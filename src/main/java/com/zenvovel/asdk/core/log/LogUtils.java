/*
 * Sends debug and error messages to the Android log under one shared tag.
 */
package com.zenvovel.asdk.core.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ZenvovelASDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void printE(String msg) {
        Log.e(TAG, msg);
    }
}
