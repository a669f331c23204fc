/*
 * Describes one share target: the share type codes it accepts, its scene number, a label, an icon
 * resource id and the callback that runs the share. Objects are made through the nested builder,
 * whose setters write straight into one object that build returns; unset fields stay 0 or null.
 */
package com.zenvovel.asdk.core.plugins.function.entity;

import com.zenvovel.asdk.core.plugins.function.listener.ShareCallback;

import java.util.ArrayList;

public class ShareItem {
    /**
     * Holds the caller's list by reference, so later changes to that list show through here.
     */
    private ArrayList<Integer> shareTypeList;
    private int scene;
    private String content;
    private int drawableResId;
    private ShareCallback shareCallback;

    public ArrayList<Integer> getShareTypeList() {
        return shareTypeList;
    }

    public int getScene() {
        return scene;
    }

    public String getContent() {
        return content;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public static class Builder {
        /**
         * build returns this same object every time, so calling setters after build changes the
         * item already handed out.
         */
        private final ShareItem item = new ShareItem();

        public Builder shareTypeList(ArrayList<Integer> shareTypeList) {
            item.shareTypeList = shareTypeList;
            return this;
        }

        public Builder scene(int scene) {
            item.scene = scene;
            return this;
        }

        public Builder content(String content) {
            item.content = content;
            return this;
        }

        public Builder drawableResId(int drawableResId) {
            item.drawableResId = drawableResId;
            return this;
        }

        public Builder shareCallback(ShareCallback shareCallback) {
            item.shareCallback = shareCallback;
            return this;
        }

        public ShareItem build() {
            return item;
        }
    }
}
