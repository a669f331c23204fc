/*
 * Resolves a resource id by name and type in the app package through the activity FunctionManager
 * holds, which must be set first or the call throws.
 */
package com.zenvovel.asdk.core.util;

import android.content.Context;

import com.zenvovel.asdk.function.FunctionManager;

public class ResUtils {
    // 应用包内资源的id，找不到时为0
    public static int getIdentifier(String name, String type) {
        Context context = FunctionManager.getInstance().getActivity();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
