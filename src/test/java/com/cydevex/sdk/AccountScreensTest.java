/*
 * Walks the SDK's account-manager, bind, change-account, phone-code, pay and real-name screens
 * under Robolectric against the shared GameServer. setUp resets the server and logs in through
 * init with a bare host Activity. It keeps the user_id from the login message and installs an
 * observer that appends changeAccount, changeServer and startGame payloads to events. No screen
 * opens by itself: each test takes the Intent that a screen recorded on its shadow, checks its
 * target and builds that Activity from it, then hands results back with receiveResult. Outcomes
 * are read from the server's recorded requests, the DBManager user row, toasts and view text.
 */
package com.cydevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.draritro.tools.SPUtils;
import cn.draritro.tools.db.DBManager;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.AccountManagerActivity;
import com.cydevex.sdk.activity.PayActivity;
import com.cydevex.sdk.activity.PhoneNumberActivity;
import com.cydevex.sdk.activity.RealNameActivity;
import com.cydevex.sdk.activity.ThirdPartyBindActivity;
import com.cydevex.sdk.activity.ThirdPartyChangeActivity;
import com.cydevex.sdk.core.ConsoleGameSDKManager;
import com.cydevex.sdk.entity.PayInfoBean;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.ThirdPartyBean;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;
import com.ixribex.testtwo.TestSupport;
import com.ixribex.testtwo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The account, phone, pay and real-name screens, reached after the channel SDK's init and login. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Every phone-code submission types this number, and server.lastCode is read back by the same
     * number, so the typed code is the one the server issued for it.
     */
    private static final String PHONE = "13800138000";

    private GameServer server;
    /**
     * The bare host Activity passed to every manager call; screens it starts are picked up from
     * its shadow.
     */
    private Activity game;
    private ConsoleGameSDKManager manager;
    /**
     * The account id from init's login message; the account manager must show it, and user() looks
     * its row up by it.
     */
    private String userId;
    /**
     * Filled only by the observer set in setUp, in callback order; tests compare it with List.of,
     * so an extra or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Reset first so each test starts from the same server state; the tests read
        // received(...).get(0) as this test's first request of that kind.
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        manager = ConsoleGameSDKManager.newInstance();
        manager.setHost(game, 0);
        // A one-element array because the lambda can only assign into an effectively final local;
        // login[0] stays null until the callback runs.
        String[] login = new String[1];
        manager.init(game, 1, 1, (dialog, message) -> login[0] = message);
        TestSupport.waitFor(() -> login[0] != null);
        // The login message is JSON, and its user_id names the account that the later screens
        // show.
        userId = new JSONObject(login[0]).getString("user_id");
        manager.observer(new ConsoleGameObserver() {
            public void changeAccount(String m) { events.add("changeAccount " + m); }
            public void changeServer(String m) { events.add("changeServer " + m); }
            public void startGame(String m) { events.add("startGame " + m); }
            public void shareSuccess(String m) { }
            public void exchangeGift(String m) { }
        });
        // the channel ClickGuard lets a call through only 500 ms after the last one
        Thread.sleep(510);
    }

    /**
     * Resolves the id by its resource name through ResourceUtil at runtime instead of generated R
     * constants, then finds the view in the activity.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getResId(activity, "id", id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * showAccountManager only records a started Intent on game; building from that Intent with
     * setup runs the screen through create, start and resume. getNextStartedActivity takes the
     * Intent off the queue, so a second call sees the next one.
     */
    private AccountManagerActivity accountManager() {
        manager.showAccountManager(game);
        return Robolectric.buildActivity(AccountManagerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes the next startActivityForResult from the shadow of from and fails unless it targets
     * screen, so a wrong or missing launch is caught before anything is built.
     */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /**
     * Clicks every row whose ThirdPartyBean id equals bindId; the tests use 1 for QQ, 2 for WeChat
     * and 3 for the phone. If no row matches, nothing is clicked and the caller's next assertion
     * fails.
     */
    private static void clickRow(Activity screen, int bindId) throws InterruptedException {
        Thread.sleep(510); // the rows are behind the channel ClickGuard too
        ListView list = (ListView) view(screen, "listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ThirdPartyBean) list.getAdapter().getItem(i)).getId() == bindId) {
                // The row view is built fresh with no convertView and passed with position and id
                // both set to i, which is what the list's item-click listener receives.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** Installs WeChat, then opens the bind or change-account screen by its button and taps its WeChat row. */
    private Activity tapWeChat(AccountManagerActivity screen, String button, Class<? extends Activity> opened)
            throws InterruptedException {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With the package present in the shadow package manager, the tap is expected to launch
        // into com.tencent.mm, which the assertion below checks.
        shadowOf(game.getPackageManager()).installPackage(weChat);
        view(screen, button).performClick();
        Activity third = startedForResult(screen, opened);
        clickRow(third, 2);
        // This also takes the WeChat launch off the screen's queue.
        assertEquals("com.tencent.mm", shadowOf(third).getNextStartedActivity().getComponent().getPackageName());
        return third;
    }

    /** WeChat's part: the user allowed the sign-in, and WeChat hands WXEntryActivity a SendAuth.Resp with the code. */
    private void weChatAnswers(String code) {
        // Builds the authorization response that WeChat returns, carrying the given code and the
        // state sdk_wechat.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "sdk_wechat";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // MMessageActV2.send addresses the bundle to game's package; under Robolectric that shows
        // up as an Intent started on game, which is taken next and used to build WXEntryActivity.
        MMessageActV2.send(game, args);
        Intent intent = shadowOf(game).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Building WXEntryActivity with setup is what delivers the response to the SDK; the result
        // arrives later, so callers wait on the screen or a toast.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    /** Asks for a code, types the server's code (or one digit off it) and submits. */
    private void submitCode(PhoneNumberActivity phone, boolean right) {
        ((EditText) view(phone, "edit_phone_number")).setText(PHONE);
        view(phone, "btn_get_verification_code").performClick();
        // Blocks until the code-sent toast, so the server has issued a code before lastCode reads
        // it.
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastCode(PHONE);
        if (!right) {
            // Keeps the first five characters and moves the sixth one digit on, wrapping 9 to 0:
            // 123456 becomes 123457 and 123459 becomes 123450. The code needs at least six
            // characters, and the result always has exactly six.
            code = code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1));
        }
        ((EditText) view(phone, "edit_write_verification_code")).setText(code);
        // The outcome comes back asynchronously; callers wait for the screen to finish or for a
        // toast.
        view(phone, "btn_bind_phone").performClick();
    }

    private static UserBean user(String id) {
        // Returns null when no row has this userId, which the QQ change test uses to show the old
        // account's row was removed.
        return DBManager.getInstance().queryByPrimaryKey(UserBean.class, "userId", id);
    }

    @Test
    public void accountManagerShowsTheAccountAndSendsServerAndGameEvents() throws Exception {
        RoleBean role = new RoleBean();
        role.setServerName("一区");
        role.setRoleName("勇者");
        // The role is logged in before the screen opens so its server and role names appear on it.
        manager.roleLogin(game, role);
        AccountManagerActivity screen = accountManager();
        assertEquals("账号管理", text(screen, "tv_toolbar_title"));
        assertEquals("一区", text(screen, "tv_server_name"));
        assertEquals("勇者", text(screen, "tv_role_name"));
        assertEquals(userId, text(screen, "tv_game_id"));
        // A fresh account can bind but has nothing to unbind.
        assertTrue(view(screen, "btn_account_manager_bind_account").isEnabled());
        assertFalse(view(screen, "btn_account_manager_unbinding").isEnabled());

        view(screen, "btn_account_manager_change_server").performClick();
        // Change server closes the account manager; start game is then checked on a new one built
        // without an Intent.
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        view(screen, "btn_account_manager_start_game").performClick();
        // A one-key JSONObject prints the same way each time, so the expected payload can be
        // compared as a string; both events carry the same userId JSON.
        String json = new JSONObject().put("userId", userId).toString();
        // Exactly two events in this order, and no changeAccount.
        assertEquals(List.of("changeServer " + json, "startGame " + json), events);
    }

    @Test
    public void bindingAPhoneWithTheServersCodeThenUnbindingIt() throws Exception {
        AccountManagerActivity screen = accountManager();
        view(screen, "btn_account_manager_bind_account").performClick();
        ThirdPartyBindActivity bind = startedForResult(screen, ThirdPartyBindActivity.class);
        // Row 3 is the phone, which leads to the phone-code screen.
        clickRow(bind, 3);
        PhoneNumberActivity phone = startedForResult(bind, PhoneNumberActivity.class);
        submitCode(phone, true);
        TestSupport.waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // pos is 1 on the send_code request made for binding and 3 on the one made for unbinding
        // below.
        assertEquals("1", server.received("send_code").get(0).getString("pos"));
        // bindType 3 marks a phone binding in the local user row.
        assertEquals("3", user(userId).getBindType());

        // the result travels back: the bind screen closes OK and the account manager shows the phone
        shadowOf(bind).receiveResult(phone.getIntent(), Activity.RESULT_OK, null);
        // Handing the phone screen's OK to the bind screen makes it finish OK too, and that result
        // is then passed on to the account manager.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(screen).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);
        // The account manager now shows the bound number and offers unbinding.
        assertEquals(PHONE, text(screen, "tv_bind_user"));
        assertTrue(view(screen, "btn_account_manager_unbinding").isEnabled());

        // a phone is unbound through the phone screen with a new code
        view(screen, "btn_account_manager_unbinding").performClick();
        // Unbinding a phone goes back through the phone-code screen, titled for unbinding, rather
        // than unbinding directly as QQ does below.
        phone = startedForResult(screen, PhoneNumberActivity.class);
        assertEquals("解除绑定", text(phone, "tv_toolbar_title"));
        submitCode(phone, true);
        TestSupport.waitFor(phone::isFinishing);
        assertEquals("3", server.received("send_code").get(1).getString("pos"));
        shadowOf(screen).receiveResult(phone.getIntent(), Activity.RESULT_OK, null);
        // After the unbind the bind-user text is empty and binding is offered again.
        assertEquals("", text(screen, "tv_bind_user"));
        assertTrue(view(screen, "btn_account_manager_bind_account").isEnabled());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndKeepsTheScreen() throws Exception {
        // Built directly with type 1 instead of through the bind screen.
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class,
                new Intent(game, PhoneNumberActivity.class).putExtra("type", 1)).setup().get();
        // Submitting before any code was requested is refused with a toast asking for a code
        // first.
        view(phone, "btn_bind_phone").performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        submitCode(phone, false);
        // The toast text comes from the server's reply to the wrong code.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open without an OK result, and the user row still has no bindType.
        assertFalse(phone.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertNull(user(userId).getBindType());
    }

    @Test
    public void changingAccountByQqSendsTheNewUserIdThenUnbindsQq() throws Exception {
        AccountManagerActivity screen = accountManager();
        view(screen, "btn_account_manager_change_account").performClick();
        ThirdPartyChangeActivity change = startedForResult(screen, ThirdPartyChangeActivity.class);
        assertEquals("切换账号", text(change, "tv_toolbar_title"));
        // Row 1 is QQ; here the change finishes without any further screen.
        clickRow(change, 1);
        TestSupport.waitFor(change::isFinishing);
        // The new account id is read from SPUtils under user_id_key, where the switch stored it.
        String newId = (String) SPUtils.get(game, "user_id_key", "");
        assertNotEquals(userId, newId);
        assertEquals(List.of("changeAccount " + new JSONObject().put("userId", newId)), events);
        // bind_type 1 marks QQ in the user/change request, and the old account's row is gone from
        // the database.
        assertEquals("1", server.received("user/change").get(0).getString("bind_type"));
        assertNull(user(userId));

        // the account manager shows the new QQ account; a QQ binding is unbound directly
        shadowOf(screen).receiveResult(change.getIntent(), Activity.RESULT_OK, null);
        assertEquals(newId, text(screen, "tv_game_id"));
        // The bind-user text for the new QQ account starts with QQ用户.
        assertTrue(text(screen, "tv_bind_user").startsWith("QQ用户"));
        // A QQ binding is removed directly from the account manager with no code screen, and its
        // unbind request carries bind_type 1.
        view(screen, "btn_account_manager_unbinding").performClick();
        TestSupport.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(screen, "btn_account_manager_bind_account").isEnabled());
        assertEquals("1", server.received("user/unbind").get(0).getString("bind_type"));
    }

    @Test
    public void bindingWeChatShowsTheWeChatNickname() throws Exception {
        AccountManagerActivity screen = accountManager();
        Activity bind = tapWeChat(screen, "btn_account_manager_bind_account", ThirdPartyBindActivity.class);
        // TestSupport.wechat().code() supplies a code the server accepts for WeChat.
        weChatAnswers(TestSupport.wechat().code());
        TestSupport.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(screen).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);
        assertTrue(text(screen, "tv_bind_user").startsWith("微信用户"));
        // The displayed bind user is exactly the bind_user the SDK sent in its user/bind request,
        // and bindType 2 marks WeChat.
        assertEquals(server.received("user/bind").get(0).getString("bind_user"), text(screen, "tv_bind_user"));
        assertEquals("2", user(userId).getBindType());
    }

    @Test
    public void loggingInByWeChatSendsTheNewUserId() throws Exception {
        // Same WeChat round trip, started from the change-account button instead of bind.
        Activity change = tapWeChat(accountManager(), "btn_account_manager_change_account", ThirdPartyChangeActivity.class);
        weChatAnswers(TestSupport.wechat().code());
        TestSupport.waitFor(change::isFinishing);
        String newId = (String) SPUtils.get(game, "user_id_key", "");
        assertNotEquals(userId, newId);
        assertEquals(List.of("changeAccount " + new JSONObject().put("userId", newId)), events);
        // The WeChat bind type lands on the new account's row, not the old one.
        assertEquals("2", user(newId).getBindType());
    }

    @Test
    public void aCodeWeChatDidNotHandOutFailsAndBindsNothing() throws Exception {
        Activity bind = tapWeChat(accountManager(), "btn_account_manager_bind_account", ThirdPartyBindActivity.class);
        // A code the test's WeChat side never issued.
        weChatAnswers("0123456789abcdef0123456789abcdef");
        TestSupport.waitFor(() -> "微信绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertNull(user(userId).getBindType());
        // The failure stops before any user/bind request is sent.
        assertTrue(server.received("user/bind").isEmpty());
    }

    @Test
    public void payOpensThePayPageAndLeavingItAnswersOkToRequest1008() throws Exception {
        PayInfoBean bean = new PayInfoBean();
        bean.setAmount("6");
        bean.setRhOrderId("RH1");
        bean.setNotifyUrl("http://notify.example/");
        bean.setTimestamp("1700000000");
        // pay starts PayActivity for a result on game rather than loading a page itself.
        manager.pay(game, bean);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // 1008 is the request code the pay screen is started with, so the game matches its result
        // by it.
        assertEquals(1008, started.requestCode);
        assertEquals("RH1", ((PayInfoBean) started.intent.getSerializableExtra("payBean")).getRhOrderId());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // The pay page is the WebView the screen adds as the first child of ll_pay; its URL is
        // built on GameServer.HOST with ct=wap in the query.
        WebView page = (WebView) ((ViewGroup) view(pay, "ll_pay")).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(GameServer.HOST + "?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("ct=wap"));
        // Leaving the pay page by its back control still answers RESULT_OK.
        view(pay, "ll_back").performClick();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void realNamePageResultIsReturnedAsCode() throws Exception {
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) view(screen, "ll_real_name")).getChildAt(0);
        // The real-name page is loaded from GameServer.HOST with ct=page and ac=realname.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(GameServer.HOST + "?ct=page&ac=realname&"));
        // the page reports through JsToNative.realNameResult
        ((RealNameActivity.JsBridge) shadowOf(page).getJavascriptInterface("JsToNative")).realNameResult(0);
        // The bridge call finishes the screen asynchronously; the page's 0 is passed through as
        // code, with -1 standing for a missing extra, and the user row's realNameStatus becomes 1.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("code", -1));
        assertEquals(1, user(userId).getRealNameStatus());

        // leaving without a result is "not verified"
        screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // Back without a page result still gives RESULT_OK, but with code 1, so callers tell the
        // outcomes apart by code rather than by result code.
        view(screen, "ll_back").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("code", -1));
    }
}
