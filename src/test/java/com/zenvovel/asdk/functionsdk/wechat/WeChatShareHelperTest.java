/*
 * Drives WeChatShareHelper through a Robolectric activity and reads back what it sends to WeChat.
 * It checks how scenes and share types are mapped, the media object built for each type, the
 * failure codes passed to the listener and how WeChat responses are reported. setUp registers the
 * activity with FunctionManager and installs the WeChat package before each test. share() calls
 * the helper and then pops the next started Intent. Listener outcomes go into results as strings,
 * so each test can compare the whole sequence at once.
 */
package com.zenvovel.asdk.functionsdk.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvovel.asdk.core.plugins.function.entity.ShareItem;
import com.zenvovel.asdk.core.plugins.function.entity.ShareParams;
import com.zenvovel.asdk.core.plugins.function.listener.ShareListener;
import com.zenvovel.asdk.function.FunctionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

// The WeChat app can't run here: a com.tencent.mm package stands in for it, and the real SDK's
// request is read back from the Intent that Robolectric records.
@RunWith(RobolectricTestRunner.class)
public class WeChatShareHelperTest {
    /**
     * Starts empty in every test, because JUnit makes a new instance for each test method.
     */
    final List<String> results = new ArrayList<>();
    IWXAPI api;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, as a running
        // screen would be.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ResUtils resolves the share icons through this activity, so it must be set before
        // addShareItem runs.
        FunctionManager.getInstance().setActivity(activity);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Without this package the helper reports -103 and sends nothing, as
        // notInstalledFailsAndSendsNothing checks.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        api = WXAPIFactory.createWXAPI(activity, "wxtest", false);
    }

    ShareParams.Builder params(int shareType) {
        // Every request starts at scene 1, and tests override it when they need another scene.
        return new ShareParams.Builder().shareType(shareType).scene(1).shareListener(new ShareListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onFail(int code, String msg) {
                // Only the code is recorded, so the assertions don't depend on the message text.
                results.add("fail " + code);
            }
        });
    }

    // A photo-sized bitmap of noise: its full PNG is far past the SDK's 64 KB thumbnail limit.
    static Bitmap bitmap() {
        // Seed 1 makes every call return the same pixels: 400 × 400 = 160,000 random ARGB ints,
        // alpha included, so the image compresses poorly.
        return Bitmap.createBitmap(new Random(1).ints(400 * 400).toArray(), 400, 400, Bitmap.Config.ARGB_8888);
    }

    static SendMessageToWX.Req sent() {
        // getNextStartedActivity removes the Intent it returns, so each share reads only its own
        // request, and null means nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Rebuilds the request from the Intent extras so its scene and message fields can be
        // asserted.
        return intent == null ? null : new SendMessageToWX.Req(intent.getExtras());
    }

    SendMessageToWX.Req share(ShareParams.Builder builder) {
        WeChatShareHelper.share(builder.build(), api);
        return sent();
    }

    @Test
    public void addShareItemRegistersBothItems() {
        List<ShareItem> items = FunctionManager.getInstance().getShareItemList();
        // The singleton keeps items between tests, so the list is cleared to count only this
        // call's registrations.
        items.clear();
        WeChatShareHelper.addShareItem(api);
        assertEquals(2, items.size());
        ShareItem session = items.get(0);
        ShareItem timeline = items.get(1);
        // Session (scene 1) accepts types 0 to 5, while timeline (scene 2) stops at 4 and so
        // excludes the mini-program type 5.
        assertEquals(Arrays.asList(1, "微信", Arrays.asList(0, 1, 2, 3, 4, 5)),
                Arrays.asList(session.getScene(), session.getContent(), session.getShareTypeList()));
        assertEquals(Arrays.asList(2, "朋友圈", Arrays.asList(0, 1, 2, 3, 4)),
                Arrays.asList(timeline.getScene(), timeline.getContent(), timeline.getShareTypeList()));
        // ResUtils returns 0 for a missing resource, so a nonzero id means both icons exist in the
        // package.
        assertNotEquals(0, session.getDrawableResId());
        assertNotEquals(0, timeline.getDrawableResId());
        // Running the timeline item's callback must reach WeChat carrying the timeline scene.
        timeline.getShareCallback().onShare(params(0).scene(2).text("hi").build());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);
    }

    @Test
    public void shareTextMapsScenesAndRejectsEmptyText() {
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite};
        // Scene n is checked against scenes[n - 1]: 1 is session, 2 is timeline, 3 is favorite.
        for (int scene = 1; scene <= 3; scene++) {
            SendMessageToWX.Req req = share(params(0).scene(scene).text("hello"));
            assertEquals(scenes[scene - 1], req.scene);
            assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        }
        // With no text set, nothing is sent and the listener gets -104; the three sends before it
        // added nothing to results.
        assertNull(share(params(0)));
        assertEquals(Arrays.asList("fail -104"), results);
    }

    @Test
    public void mediaSharesCarryTheirValues() {
        // For music, title and text become the message title and description, and the large bitmap
        // still yields a non-empty thumbnail.
        SendMessageToWX.Req req = share(params(2).musicUrl("http://m").title("t").text("d").imageData(bitmap()));
        assertEquals("http://m", ((WXMusicObject) req.message.mediaObject).musicUrl);
        assertEquals(Arrays.asList("t", "d"), Arrays.asList(req.message.title, req.message.description));
        assertNotEquals(0, req.message.thumbData.length);
        req = share(params(3).url("http://v").imageData(bitmap()));
        assertEquals("http://v", ((WXVideoObject) req.message.mediaObject).videoUrl);
        req = share(params(4).url("http://w").imageData(bitmap()));
        assertEquals("http://w", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The user name gets @app appended and the path gets .html; with no mini-program type set,
        // 0 is sent.
        req = share(params(5).url("http://p").wxUserName("gh_1").wxPath("/a").imageData(bitmap()));
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals(Arrays.asList("http://p", "gh_1@app", "/a.html", 0), Arrays.asList(mini.webpageUrl, mini.userName, mini.path, mini.miniprogramType));
        // An explicit mini-program type of 2 is passed through unchanged.
        req = share(params(5).url("http://p").wxUserName("gh_1").wxMiniProgramType(2).imageData(bitmap()));
        assertEquals(2, ((WXMiniProgramObject) req.message.mediaObject).miniprogramType);
    }

    @Test
    public void notInstalledFailsAndSendsNothing() {
        // Removing the package makes the helper take its not-installed path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.tencent.mm");
        assertNull(share(params(0).text("hello")));
        assertEquals(Arrays.asList("fail -103"), results);
        // A null params object must return without throwing.
        WeChatShareHelper.share(null, api);
    }

    @Test
    public void handleShareRespReportsToLatestListener() {
        // This share supplies the listener that every following response reports to.
        share(params(0).text("hello"));
        // Codes map in order: OK to success, user cancel to cancel, then auth denied to -106,
        // unsupported to -107 and a common error to -108.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_COMM}) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            WeChatShareHelper.handleShareResp(resp);
        }
        assertEquals(Arrays.asList("success", "cancel", "fail -106", "fail -107", "fail -108"), results);
    }

    @Test
    public void shareImageFromDataPathAndUrl() throws Exception {
        Bitmap photo = bitmap();
        SendMessageToWX.Req req = share(params(1).imageData(photo));
        assertNotEquals(0, ((WXImageObject) req.message.mediaObject).imageData.length);
        // Sharing from a bitmap must leave the caller's bitmap usable.
        assertFalse(photo.isRecycled());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // These PNG bytes serve as both the temp file and the HTTP body, and they decode to the
        // same pixels because the seed is fixed.
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = File.createTempFile("share", ".png");
        Files.write(file.toPath(), png.toByteArray());
        req = share(params(1).imagePath(file.getPath()));
        assertNotEquals(0, ((WXImageObject) req.message.mediaObject).imageData.length);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/share.png", exchange -> {
            // The content length is fixed to png.size(), matching the bytes written next.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            req = shareFromUrl(params(1).imageUrl(base + "/share.png"));
            assertNotEquals(0, ((WXImageObject) req.message.mediaObject).imageData.length);
            // No context matches /missing.png, so the server answers 404, and that status reaches
            // the listener as the failure code.
            assertNull(shareFromUrl(params(1).imageUrl(base + "/missing.png")));
            // With no image source at all the share fails with -105 and sends nothing.
            assertNull(share(params(1)));
            // The successful shares add nothing here, since success is reported only from a WeChat
            // response.
            assertEquals(Arrays.asList("fail 404", "fail -105"), results);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    // The loading dialog shows while the download runs and is dismissed once its result is in.
    SendMessageToWX.Req shareFromUrl(ShareParams.Builder builder) throws InterruptedException {
        WeChatShareHelper.share(builder.build(), api);
        // The latest dialog must already be showing when share returns, while the download is
        // still in flight.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Polls at most 100 × 50 ms = 5 s, idling the main looper each round so that callbacks
        // posted there run and can dismiss the dialog.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // Called only after the dialog closes, so the result shows whether the download led to a
        // request.
        return sent();
    }
}
