/*
 * Opens ConsoleGameMainActivity after a real init and walks its ViewPager tabs. It covers the
 * settings menus, the secret-word and gift-claim flows that end in the observer's exchangeGift,
 * and the paged hot-spot and more-game lists. setUp logs in against the reset GameServer, records
 * exchangeGift payloads in gifts, waits out the ClickGuard, then builds the main activity from the
 * Intent that showMain started on game. tab() selects a page and waits for its fragment view.
 * scrollToEnd forces a layout at the last row so the list asks for its next page. settle gives
 * late replies time to land before request counts are checked.
 */
package com.cydevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.AccountManagerActivity;
import com.cydevex.sdk.activity.AdDetailsActivity;
import com.cydevex.sdk.activity.RealNameActivity;
import com.cydevex.sdk.activity.ThirdPartyShareActivity;
import com.cydevex.sdk.core.ConsoleGameMainActivity;
import com.cydevex.sdk.core.ConsoleGameSDKManager;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;
import com.cydevex.sdk.ui.TipsDialog;
import com.ixribex.testtwo.TestSupport;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK main screen's tabs (settings, gifts, hot spots, more games), reached through showMain. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private GameServer server;
    private Activity game;
    /**
     * Built in setUp; id() resolves every name against it, including ids inside dialogs and rows.
     */
    private ConsoleGameMainActivity main;
    /**
     * exchangeGift payloads in arrival order.
     */
    private final List<String> gifts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ConsoleGameSDKManager manager = ConsoleGameSDKManager.newInstance();
        manager.setHost(game, 0);
        // A one-element array so the lambda can write the login message, which stays null until
        // init calls back.
        final String[] login = new String[1];
        manager.init(game, 1, 1, (dialog, message) -> login[0] = message);
        TestSupport.waitFor(() -> login[0] != null);
        manager.observer(new ConsoleGameObserver() {
            public void changeAccount(String m) { }
            public void changeServer(String m) { }
            public void startGame(String m) { }
            public void shareSuccess(String m) { }
            // Only exchangeGift is recorded; the other callbacks are ignored here.
            public void exchangeGift(String m) { gifts.add(m); }
        });
        Thread.sleep(510); // the channel ClickGuard lets showMain through 500 ms after its last call
        manager.showMain(game);
        // Built from the Intent showMain recorded on game, with setup so the pager and its tabs
        // exist.
        main = Robolectric.buildActivity(ConsoleGameMainActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
    }

    /** Selects a tab's page and gives back the page's view. */
    private View tab(int position) {
        // Positions 0 to 3 are settings, gifts, hot spots and more games.
        ViewPager pager = main.findViewById(id("viewpager"));
        pager.setCurrentItem(position);
        // The page's fragment has no view until the pager has created it, so the view is read only
        // after it appears.
        TestSupport.waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private int id(String name) {
        return ResourceUtil.getResId(main, "id", name);
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private View row(AbsListView list, int position) {
        // Builds a detached row with no convertView; its children's click listeners still run,
        // which the gift and hot-spot tests rely on.
        return list.getAdapter().getView(position, null, list);
    }

    private void clickItem(AbsListView list, int position) {
        // Passes the row as the clicked view, with position and id both equal to position.
        list.performItemClick(row(list, position), position, position);
    }

    private View latestDialog() {
        // The decor view of whichever dialog was shown last, so fields are looked up again after
        // each new dialog appears.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Scrolls a list to its last row, so it asks for the next page. */
    private void scrollToEnd(AbsListView list) {
        // Selecting the last row alone moves nothing; measuring and laying out at a fixed 480x300
        // makes the list place its rows around that selection, so its end-of-list handling can see
        // the last row.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
    }

    /** Lets an answer that may still be on its way arrive. */
    private static void settle() throws InterruptedException {
        // 300 ms for a reply still in flight, then the main looper runs what was posted to it;
        // tests use this before checking that no further request was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsMenusOpenTheirScreens() throws Exception {
        AbsListView grid = tab(0).findViewById(id("gridview_setting"));
        // Six menus, with account management first and the secret-code gift last.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("账号管理", text(row(grid, 0), "tv_name"));
        assertEquals("暗号礼包", text(row(grid, 5), "tv_name"));
        ShadowActivity shadow = shadowOf(main);

        clickItem(grid, 0);
        // Each click records one started Intent, taken in order from the same shadow.
        assertEquals(AccountManagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        clickItem(grid, 1);
        String evaluate = shadow.getNextStartedActivity().getStringExtra("url");
        // The evaluate menu opens a page URL carrying &p= and also logs log/evaluate in the
        // background with the current user_id.
        assertTrue(evaluate, evaluate.startsWith(GameServer.HOST + "?ct=page&ac=evaluate&") && evaluate.contains("&p="));
        TestSupport.waitFor(() -> server.received("log/evaluate").size() == 1);
        assertEquals(SPUtils.get(main, "user_id_key", ""), server.received("log/evaluate").get(0).getString("user_id"));

        clickItem(grid, 2);
        assertEquals(ThirdPartyShareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        clickItem(grid, 3);
        ShadowActivity.IntentForResult realName = shadow.getNextStartedActivityForResult();
        assertEquals(RealNameActivity.class.getName(), realName.intent.getComponent().getClassName());
        // Real-name is started for a result with the main screen's REAL_NAME_REQUEST_CODE.
        assertEquals(ConsoleGameMainActivity.REAL_NAME_REQUEST_CODE, realName.requestCode);

        clickItem(grid, 4);
        Intent notes = shadow.getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), notes.getComponent().getClassName());
        // The notes menu opens AdDetailsActivity on the notes page URL.
        assertEquals(GameServer.HOST + "?ct=page&ac=notes", notes.getStringExtra("url"));
    }

    /** Types a word into the secret-code dialog of the settings' last menu and sends it. */
    private Dialog sendSecretWord(String word) {
        AbsListView grid = tab(0).findViewById(id("gridview_setting"));
        // Menu 5 opens the secret-code input dialog.
        clickItem(grid, 5);
        // Kept so callers can tell whether a new dialog has replaced it.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) latestDialog().findViewById(id("edit_dialog_tips_serect_order"))).setText(word);
        // The left button sends the word.
        latestDialog().findViewById(id("tv_dialog_tips_left")).performClick();
        return input;
    }

    @Test
    public void secretWordGiftReachesExchangeGiftWithTheRole() throws Exception {
        RoleBean role = new RoleBean();
        role.setRoleId("r1");
        role.setServerName("一区");
        // The role logged in here is the one the gift event later carries.
        ConsoleGameSDKManager.newInstance().roleLogin(game, role);
        Dialog input = sendSecretWord(GameServer.SECRET_GIFT_WORD);
        // An accepted word replaces the input dialog with a gift dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != input);
        assertFalse(input.isShowing());
        String code = ((EditText) latestDialog().findViewById(id("edit_dialog_tips_gift_code"))).getText().toString();
        // The gift code the server hands out has 12 characters.
        assertEquals(12, code.length());
        // The gift dialog's left button passes the code and the role to exchangeGift.
        latestDialog().findViewById(id("tv_dialog_tips_left")).performClick();
        JSONObject event = new JSONObject(gifts.get(0));
        assertEquals(code, event.getJSONObject("gift").getString("gift_code"));
        assertEquals("r1", event.getJSONObject("role").getString("roleId"));
        assertEquals("一区", event.getJSONObject("role").getString("serverName"));
    }

    @Test
    public void unknownSecretWordToastsTheServersMessage() {
        Dialog input = sendSecretWord("WRONG");
        // The toast carries the server's message for an unknown word.
        TestSupport.waitFor(() -> "暗号错误".equals(ShadowToast.getTextOfLatestToast()));
        // The input dialog stays open and remains the latest dialog, and no gift event fires.
        assertTrue(input.isShowing());
        assertSame(input, ShadowDialog.getLatestDialog());
        assertTrue(gifts.isEmpty());
    }

    @Test
    public void giftTabListsGiftsAndAClaimReachesExchangeGift() throws Exception {
        AbsListView list = tab(1).findViewById(id("listview"));
        // Waits for the gift list to load its three entries.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        View first = row(list, 0);
        assertEquals("新手礼包", text(first, "tv_gift_name"));
        assertEquals("剩余：100", text(first, "tv_gift_left_count"));
        first.findViewById(id("btn_get_gift")).performClick();
        // The claim first shows a TipsDialog; the wait ends only once its gift-code field is
        // visible, meaning the code has arrived.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog
                && latestDialog().findViewById(id("edit_dialog_tips_gift_code")).getVisibility() == View.VISIBLE);
        String code = ((EditText) latestDialog().findViewById(id("edit_dialog_tips_gift_code"))).getText().toString();
        latestDialog().findViewById(id("tv_dialog_tips_left")).performClick();
        assertEquals(code, new JSONObject(gifts.get(0)).getJSONObject("gift").getString("gift_code"));
        // The claim request names gift_id 1.
        assertEquals(1, server.received("gift/receive").get(0).getInt("gift_id"));

        // The limited gift has one left: a second claim gets the server's message.
        View limited = row(list, 2);
        // First claim of the limited gift, which takes its only remaining one.
        limited.findViewById(id("btn_get_gift")).performClick();
        // Waits for that claim's request before clicking again, so the two requests reach the
        // server in order.
        TestSupport.waitFor(() -> server.received("gift/receive").size() == 2);
        limited.findViewById(id("btn_get_gift")).performClick();
        // The second claim ends with the server's all-claimed toast.
        TestSupport.waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hotSpotTabLoadsTheNextPageAtTheEndAndOpensDetails() throws Exception {
        AbsListView list = tab(2).findViewById(id("listview"));
        // The first page holds ten items.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        settle();
        // After settling, loading the first page has made exactly one tweet request.
        assertEquals(1, server.received("tweet").size());
        // The adapter is kept so the later wait sees this same adapter grow.
        ListAdapter adapter = list.getAdapter();
        assertEquals("热点资讯1", text(row(list, 0), "tv_hotspot_single_item_title"));
        // Row 3 has children: the header and a nested list of its topics.
        View many = row(list, 2);
        assertEquals("热点资讯3", text(many, "tv_hotspot_many_item_title"));
        // The row's nested list has its own listview id and three topics.
        AbsListView children = many.findViewById(id("listview"));
        assertEquals(3, children.getAdapter().getCount());
        row(children, 1).findViewById(id("ll_console_game_hotspot_many_children_item")).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Clicking the second topic of the third item opens AdDetailsActivity on id 3_2.
        assertEquals(GameServer.HOST + "?ct=page&ac=tweet&id=3_2", details.getStringExtra("url"));

        // Reaching the end asks for page 2; ten more items arrive for twenty in all, and row 10 is
        // the eleventh item.
        scrollToEnd(list);
        TestSupport.waitFor(() -> adapter.getCount() == 20);
        assertEquals(2, server.received("tweet").get(1).getInt("page"));
        assertEquals("热点资讯11", text(row(list, 10), "tv_hotspot_single_item_title"));
    }

    @Test
    public void moreGameTabPagesUntilAnEmptyPageAndTryPlayOpensTheGame() throws Exception {
        AbsListView list = tab(3).findViewById(id("listview"));
        // Ten games on the first page.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        View first = row(list, 0);
        assertEquals("精品游戏1", text(first, "tv_title"));
        first.findViewById(id("btn_game_try_play")).performClick();
        // Try play opens the game's page by its id and logs log/try_play in the background with
        // the game's id, title and user_id.
        assertEquals(GameServer.HOST + "?ct=page&ac=game&id=1", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        TestSupport.waitFor(() -> server.received("log/try_play").size() == 1);
        JSONObject log = server.received("log/try_play").get(0);
        assertEquals(1, log.getInt("img_id"));
        assertEquals("精品游戏1", log.getString("img_title"));
        assertEquals(SPUtils.get(main, "user_id_key", ""), log.getString("user_id"));

        // 14 games: page 2 holds 4, page 3 is empty and ends the paging.
        scrollToEnd(list);
        // Page 2 brings the count from 10 to 14.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 14);
        scrollToEnd(list);
        // Scrolling again requests page 3, which comes back empty.
        TestSupport.waitFor(() -> server.received("more_game").size() == 3);
        settle();
        // Once page 3 has come back empty, a further scroll makes no fourth request and the list
        // stays at 14.
        scrollToEnd(list);
        settle();
        assertEquals(3, server.received("more_game").size());
        assertEquals(14, list.getAdapter().getCount());
    }
}
