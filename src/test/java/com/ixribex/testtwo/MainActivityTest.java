/*
 * Drives MainActivity the way Unity would: each call goes through unity() on its own thread,
 * against the local GameServer that TestSupport installs as the JVM's HTTP proxy. The tests then
 * check the server's recorded requests, the UnitySendMessage lines collected in
 * UnityPlayer.messages, toasts, dialogs and started screens. setUp resets the server and the
 * shared message list and empties the observer list of the ConsoleGameSubject singleton, because
 * all three outlive a single test. Most tests begin with init(), which sets the channel meta-data,
 * builds the activity, runs Init and returns the LoginCallBack text. Answers arrive
 * asynchronously, so checks go through waitFor and sent, which spin the main looper until the
 * condition holds or ten seconds pass.
 */
package com.ixribex.testtwo;

import static com.ixribex.testtwo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SDCardUtils;
import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.core.CommonSDKManager;
import com.cydevex.common.sdk.ui.PayValidateDialog;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.AccountManagerActivity;
import com.cydevex.sdk.activity.PayActivity;
import com.cydevex.sdk.core.ConsoleGameMainActivity;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.cydevex.sdk.request.GiftRequest;
import com.nearme.game.sdk.GameCenterSDK;
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Unity's calls on MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Left open after "type": so roleReportsByType can append the number and the closing brace;
     * for example, type 2 gives ..."type":2}.
     */
    private static final String ROLE = "{\"serverid\":\"1\",\"servername\":\"一区\",\"roleid\":\"10001\","
            + "\"rolelevel\":\"3\",\"roleName\":\"勇者\",\"balance\":\"60\",\"type\":";
    /**
     * A complete pay request, shared by every test that pays.
     */
    private static final String PAY = "{\"serverid\":\"1\",\"servername\":\"一区\",\"roleid\":\"10001\","
            + "\"rolename\":\"勇者\",\"amount\":\"6\",\"cpProductID\":\"gem_60\","
            + "\"notifyUrl\":\"http://cp.example/notify\",\"callbackInfo\":\"cb-1\"}";

    /**
     * The fields below are filled by start(); controller is kept so that lifecycle steps such as
     * pause and resume can be driven later.
     */
    private GameServer server;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // server() starts the server only once but sets the proxy properties again on every call,
        // which undoes the proxy port that initFailureTellsUnityAndRetries changes.
        server = TestSupport.server();
        // Reset runs before any test puts its own values into server.commonInit.
        server.reset();
        // The message list is static, and sent() returns the first matching line, so a line left
        // over from an earlier test would be read instead.
        UnityPlayer.messages.clear();
        // each init attaches its observer to the channel SDK's one subject: start without the earlier tests' ones
        Field observers = ConsoleGameSubject.class.getDeclaredField("observers");
        // setAccessible lets reflection read the field whatever its access modifier.
        observers.setAccessible(true);
        ((List<?>) observers.get(ConsoleGameSubject.newInstance())).clear();
    }

    @Test
    public void initTellsUnityTheLoginAndVersions() throws Exception {
        start(1, 0);
        unity(() -> activity.Init(0));
        JSONObject login = new JSONObject(sent("LoginCallBack"));
        assertEquals("0", login.getString("code"));
        assertEquals("1", login.getString("channel_id"));
        // The uuid sent to Unity is also expected in shared preferences under common_user_id_key.
        assertEquals(login.getJSONObject("data").getString("uuid"), SPUtils.get(activity, "common_user_id_key", ""));
        // The version getters return their value directly, and unity() hands that value back from
        // the calling thread.
        assertEquals("1.0", unity(() -> activity.GetSdkVersion()));
        assertEquals("1.0", unity(() -> activity.GetCannelSdkVersion()));
    }

    @Test
    public void initFailureTellsUnityAndRetries() throws Exception {
        start(1, 0);
        String port = System.getProperty("http.proxyPort");
        // With the HTTP proxy pointed at port 1 the init request cannot connect, and the test
        // expects Unity to be told code 403.
        System.setProperty("http.proxyPort", "1");
        unity(() -> activity.Init(0));
        JSONObject failed = new JSONObject(sent("LoginCallBack"));
        // Restored before the retry, so the dialog's retry button reaches the server again.
        System.setProperty("http.proxyPort", port);
        assertEquals("403", failed.getString("code"));
        // Cleared so that sent() finds the retry's LoginCallBack and not the failed one.
        UnityPlayer.messages.clear();
        click(ShadowDialog.getLatestDialog(), "btn_try");
        assertEquals("0", new JSONObject(sent("LoginCallBack")).getString("code"));
    }

    @Test
    public void mainScreenAndAccountManagerOpen() throws Exception {
        init(1, 0);
        unity(() -> activity.ShowSDKMain(0));
        // nextScreen() consumes one started intent, so the next call sees only the account
        // manager.
        assertEquals(ConsoleGameMainActivity.class.getName(), nextScreen().getComponent().getClassName());
        unity(() -> activity.ShowAccountManager(0));
        assertEquals(AccountManagerActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void payChecksTheOrderUntilPaid() throws Exception {
        init(1, 0);
        payPageAnswersOk();

        // Confirming the validate dialog starts the order checks.
        click(ShadowDialog.getLatestDialog(), "btn_confirm");
        // idleFor advances the main looper's clock, so the delayed checks run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowToast.showedToast("订单已转为后台处理..."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 5 + 10 s of looper time two checks have gone out, and neither found the order
        // paid, so no ShareResult was sent.
        waitFor(() -> server.received("pay/pay_check").size() == 2);
        assertFalse(String.valueOf(UnityPlayer.messages).contains("ShareResult"));

        // one check for each of the rule's delays (5, 10, 15 s): the third finds the order paid
        server.markPaid(server.lastOrderId());
        // Another 15 s brings the third check, which now sees the order marked paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(server.lastOrderId(), new JSONObject(sent("ShareResult")).getString("order_id"));
        assertEquals(3, server.received("pay/pay_check").size());
    }

    @Test
    public void payCheckRuleOfNoDelayOrOne() throws Exception {
        // An empty list of delays: the pay flow should show no PayValidateDialog at all.
        server.commonInit.put("pay_callback_rule", new JSONObject().put("times", new JSONArray()));
        init(1, 0);
        payPageAnswersOk();
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayValidateDialog);

        server.commonInit.put("pay_callback_rule", new JSONObject().put("times", new JSONArray().put(5)));
        // Init runs again so that the SDK picks up the changed commonInit; the sent() call after
        // it waits for the new LoginCallBack.
        unity(() -> activity.Init(0));
        sent("LoginCallBack");
        payPageAnswersOk();
        click(ShadowDialog.getLatestDialog(), "btn_confirm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowToast.showedToast("订单已转为后台处理..."));
        // A single delay of 5 s gives exactly one check.
        assertEquals(1, server.received("pay/pay_check").size());
    }

    @Test
    public void roleReportsByType() throws Exception {
        // The login uuid is kept to compare with the uuid in the role/add body.
        String uuid = new JSONObject(init(1, 0)).getJSONObject("data").getString("uuid");
        String[] toasts = {"角色创建成功", "角色登录成功", "角色升级成功", "类型填写错误，只能填写1/2/3。"};
        // Types 1 to 3 are create, login and upgrade, and each expects its own toast; type 4 gets
        // only the error toast, so each endpoint is hit once.
        for (int type = 1; type <= 4; type++) {
            final String role = ROLE + type + "}";
            unity(() -> activity.Role(role));
            final String toast = toasts[type - 1];
            waitFor(() -> ShadowToast.showedToast(toast));
        }
        assertEquals(1, server.received("role/add").size());
        assertEquals(uuid, server.received("role/add").get(0).getString("uuid"));
        assertEquals(1, server.received("role/login").size());
        // ROLE's rolelevel "3" is expected as role_level in the upgrade request.
        assertEquals("3", server.received("role/upgrade").get(0).getString("role_level"));
    }

    @Test
    public void sharePickedImageToQq() throws Exception {
        init(1, 0);
        // a picked image with no Share() before it, and a share image that is not an image, share nothing
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.txt");
        Files.writeString(text.toPath(), "not an image");
        // With invalid image data disallowed, decoding the text file fails, so the share reports
        // that the image could not be read.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        unity(() -> activity.Share("{\"sharechannel\":3,\"sharetype\":2,\"title\":\"一起玩\",\"content\":\"来冒险\","
                + "\"url\":\"http://cp.example\",\"bitmap\":\"" + text + "\",\"localimageurl\":\"\"}"));
        waitFor(() -> ShadowToast.showedToast("图片读取失败"));
        // find() returns null when no line has the prefix; here, no ShareResult was sent.
        assertEquals(null, find("UnitySendMessage SDK.ShareResult "));

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8×8 PNG, so decoding succeeds this time.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        unity(() -> activity.Share("{\"sharechannel\":3,\"sharetype\":2,\"title\":\"一起玩\",\"content\":\"来冒险\","
                + "\"url\":\"http://cp.example\",\"bitmap\":\"" + image + "\",\"localimageurl\":\"\"}"));
        // The picked image comes after Share, and this order is what yields ShareResult.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        sent("ShareResult");
    }

    @Test
    public void supplyOrderBySecretCodeThenDeliverNotice() throws Exception {
        init(1, 0);
        unity(() -> activity.Pay(PAY));
        waitFor(() -> server.lastOrderId() != null);
        // markPaid returns the secret code that the player would type in to supply the order.
        String code = server.markPaid(server.lastOrderId());
        // Debug logging is switched on while the order is supplied, so the later log check covers
        // the logging path; the code must not appear in any log message.
        CommonSDKManager.newInstance().setDebug(true);
        ShadowLog.clear();
        supplyOrder(code);
        JSONObject order = new JSONObject(sent("ShareResult"));
        CommonSDKManager.newInstance().setDebug(false);
        assertFalse(String.valueOf(ShadowLog.getLogs().stream().map(l -> l.msg).toList()).contains(code));
        assertEquals(server.lastOrderId(), order.getString("order_id"));
        assertEquals(code, order.getString("secret_code"));

        String notice = "{\"orderId\":\"" + order.getString("order_id") + "\",\"secretCode\":\"" + code + "\"}";
        unity(() -> activity.DeliverNotice(notice));
        waitFor(() -> ShadowToast.showedToast("服务器已接收到CP发货通知!"));
        // An empty order id is refused with a toast and sends no request, so secret_notify is
        // counted only once.
        unity(() -> activity.DeliverNotice("{\"orderId\":\"\",\"secretCode\":\"\"}"));
        waitFor(() -> ShadowToast.showedToast("缺少订单号参数。"));
        assertEquals(1, server.received("secret/secret_notify").size());

        // a delivered order is not handed out again, and a code nobody was given finds nothing
        for (String refused : new String[]{code, "BD20240601"}) {
            // Toasts are reset so that showedToast matches only this attempt's toast.
            ShadowToast.reset();
            supplyOrder(refused);
            waitFor(() -> ShadowToast.showedToast("暗号错误，未找到对应订单"));
        }
    }

    @Test
    public void adsOnAdChannelOne() throws Exception {
        String uuid = new JSONObject(init(1, 1)).getJSONObject("data").getString("uuid");
        // bannerConfigs is static and would otherwise still hold earlier placements.
        TGSDK.bannerConfigs.clear();
        // on mobile data (the player is asked first) and then on Wi-Fi, each scene plays in its own format
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                // Round 0 runs on the default network, which the SDK treats as mobile data, so a
                // continue dialog appears; round 1 switches to Wi-Fi and has none.
                wifi();
            }
            final int n = round;
            // scene 1 is a video: show, complete, reward and close
            showScene("1", n == 0);
            sent("CallBackAdAward");
            // Counts add up across rounds, because each round closes both a video and a banner.
            // For round n = 1 this gives ad_close 3, ad_success 2 and ad_reward 2.
            waitFor(() -> server.received("ad/ad_close").size() == 2 * n + 1
                    && server.received("ad/ad_success").size() == n + 1 && server.received("ad/ad_reward").size() == n + 1);
            UnityPlayer.messages.clear();

            // scene 4 is a banner: loaded, no reward; CloseAd closes it
            showScene("4", n == 0);
            // The banner is placed at x 0, y 0 with size 320×50, taken from showScene's JSON.
            assertArrayEquals(new int[]{0, 0, 320, 50}, TGSDK.bannerConfigs.get("S104"));
            // Each round adds one ad_watch for the video and one for the banner, giving 2n + 2.
            waitFor(() -> server.received("ad/ad_watch").size() == 2 * n + 2);
            unity(() -> activity.CloseAd("4"));
            waitFor(() -> server.received("ad/ad_close").size() == 2 * n + 2);
            assertEquals(null, find("UnitySendMessage SDK.CallBackAdAward "));
            assertEquals(n + 1, server.received("ad/ad_reward").size());
        }
        assertEquals("1", server.received("ad/ad_show").get(0).getString("cp_scene_id"));
        assertEquals(uuid, server.received("ad/ad_show").get(0).getString("uuid"));
        assertEquals("1", server.received("ad/ad_reward").get(0).getString("status"));
    }

    @Test
    public void pauseAndResumeReachTheAdOverlay() throws Exception {
        server.commonInit.put("expand", 0); // the ad page straight away, not the ad SDK
        init(1, 1);
        wifi();
        showScene("4", false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad overlay is taken as the last child added to the content view.
        WebView ad = (WebView) content.getChildAt(content.getChildCount() - 1);
        controller.pause();
        // Pausing the activity loads a javascript URL that calls pause() on the page; resuming
        // loads one that calls play().
        assertTrue(shadowOf(ad).getLastLoadedUrl().endsWith(".pause();})()"));
        controller.resume();
        assertTrue(shadowOf(ad).getLastLoadedUrl().endsWith(".play();})()"));
        unity(() -> activity.CloseAd("4"));
        assertTrue(shadowOf(ad).wasDestroyCalled());
    }

    @Test
    public void managersOtherCalls() throws Exception {
        JSONObject login = new JSONObject(init(7, 0));
        CommonSDKManager manager = CommonSDKManager.newInstance();
        assertEquals(login.getJSONObject("data").getString("uuid"), manager.getUserId());
        manager.setDebug(true);
        // setDebug(true) turns logging on and encryption off; setDebug(false) reverses both.
        assertTrue(LogUtils.LOG_ON && !LogUtils.useEncypt);
        manager.setDebug(false);
        assertTrue(!LogUtils.LOG_ON && LogUtils.useEncypt);
        // The exit view is expected to finish the activity.
        manager.showExitView(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void giftExchangeReachesUnity() throws Exception {
        init(1, 0);
        // A one-slot array lets the anonymous callback write the answer. On failure it writes "",
        // and parsing that as JSON then fails the test instead of timing out.
        String[] answer = new String[1];
        GiftRequest claim = new GiftRequest();
        claim.setGiftId(1);
        // The user id is read from preferences under user_id_key.
        claim.setUserId((String) SPUtils.get(activity, "user_id_key", ""));
        claim.requestDecrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                answer[0] = message;
            }

            @Override
            public void onFailure(String code, String message) {
                answer[0] = "";
            }
        });
        waitFor(() -> answer[0] != null);
        String giftCode = new JSONObject(answer[0]).getString("gift_code");
        // exchangeGift reaches Unity through the observer that Init attached to the subject; setUp
        // clears the list so that only this activity's observer answers.
        ConsoleGameSubject.newInstance().exchangeGift("{\"gift\":{\"gift_code\":\"" + giftCode + "\"}}");
        String gift = sent("ExchangeGift");
        assertEquals(giftCode, new JSONObject(gift).getString("gift_code"));
    }

    @Test
    public void oppoChannelInitAndPay() throws Exception {
        JSONObject login = new JSONObject(init(7, 0));
        assertEquals("7", login.getString("channel_id"));
        unity(() -> activity.Pay(PAY));
        // The first payment through the channel SDK is left unfinished, which gives a toast and no
        // ShareResult.
        waitFor(() -> ShadowToast.showedToast("支付未完成"));
        assertEquals(login.getJSONObject("data").getString("uuid"), server.received("pay/order").get(0).getString("uuid"));
        assertFalse(String.valueOf(UnityPlayer.messages).contains("ShareResult"));

        // Makes the channel SDK's next payment succeed, so this Pay reports the server's last
        // order.
        GameCenterSDK.markNextPayPaid();
        unity(() -> activity.Pay(PAY));
        String paid = new JSONObject(sent("ShareResult")).getString("order_id");
        assertEquals(server.lastOrderId(), paid);
    }

    @Test
    public void updateDialogDownloadsTheApk() throws Exception {
        // The update URL points at a file on the local server, so the download goes through the
        // proxy.
        server.commonInit.put("update_cfg", new JSONObject().put("title", "新版本").put("content", "修复问题")
                .put("url", GameServer.HOST + "?ct=file&ac=game.apk").put("is_update", 0));
        init(1, 0);
        Dialog update = ShadowDialog.getLatestDialog();
        click(update, "btn_update");
        // The install row becomes visible once the download has finished.
        waitFor(() -> update.findViewById(id("ll_install")).getVisibility() == View.VISIBLE);
        File apk = new File(SDCardUtils.getSDCardPath() + "ConsoleGameCommon/apk/gameUpdate.apk");
        // The expected size is that of the file the server serves.
        assertEquals(256 * 1024, apk.length());
    }

    // ---- Unity's side ----

    private void start(int channel, int adChannel) {
        // The meta-data is set on the package info before the activity is built, so the channel
        // values are in place when MainActivity is created.
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putInt("CONSOLE_GAME_CHANNEL_ID", channel);
        meta.putInt("CONSOLE_GAME_AD_CHANNEL_ID", adChannel);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        CommonSDKManager.newInstance().setHost(activity, 0);
    }

    /** Pay, then the pay page is left with its OK (request code 1008). */
    private void payPageAnswersOk() throws Exception {
        unity(() -> activity.Pay(PAY));
        ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (pay[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(1008, pay[0].requestCode);
        // Builds the pay page from that intent, finishes it at once and relays its result code and
        // intent back to MainActivity, as a returning activity would.
        PayActivity page = Robolectric.buildActivity(PayActivity.class, pay[0].intent).setup().get();
        page.finish();
        shadowOf(activity).receiveResult(pay[0].intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private void wifi() {
        // Makes a connected Wi-Fi network the active one, so showScene(id, false) gets no continue
        // dialog.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** SupplyOrder, with the secret code typed in its dialog. */
    private void supplyOrder(String code) throws Exception {
        unity(() -> activity.SupplyOrder(0));
        // Waits until the dialog is actually showing before typing the code into it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("edit_serect_order"))).setText(code);
        click(dialog, "btn_confirm");
    }

    /** ShowScene as Unity calls it; on mobile data the player then picks 继续播放. */
    private void showScene(String id, boolean mobile) throws Exception {
        // Passes the scene id together with a fixed position and size, which the banner test reads
        // back.
        unity(() -> activity.ShowScene("{\"id\":\"" + id + "\",\"x\":\"0\",\"y\":\"0\",\"width\":\"320\",\"height\":\"50\"}"));
        if (mobile) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            click(ShadowDialog.getLatestDialog(), "btn_continue_play");
        }
    }

    private String init(int channel, int adChannel) throws Exception {
        start(channel, adChannel);
        unity(() -> activity.Init(0));
        // Messages are cleared after the login is read, so later sent() calls cannot find it.
        String login = sent("LoginCallBack");
        UnityPlayer.messages.clear();
        return login;
    }

    /** Calls as Unity does, from its own thread; the SDK drops calls within 500 ms of the last. */
    private static <T> T unity(Callable<T> call) throws Exception {
        // Sleeping 550 ms puts each call just past the 500 ms window in which the SDK drops calls.
        Thread.sleep(550);
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "unity").start();
        // get() waits for the call and rethrows its failure wrapped in an ExecutionException.
        T result = task.get();
        // Idles the main looper once, so work the call posted runs before the test continues.
        waitFor(() -> true);
        return result;
    }

    private static void unity(Runnable call) throws Exception {
        // Adapts the Runnable to a Callable that returns null.
        unity(() -> {
            call.run();
            return null;
        });
    }

    /** Waits for the first UnitySendMessage to the method; its message. */
    private static String sent(String method) {
        // The trailing space keeps one method name from matching a longer one that starts with it.
        String prefix = "UnitySendMessage SDK." + method + " ";
        waitFor(() -> find(prefix) != null);
        return find(prefix).substring(prefix.length());
    }

    private static String find(String prefix) {
        // Holds the list's own monitor while iterating, so a writer that locks the same list
        // cannot change it mid-loop.
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }
        return null;
    }

    private Intent nextScreen() {
        Intent[] started = new Intent[1];
        // Each call consumes the started intent it returns.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void click(Dialog dialog, String name) {
        // The view is looked up by resource name, and the main looper is idled after the click so
        // the click's effects have run.
        dialog.findViewById(id(name)).performClick();
        waitFor(() -> true);
    }

    private int id(String name) {
        // The SDK's ids are resolved by name at runtime through ResourceUtil.
        return ResourceUtil.getResId(activity, "id", name);
    }
}
