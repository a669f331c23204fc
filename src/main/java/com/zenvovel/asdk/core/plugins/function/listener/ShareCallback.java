/*
 * Runs a share with the given parameters; each share item holds one.
 */
package com.zenvovel.asdk.core.plugins.function.listener;

import com.zenvovel.asdk.core.plugins.function.entity.ShareParams;

public interface ShareCallback {
    void onShare(ShareParams shareParams);
}
