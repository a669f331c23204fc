/*
 * Registers two WeChat share entries, one for chat and one for Moments, with the function manager,
 * and turns a ShareParams request into a WeChat SendMessageToWX request. Each entry's callback
 * calls share, which sends text directly; for every other type it first gets a Bitmap from
 * in-memory data, a local file or a downloaded URL, then builds the matching media object with a
 * 120x120 thumbnail. sendReq keeps the request's listener in a static field. handleShareResp,
 * given WeChat's response later, reports success, cancel or a failure code through that field, so
 * the response reaches the listener of the latest sendReq call.
 */
package com.zenvovel.asdk.functionsdk.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenvovel.asdk.core.dialog.LoadingDialog;
import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.net.OkHttpUtil;
import com.zenvovel.asdk.core.net.download.DownloadCallback;
import com.zenvovel.asdk.core.plugins.function.entity.ShareItem;
import com.zenvovel.asdk.core.plugins.function.entity.ShareParams;
import com.zenvovel.asdk.core.plugins.function.listener.ShareCallback;
import com.zenvovel.asdk.core.plugins.function.listener.ShareListener;
import com.zenvovel.asdk.core.util.ResUtils;
import com.zenvovel.asdk.function.FunctionManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class WeChatShareHelper {

    /**
     * Shared by every request: sendReq overwrites it and handleShareResp reads it. It is not
     * cleared after a response, so it keeps pointing at the last sender's listener.
     */
    public static ShareListener shareListener;
    // Even as a PNG of noise, a thumbnail this size stays under the SDK's 64 KB thumbData limit.
    private static final int THUMB_SIZE = 120;

    /**
     * The same callback serves both entries; the scene set on each ShareItem, rather than the
     * callback, decides where share sends.
     */
    public static void addShareItem(final IWXAPI api) {

        ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onShare(ShareParams shareParams) {
                share(shareParams, api);
            }
        };

        // Scene 1 becomes WXSceneSession in getWeChatScene, and this entry accepts all six type
        // codes.
        ShareItem shareItemWechat = new ShareItem.Builder().shareTypeList(WeChatShareHelper.getWeChatShareType())
                .scene(1).content("微信").drawableResId(ResUtils.getIdentifier("zenvovel_asdk_plugin_channel_wechat_share_session", "drawable")).shareCallback(shareCallback).build();
        // Scene 2 becomes WXSceneTimeline; its type list leaves out 5, so mini-program shares are
        // only offered through the chat entry.
        ShareItem shareItemTimeline = new ShareItem.Builder().shareTypeList(WeChatShareHelper.getWeChatTimelineShareType())
                .scene(2).content("朋友圈").drawableResId(ResUtils.getIdentifier("zenvovel_asdk_plugin_channel_wechat_share_timeline", "drawable")).shareCallback(shareCallback).build();

        FunctionManager.getInstance().addShareItem(shareItemWechat);
        FunctionManager.getInstance().addShareItem(shareItemTimeline);
    }

    // 微信的分享类型都支持
    public static ArrayList<Integer> getWeChatShareType() {
        // Codes follow the dispatch in share and bitmapShare: 0 text, 1 image, 2 music, 3 video, 4
        // web page, 5 mini program.
        ArrayList<Integer> shareTypeList = new ArrayList<>();
        shareTypeList.add(0);
        shareTypeList.add(1);
        shareTypeList.add(2);
        shareTypeList.add(3);
        shareTypeList.add(4);
        shareTypeList.add(5);
        return shareTypeList;
    }

    // 微信朋友圈分享类型
    public static ArrayList<Integer> getWeChatTimelineShareType() {
        ArrayList<Integer> shareTypeList = new ArrayList<>();
        shareTypeList.add(0);
        shareTypeList.add(1);
        shareTypeList.add(2);
        shareTypeList.add(3);
        shareTypeList.add(4);
        return shareTypeList;
    }

    /**
     * 微信分享
     *
     * @param shareParams 分享参数
     * @param api         微信分享接口
     */
    public static void share(final ShareParams shareParams, final IWXAPI api) {
        // The null check has to run before the WeChat check, because the failure branch below
        // calls getShareListener on shareParams.
        if (shareParams == null) {
            LogUtils.printE("分享参数为空，无法进行分享");
            return;
        }
        if (!api.isWXAppInstalled()) {
            shareParams.getShareListener().onFail(-103, "微信APP未安装，无法分享");
            return;
        }
        LogUtils.d("shareInfo:" + shareParams.toString());
        // Only text skips the image step; every other type, including codes outside 0 to 5, waits
        // for getBitmap to finish.
        if (shareParams.getShareType() == 0) {
            shareText(shareParams, api);
        } else {
            // 获取图片后分享
            getBitmap(shareParams, new DownloadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap data) {
                    // A null bitmap can come from a file that BitmapFactory.decodeFile cannot
                    // decode, so it is reported with the same -105 used when no image source is
                    // given.
                    if (data == null) {
                        LogUtils.printE("data is empty,share fail");
                        shareParams.getShareListener().onFail(-105, "除了文字分享，其他类型分享必须传有效的图片参数(imageData、imagePath、imageUrl)");
                    } else {
                        bitmapShare(shareParams, api, data);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // Download failures are passed to the caller with their own code, not turned
                    // into -105.
                    LogUtils.printE("code:" + code + ",msg:" + msg);
                    shareParams.getShareListener().onFail(code, msg);
                }
            });
        }
    }

    private static void bitmapShare(ShareParams params, IWXAPI api, Bitmap data) {
        // Runs only once a non-null bitmap exists, so each share method below can scale it without
        // a null check.
        switch (params.getShareType()) {
            case 1:
                shareImg(params, api, data);
                break;
            case 2:
                shareMusic(params, api, data);
                break;
            case 3:
                shareVideo(params, api, data);
                break;
            case 4:
                shareWebPage(params, api, data);
                break;
            case 5:
                shareMiniProgram(params, api, data);
                break;
            // An unknown type code sends nothing and calls no listener method.
            default:
                break;
        }
    }


    public static void shareText(ShareParams shareParams, IWXAPI api) {
        // Empty or null text fails with -104 before any request is built, and shareListener keeps
        // its old value.
        if (TextUtils.isEmpty(shareParams.getText())) {
            LogUtils.printE("分享失败，text为空");
            shareParams.getShareListener().onFail(-104, "分享的文字不能为空");
            return;
        }
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareParams.getText();
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text fills both the object and the description.
        msg.description = shareParams.getText();
        sendReq(shareParams, msg, api);
    }

    public static void shareImg(ShareParams shareParams, IWXAPI api, Bitmap data) {
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(data);
        // The image object holds the full bitmap. The message also gets a scaled copy as its
        // thumbnail.
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(data, THUMB_SIZE, THUMB_SIZE, true), false);
        // createScaledBitmap ignores aspect ratio, so a 1080x1920 source is squeezed to 120x120.
        sendReq(shareParams, msg, api);
    }

    public static void shareMusic(ShareParams shareParams, IWXAPI api, Bitmap data) {
        //初始化WXMusicObject和WXMediaMessage对象
        WXMusicObject music = new WXMusicObject();
        // Only musicUrl is set here; the link comes from getMusicUrl, not getUrl.
        music.musicUrl = shareParams.getMusicUrl();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();

        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(data, THUMB_SIZE, THUMB_SIZE, true), false);
        sendReq(shareParams, msg, api);
    }

    public static void shareVideo(ShareParams shareParams, IWXAPI api, Bitmap data) {
        //初始化一个WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = shareParams.getUrl();

        //用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(video);
        // Title and description come from the shared params, the same as for music, web page and
        // mini program.
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();

        //设置缩略图
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(data, THUMB_SIZE, THUMB_SIZE, true), false);

        sendReq(shareParams, msg, api);
    }

    public static void shareWebPage(ShareParams shareParams, IWXAPI api, Bitmap data) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Uses the same getUrl field as the video share.
        webpage.webpageUrl = shareParams.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(data, THUMB_SIZE, THUMB_SIZE, true), false);
        sendReq(shareParams, msg, api);
    }

    /**
     * Needs getWxUserName and getWxPath in addition to the URL; the bitmap is used only as the
     * thumbnail.
     */
    public static void shareMiniProgram(ShareParams shareParams, IWXAPI api, Bitmap data) {
        //初始化WXMiniProgramObject和WXMediaMessage对象
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // 网页地址
        miniProgramObj.webpageUrl = shareParams.getUrl();
        // 正式版:0，测试版:1，体验版:2
        miniProgramObj.miniprogramType = shareParams.getWxMiniProgramType() == null ? 0 : shareParams.getWxMiniProgramType();
        // 小程序原始id
        miniProgramObj.userName = shareParams.getWxUserName();
        // 小程序页面路径
        miniProgramObj.path = shareParams.getWxPath();

        // If getWxMiniProgramType is null, the type above is 0; otherwise it is passed through
        // unchanged.
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(data, THUMB_SIZE, THUMB_SIZE, true), false);
        sendReq(shareParams, msg, api);
    }

    public static void sendReq(ShareParams shareParams, WXMediaMessage msg, IWXAPI api) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The listener is stored before api.sendReq, so it is already in place if a response comes
        // back to handleShareResp.
        shareListener = shareParams.getShareListener();
        // Built from the current time in milliseconds, so two requests sent in the same
        // millisecond get the same transaction string.
        req.transaction = "transaction:" + System.currentTimeMillis();
        req.message = msg;
        // Scenes other than 1, 2 or 3 are sent as -1.
        req.scene = getWeChatScene(shareParams.getScene());
        api.sendReq(req);
    }

    /**
     * 微信分享回调
     *
     * @param baseResp 微信分享返回结果
     */
    public static void handleShareResp(BaseResp baseResp) {
        // Responses that arrive before any sendReq call are dropped.
        if (shareListener != null) {
            // Precondition: the caller must pass a SendMessageToWX.Resp, or this cast throws
            // ClassCastException.
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    shareListener.onSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareListener.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    shareListener.onFail(-106, "微信分享被拒绝");
                    break;
                // Unsupported maps to -107 and every code not listed to -108, so callers can tell
                // the two apart only by code.
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    shareListener.onFail(-107, "微信分享返回未知错误");
                    break;
                default:
                    shareListener.onFail(-108, "微信分享返回未知错误");
                    break;
            }
        }
    }

    /**
     * 获取分享Bitmap
     *
     * @param shareParams 分享参数
     * @param callback    获取Bitmap回调
     */
    public static void getBitmap(final ShareParams shareParams, final DownloadCallback<Bitmap> callback) {
        // Sources are tried in a fixed order: in-memory bitmap, then an existing file path, then a
        // URL. The first usable one wins.
        if (shareParams.getImageData() != null) {
            callback.onSuccess(shareParams.getImageData());
            return;
        }
        if (!TextUtils.isEmpty(shareParams.getImagePath())) {
            File file = new File(shareParams.getImagePath());
            // A path to a missing file falls through to the URL; it does not fail.
            if (file.exists()) {
                callback.onSuccess(BitmapFactory.decodeFile(shareParams.getImagePath()));
                return;
            }
        }
        if (!TextUtils.isEmpty(shareParams.getImageUrl())) {
            // The dialog is built on the activity held by FunctionManager and stays open until the
            // download reports back.
            final LoadingDialog loadingDialog = new LoadingDialog(FunctionManager.getInstance().getActivity());
            loadingDialog.show();
            OkHttpUtil.download(shareParams.getImageUrl(), new DownloadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap data) {
                    // The share callback runs before the dialog is dismissed, so the share is sent
                    // while the dialog is still open.
                    callback.onSuccess(data);
                    loadingDialog.dismiss();
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onFail(code, msg);
                    loadingDialog.dismiss();
                }
            });
            return;
        }
        // Reached only when there is no image data, the file does not exist or no path is given,
        // and the URL is empty.
        callback.onFail(-105, "除了文字分享，其他类型分享必须传有效的图片参数(imageData、imagePath、imageUrl)");
    }

    private static int getWeChatScene(int scene) {
        // Any scene outside 1 to 3 keeps -1.
        int wechatScene = -1;
        switch (scene) {
            case 1:
                wechatScene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                wechatScene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                wechatScene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                break;
        }
        return wechatScene;
    }

    /**
     * Every caller in this class passes false, so the scaled thumbnail bitmaps are not recycled
     * here.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 and the size depends only
        // on the pixels.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        // A ByteArrayOutputStream holds no system resource. Closing it cannot lose data already
        // copied into result.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
