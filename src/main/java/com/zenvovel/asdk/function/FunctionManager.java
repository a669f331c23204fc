/*
 * Process-wide singleton holding the host activity and the registered share items. Both live as
 * long as the process, so added items stay until someone clears the list.
 */
package com.zenvovel.asdk.function;

import android.app.Activity;

import com.zenvovel.asdk.core.plugins.function.entity.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class FunctionManager {
    private static final FunctionManager INSTANCE = new FunctionManager();
    private final List<ShareItem> shareItemList = new ArrayList<>();
    private Activity activity;

    public static FunctionManager getInstance() {
        return INSTANCE;
    }

    // 应用传入的Activity，用于加载资源和显示对话框
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addShareItem(ShareItem shareItem) {
        shareItemList.add(shareItem);
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits change the registry itself.
     */
    public List<ShareItem> getShareItemList() {
        return shareItemList;
    }
}
