/*
 * Carries everything one share request may need: a type code, a scene, text fields, URLs, an image
 * as a bitmap, a file path or a URL, mini-program fields and the listener that receives the
 * outcome. Fields are set only through the nested builder, and any left unset stay 0 or null.
 * WeChatShareHelperTest shows how the helper reads these values: which type codes pick which media
 * object, how scenes map to WeChat scenes, and what failure codes come back.
 */
package com.zenvovel.asdk.core.plugins.function.entity;

import android.graphics.Bitmap;

import com.zenvovel.asdk.core.plugins.function.listener.ShareListener;

public class ShareParams {
    /**
     * In the WeChat tests, 0 is text, 1 image, 2 music, 3 video, 4 webpage and 5 mini program.
     */
    private int shareType;
    /**
     * In the WeChat tests, scenes 1, 2 and 3 map to session, timeline and favorite.
     */
    private int scene;
    private String text;
    private String title;
    private String url;
    private String musicUrl;
    private Bitmap imageData;
    private String imagePath;
    private String imageUrl;
    /**
     * Boxed so that unset (null) differs from an explicit 0; the WeChat test expects 0 to be sent
     * when it is left unset.
     */
    private Integer wxMiniProgramType;
    private String wxUserName;
    private String wxPath;
    private ShareListener shareListener;

    public int getShareType() {
        return shareType;
    }

    public int getScene() {
        return scene;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getWxMiniProgramType() {
        return wxMiniProgramType;
    }

    public String getWxUserName() {
        return wxUserName;
    }

    public String getWxPath() {
        return wxPath;
    }

    public ShareListener getShareListener() {
        return shareListener;
    }

    @Override
    public String toString() {
        // The bitmap is printed only as whether one is present, and the listener is left out.
        return "ShareParams{shareType=" + shareType
                + ", scene=" + scene
                + ", text=" + text
                + ", title=" + title
                + ", url=" + url
                + ", musicUrl=" + musicUrl
                + ", imagePath=" + imagePath
                + ", imageUrl=" + imageUrl
                + ", wxMiniProgramType=" + wxMiniProgramType
                + ", wxUserName=" + wxUserName
                + ", wxPath=" + wxPath
                + ", hasImageData=" + (imageData != null) + "}";
    }

    public static class Builder {
        /**
         * build returns this one object, so later setter calls change params already handed out.
         */
        private final ShareParams params = new ShareParams();

        public Builder shareType(int shareType) {
            params.shareType = shareType;
            return this;
        }

        public Builder scene(int scene) {
            params.scene = scene;
            return this;
        }

        public Builder text(String text) {
            params.text = text;
            return this;
        }

        public Builder title(String title) {
            params.title = title;
            return this;
        }

        public Builder url(String url) {
            params.url = url;
            return this;
        }

        public Builder musicUrl(String musicUrl) {
            params.musicUrl = musicUrl;
            return this;
        }

        public Builder imageData(Bitmap imageData) {
            params.imageData = imageData;
            return this;
        }

        public Builder imagePath(String imagePath) {
            params.imagePath = imagePath;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            params.imageUrl = imageUrl;
            return this;
        }

        public Builder wxMiniProgramType(Integer wxMiniProgramType) {
            params.wxMiniProgramType = wxMiniProgramType;
            return this;
        }

        public Builder wxUserName(String wxUserName) {
            params.wxUserName = wxUserName;
            return this;
        }

        public Builder wxPath(String wxPath) {
            params.wxPath = wxPath;
            return this;
        }

        public Builder shareListener(ShareListener shareListener) {
            params.shareListener = shareListener;
            return this;
        }

        public ShareParams build() {
            return params;
        }
    }
}
