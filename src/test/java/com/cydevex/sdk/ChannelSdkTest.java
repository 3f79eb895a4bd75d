/*
 * Checks the channel SDK's startup and sharing. It covers init's login message and its first
 * dialog (the notice or an ad), the retry offered when init cannot connect, and the main screen's
 * tabs. It also covers QQ and WeChat shares reaching the observer's shareSuccess and being logged
 * to the server. setUp resets the shared GameServer and registers a fresh host Activity. Tests
 * that need a login call init(), which reads the ids from ConfigReader, keeps the callback's
 * dialog and message in fields, and then installs an observer that collects share payloads.
 */
package com.cydevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.util.ConfigReader;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.ThirdPartyShareActivity;
import com.cydevex.sdk.core.ConsoleGameMainActivity;
import com.cydevex.sdk.core.ConsoleGameSDKManager;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.ShareInfoBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;
import com.cydevex.sdk.ui.NoticeDialog;
import com.cydevex.sdk.ui.TipsDialog;
import com.ixribex.testtwo.TestSupport;
import com.ixribex.testtwo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import gameserver.GameServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel SDK as the common layer joins it: setHost, init, observer, then its calls. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    private GameServer server;
    private Activity game;
    /**
     * shareSuccess payloads in arrival order.
     */
    private final List<String> shares = new ArrayList<>();
    /**
     * Written by init's callback and null until it runs; initDialog is the first dialog init hands
     * back, either a NoticeDialog or the ad.
     */
    private String initMessage;
    private Dialog initDialog;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with a fresh host Activity registered before any init call.
        ConsoleGameSDKManager.newInstance().setHost(game, 0);
    }

    private ConsoleGameSDKManager init() {
        ConsoleGameSDKManager manager = ConsoleGameSDKManager.newInstance();
        // Package and game ids are read from ConfigReader rather than written as literals.
        manager.init(game, ConfigReader.getInt(game, "CONSOLE_GAME_PACKAGE_ID"),
                ConfigReader.getInt(game, "CONSOLE_GAME_GAME_ID"), (dialog, message) -> {
                    initDialog = dialog;
                    initMessage = message;
                });
        // Blocks until the callback has delivered both the dialog and the message.
        TestSupport.waitFor(() -> initMessage != null);
        // The observer is installed after init returns and keeps only share payloads.
        manager.observer(new ConsoleGameObserver() {
            public void changeAccount(String m) { }
            public void changeServer(String m) { }
            public void startGame(String m) { }
            public void shareSuccess(String m) { shares.add(m); }
            public void exchangeGift(String m) { }
        });
        return manager;
    }

    /** The channel ClickGuard lets a call through only 500 ms after the last one. */
    private static void pastClickGuard() throws InterruptedException {
        // 510 ms leaves 10 ms past the 500 ms guard, so the next guarded call is not dropped.
        Thread.sleep(510);
    }

    private static String text(View root, String id) {
        // Uses the root's own context, so the same helper reads dialog decor views and list rows.
        return ((TextView) root.findViewById(ResourceUtil.getResId(root.getContext(), "id", id))).getText().toString();
    }

    @Test
    public void initAndLoginGiveTheUserAndTheNotice() throws Exception {
        init();
        JSONObject user = new JSONObject(initMessage);
        // The login's user_id is also saved under user_id_key in SPUtils.
        assertEquals(SPUtils.get(game, "user_id_key", ""), user.getString("user_id"));
        // A fresh account has an empty bind_uid.
        assertEquals("", user.getString("bind_uid"));
        assertTrue(initDialog instanceof NoticeDialog);
        // The dialog is handed back unshown; showing it builds its content so the title can be
        // read.
        initDialog.show();
        assertEquals("活动公告", text(initDialog.getWindow().getDecorView(), "tv_title"));
        // The init request recorded by the server carries package_id 1.
        assertEquals(1, server.received("init").get(0).getInt("package_id"));
    }

    @Test
    public void anAdComesFirstAndClosingItShowsTheNotice() throws Exception {
        // Adding ad_cfg to the server's init reply before init makes init hand back the ad instead
        // of the notice.
        server.channelInit.put("ad_cfg", new JSONObject().put("url", GameServer.HOST + "?ct=page&ac=ad")
                .put("image", GameServer.HOST + "?ct=img&ac=ad").put("second", "5").put("jump", 1));
        init();
        assertTrue(!(initDialog instanceof NoticeDialog));
        initDialog.show();
        // Closing the ad opens the notice, which is then the latest dialog and showing.
        initDialog.findViewById(ResourceUtil.getResId(game, "id", "iv_ad_close")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedInitOffersARetry() throws Exception {
        // The current proxy port is kept for restoring; it must already be set, since setProperty
        // rejects a null value.
        String port = System.getProperty("http.proxyPort");
        // A ServerSocket on port 0 takes a free port and closes at the end of the try, so nothing
        // listens there and requests through that proxy port fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            ConsoleGameSDKManager.newInstance().init(game, 1, 1, (dialog, message) -> initMessage = message);
            // The failed init shows a TipsDialog instead of calling back.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        } finally {
            // Restored before the retry so the retry reaches the server again.
            System.setProperty("http.proxyPort", port);
        }
        View tips = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("网络异常，没有检测到网络", text(tips, "tv_dialog_tips_content"));
        // The tips dialog's left button retries init, which now succeeds and calls back.
        tips.findViewById(ResourceUtil.getResId(game, "id", "tv_dialog_tips_left")).performClick();
        TestSupport.waitFor(() -> initMessage != null);
    }

    @Test
    public void mainScreenShowsTheServersTabsAndTheRealNamePrompt() throws Exception {
        ConsoleGameSDKManager manager = init();
        pastClickGuard();
        // showMain only records an Intent on game; the main activity is built from it.
        manager.showMain(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ConsoleGameMainActivity main = Robolectric.buildActivity(ConsoleGameMainActivity.class, intent).setup().get();
        LinearLayout tabs = main.findViewById(ResourceUtil.getResId(main, "id", "ll_tab"));
        // Four tabs from the server, with settings first and more games last.
        assertEquals(4, tabs.getChildCount());
        assertEquals("设置", text(tabs.getChildAt(0), "tv_tab_item_name"));
        assertEquals("更多游戏", text(tabs.getChildAt(3), "tv_tab_item_name"));
        // Opening the main screen also shows a real-name prompt as the latest dialog.
        assertEquals("实名认证", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_dialog_tips_title"));
    }

    @Test
    public void qqShareReachesShareSuccessWithTheRole() throws Exception {
        ConsoleGameSDKManager manager = init();
        RoleBean role = new RoleBean();
        role.setRoleId("r1");
        // roleLogin comes before sharing so that the share payload carries the role.
        manager.roleLogin(game, role);
        ShareInfoBean bean = new ShareInfoBean();
        bean.setShareChannel(3);
        bean.setShareType(3);
        bean.setTitle("标题");
        bean.setContent("内容");
        bean.setUrl("http://example.test/");
        bean.setLocalImgUrl("/sdcard/share.png");
        pastClickGuard();
        // The share completes before share returns: shares already holds the payload and the QQ
        // success toast is out.
        manager.share(game, bean);
        assertEquals("r1", new JSONObject(shares.get(0)).getJSONObject("role").getString("roleId"));
        assertEquals("QQ分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareResponseIsLoggedAndReported() throws Exception {
        init();
        // Both SPUtils entries are written before WXEntryActivity is built; with them, an ERR_OK
        // SendMessageToWX.Resp is reported as a channel share.
        SPUtils.put(game, "wxentryactivity_result_type", 3);
        SPUtils.put(game, "wechat_channel_sdk_share", true);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        // The payload here is an empty JSON object, and WXEntryActivity finishes itself.
        assertEquals("{}", shares.get(0));
        assertTrue(entry.isFinishing());
        // log/share is sent in the background; for this response it carries status 1 and type 1.
        TestSupport.waitFor(() -> server.received("log/share").size() == 1);
        JSONObject log = server.received("log/share").get(0);
        assertEquals(1, log.getInt("status"));
        assertEquals(1, log.getInt("type"));
    }

    @Test
    public void shareScreenLoadsTheShareConfigAndSharesToQq() throws Exception {
        init();
        ThirdPartyShareActivity screen = Robolectric.buildActivity(ThirdPartyShareActivity.class).setup().get();
        // Opening the share screen shows a loading dialog while the share config loads; the wait
        // ends once it is hidden, after exactly one share request.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.received("share").size());
        ListView list = screen.findViewById(ResourceUtil.getResId(screen, "id", "listview"));
        // Four share rows, and row 2 is QQ.
        assertEquals(4, list.getAdapter().getCount());
        View qqRow = list.getAdapter().getView(2, null, list);
        assertEquals("分享到QQ", text(qqRow, "tv_console_game_setting_account_thirdparty_name"));
        pastClickGuard();
        list.performItemClick(qqRow, 2, 2);
        assertEquals(1, shares.size());
        TestSupport.waitFor(() -> server.received("log/share").size() == 1);
        // The QQ share logs type 3, whereas the WeChat response above logged type 1.
        assertEquals(3, server.received("log/share").get(0).getInt("type"));
    }

    @Test
    public void aShareConfigWithoutItsUrlClosesTheLoadingAndSharesNothing() throws Exception {
        init();
        // Removed after init but before the screen opens, so the loaded share config has no url.
        server.share.remove("url");
        ThirdPartyShareActivity screen = Robolectric.buildActivity(ThirdPartyShareActivity.class).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = screen.findViewById(ResourceUtil.getResId(screen, "id", "listview"));
        pastClickGuard();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The loading still closes, but a QQ tap then fails with a toast and no shareSuccess.
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shares.size());
    }
}
