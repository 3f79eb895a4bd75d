/*
 * Implements the SDK's public API for a host game: init fetches a configuration, then logs the
 * player in, and parses both JSON responses into beans, menu lists and third-party rows. saveData
 * writes these to the database, shared preferences and SessionInfo, then builds the QQ, WeChat and
 * Weibo share clients. A completed init hands the host an ad or notice dialog plus a JSON summary
 * of the user; any failure shows a retry-or-exit dialog that re-runs init with the same arguments.
 * showMain, showAccountManager and share return early until isInitialized is set. The host must
 * forward share results through handleActivityResult and handleNewIntent, and successful QQ and
 * Weibo shares report the role stored by roleLogin to ConsoleGameSubject observers.
 */
package com.cydevex.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.bitmap.BitmapCacheManager;
import cn.draritro.tools.bitmap.BitmapUtils;
import cn.draritro.tools.db.DBManager;

import com.cydevex.sdk.config.SessionInfo;
import com.cydevex.sdk.activity.AccountManagerActivity;
import com.cydevex.sdk.activity.AdDetailsActivity;
import com.cydevex.sdk.activity.PayActivity;
import com.cydevex.sdk.callback.DialogCallback;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.request.InitRequest;
import com.cydevex.sdk.request.LoginRequest;
import com.cydevex.sdk.utils.ClickGuard;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.AdConfigBean;
import com.cydevex.sdk.entity.NoticeBean;
import com.cydevex.sdk.entity.PayInfoBean;
import com.cydevex.sdk.entity.RealNameTipsBean;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.SettingBean;
import com.cydevex.sdk.entity.ShareInfoBean;
import com.cydevex.sdk.entity.TabBean;
import com.cydevex.sdk.entity.ThirdPartyBean;
import com.cydevex.sdk.entity.TipsDialogBean;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.cydevex.sdk.ui.NoticeDialog;
import com.cydevex.sdk.ui.TipsDialog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. Most public calls do nothing until init has run both of its requests
 * and set isInitialized. That happens only after saveData has created the QQ and WeChat clients
 * that the share methods use.
 */
public class ConsoleGameSdkImpl implements ConsoleGameSdkApi {

    /**
     * Database name handed to DBManager.init, together with dbVersion, on every init call; the
     * user, bind and share tables are all created in this one database.
     */
    private String dbName = "console_game";

    private int dbVersion = 1;

    /**
     * Host callback kept so that initFinish can be called from the nested request callbacks, and
     * so the retry button in showInitErrorDialog can call init again with it.
     */
    private ConsoleGameSDKApiCallBack initCallback;

    /**
     * Context from the last accepted init call. It is used for toasts when a caller passes a null
     * context, for the ad dialog and in the QQ and Weibo result listeners, so it outlives the call
     * that supplied it.
     */
    private Context context;

    /**
     * packageId and gameId are checked to be positive in init, written to preferences and kept
     * here for the retry path in showInitErrorDialog.
     */
    private int packageId;

    private int gameId;

    /**
     * adConfig and notice are null when the server sends an empty object for them; createAdDialog
     * chooses which dialog to build from which of the two is non-null.
     */
    private AdConfigBean adConfig;

    private NoticeBean notice;

    /**
     * Result of parseUser on the login response; saveData persists it, and init copies its id and
     * bind fields into the JSON sent to initFinish.
     */
    private UserBean user;

    /**
     * Menu lists parsed from the init response; showMain passes them as extras to the main
     * activity.
     */
    private ArrayList<TabBean> tabBeans;

    private ArrayList<SettingBean> settingMenus;

    /**
     * URLs read from the init response; saveData writes each to preferences under its own key.
     */
    private String evaluateUrl, playerNotesUrl, realNameUrl;

    /**
     * Parsed from the login response and passed by showMain to the main activity as the
     * realNameTipsBean extra.
     */
    private RealNameTipsBean realNameTips;

    /**
     * Set true only inside the login success path and reset to false by every failure path, so a
     * failed retry after an earlier success turns the guarded calls off again.
     */
    private boolean isInitialized;

    /**
     * Rows built from bind_cfg and share_cfg for the third_party_bind and third_party_share
     * tables; each row carries id, name, img and a resolved drawable id under resId.
     */
    private List<ContentValues> bindValues, shareValues;

    /**
     * Third-party keys from package_cfg; saveData copies them into SessionInfo and uses them to
     * create the QQ, WeChat and Weibo clients.
     */
    private String qqAppId, wechatAppId, wechatAppSecret, weiboAppKey, weiboRedirectUrl, weiboScope;

    @Override
    public void init(final Context context, int packageId, int gameId, ConsoleGameSDKApiCallBack callback) {
        // Rejects a null context or callback and non-positive ids before any state changes; the
        // toast is shown only when there is a context to show it with.
        if (context == null || packageId <= 0 || gameId <= 0 || callback == null) {
            if (context != null) {
                Toast.makeText(context, "初始化失败，缺少参数。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        this.packageId = packageId;
        this.gameId = gameId;
        this.initCallback = callback;
        this.context = context;
        // The ids go to preferences under package_id_key and game_id_key before either request is
        // made.
        SPUtils.put(context, "package_id_key", packageId);
        SPUtils.put(context, "game_id_key", gameId);
        // The database is opened and all three tables are declared before the requests, because
        // saveData writes to them from the login callback. The bind and share tables both hold
        // ThirdPartyBean rows keyed by id and are told apart only by table name.
        DBManager.getInstance().init(context, dbName, dbVersion);
        DBManager.getInstance().createTable(UserBean.class, "userId");
        DBManager.getInstance().createTable(ThirdPartyBean.class, "id", "third_party_bind");
        DBManager.getInstance().createTable(ThirdPartyBean.class, "id", "third_party_share");
        InitRequest initRequest = new InitRequest();
        // The login request is started only from this success callback, so the two requests always
        // run in order: configuration first, then login.
        initRequest.requestDecrypted(context, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                // the response carries app secrets, so only the code is logged
                LogUtils.d("code = " + code);
                try {
                    // A missing key in the configuration response throws JSONException inside
                    // these parse calls, and the catch below turns it into the retry dialog. The
                    // fields filled here, including the keys from parsePackageConfig, are what
                    // saveData later reads.
                    JSONObject data = new JSONObject(message);
                    notice = parseNotice(data);
                    tabBeans = parseTabs(data);
                    settingMenus = parseSettings(data);
                    parsePackageConfig(data);
                    adConfig = parseAdConfig(data);
                    // The context passed to init resolves the drawable ids stored with each bind
                    // and share row.
                    bindValues = parseBindConfig(context, data);
                    shareValues = parseShareConfig(context, data);
                    evaluateUrl = data.getString("evaluate_url");
                    playerNotesUrl = data.getString("player_notes_url");
                    realNameUrl = data.getString("realname_url");
                    LoginRequest loginRequest = new LoginRequest();
                    // On first run no user id has been saved yet, so "0" is passed to setUserId.
                    // After a successful login, saveData stores the returned id under this key for
                    // later launches.
                    String userId = (String) SPUtils.get(context, "user_id_key", "0");
                    loginRequest.setUserId(userId);
                    loginRequest.requestDecrypted(context, new ResultCallback() {
                        @Override
                        public void onSuccess(String code, String message) {
                            LogUtils.d("code = " + code + ",response = " + message);
                            try {
                                JSONObject data = new JSONObject(message);
                                // The login response must hold the user fields and the real-name
                                // configuration; a missing one throws and lands in the catch that
                                // shows the parse error dialog.
                                user = parseUser(data);
                                realNameTips = parseRealNameTips(data);
                                // The flag is raised before saveData. If saveData or any later
                                // step throws, the catch resets it to false, so initFinish is only
                                // reached with the flag set.
                                isInitialized = true;
                                saveData(context);
                                // Only the id and bind fields go to the host; realNameStatus stays
                                // in the bean and the database row.
                                JSONObject result = new JSONObject();
                                result.put("user_id", user.getUserId());
                                result.put("bind_type", user.getBindType());
                                result.put("bind_uid", user.getBindUid());
                                result.put("bind_user", user.getBindUser());
                                // The dialog is built but not shown here. It is null when neither
                                // an ad nor a notice was configured, and the host receives it to
                                // show when it chooses.
                                Dialog adDialog = createAdDialog(context);
                                initCallback.initFinish(adDialog, result.toString());
                            } catch (Exception e) {
                                LogUtils.e(e);
                                isInitialized = false;
                                showInitErrorDialog(context, "初始化失败，解析数据异常");
                            }
                        }

                        @Override
                        public void onFailure(String code, String errorMessage) {
                            LogUtils.e("code = " + code + ",message = " + errorMessage);
                            isInitialized = false;
                            showInitErrorDialog(context, errorMessage);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(e);
                    isInitialized = false;
                    showInitErrorDialog(context, "初始化失败，解析数据异常");
                }
            }

            // A failed configuration request skips the login request entirely and shows the same
            // retry dialog with the server's error message.
            @Override
            public void onFailure(String code, String errorMessage) {
                LogUtils.e("code = " + code + ",message = " + errorMessage);
                isInitialized = false;
                showInitErrorDialog(context, errorMessage);

            }
        });
    }

    /**
     * Reads remind_status from the top level of the login response and the dialog texts from its
     * real_name_cfg object; every field is required, so an absent key raises JSONException back to
     * init.
     */
    private RealNameTipsBean parseRealNameTips(JSONObject data) throws JSONException {
        RealNameTipsBean bean = new RealNameTipsBean();
        bean.setRemindStatus(data.getInt("remind_status"));
        JSONObject realNameCfg = data.getJSONObject("real_name_cfg");
        bean.setTitle(realNameCfg.getString("title"));
        bean.setContent(realNameCfg.getString("content"));
        bean.setConfirm(realNameCfg.getString("btn_confirm"));
        bean.setCancel(realNameCfg.getString("btn_cancel"));
        return bean;
    }

    /**
     * Builds the user from the login response: user_id and the bind fields are read as strings and
     * real_name_status as an int, all of them required.
     */
    private UserBean parseUser(JSONObject data) throws JSONException {
        String userId = data.getString("user_id");
        String bindType = data.getString("bind_type");
        String bindUid = data.getString("bind_uid");
        String bindUser = data.getString("bind_user");
        int realNameStatus = data.getInt("real_name_status");
        UserBean user = new UserBean();
        user.setUserId(userId);
        user.setRealNameStatus(realNameStatus);
        user.setBindType(bindType);
        user.setBindUid(bindUid);
        user.setBindUser(bindUser);
        return user;
    }

    /**
     * An empty ad_cfg object means no ad and yields null. A missing ad_cfg key, or a non-empty
     * object lacking any of url, image, second or jump, throws instead.
     */
    private AdConfigBean parseAdConfig(JSONObject data) throws JSONException {
        JSONObject adCfg = data.getJSONObject("ad_cfg");
        AdConfigBean adConfig = null;
        // exist ad config
        if (adCfg.length() > 0) {
            String url = adCfg.getString("url");
            String image = adCfg.getString("image");
            String second = adCfg.getString("second");
            int jump = adCfg.getInt("jump");
            adConfig = new AdConfigBean();
            adConfig.setAdConfigUrl(url);
            adConfig.setAdImg(image);
            adConfig.setAdSecond(second);
            adConfig.setAdIsJump(jump);
        }
        return adConfig;
    }

    /**
     * Same rule as parseAdConfig: an empty init_notice_cfg gives null, while a non-empty one must
     * carry all five fields.
     */
    private NoticeBean parseNotice(JSONObject data) throws JSONException {
        JSONObject notice = data.getJSONObject("init_notice_cfg");
        NoticeBean noticeBean = null;
        if (notice != null && notice.length() > 0) {
            noticeBean = new NoticeBean();
            String title = notice.getString("title");
            String content = notice.getString("content");
            String image = notice.getString("image");
            String url = notice.getString("url");
            String urlType = notice.getString("url_type");
            noticeBean.setNoticeTitle(title);
            noticeBean.setNoticeContent(content);
            noticeBean.setNoticeImage(image);
            noticeBean.setNoticeUrl(url);
            noticeBean.setNoticeUrlType(urlType);
        }
        return noticeBean;
    }

    /**
     * Keeps one TabBean per entry of one_menu_cfg in server order; an empty array yields an empty
     * list. The image is the server's img value, unlike parseSettings, which picks local icon
     * names.
     */
    private ArrayList<TabBean> parseTabs(JSONObject data) throws JSONException {
        ArrayList<TabBean> menus = new ArrayList<>();
        JSONArray tabs = data.getJSONArray("one_menu_cfg");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject obj = tabs.getJSONObject(i);
            int id = obj.getInt("id");
            String name = obj.getString("name");
            String image = obj.getString("img");
            TabBean tabBean = new TabBean();
            tabBean.setId(id);
            tabBean.setName(name);
            tabBean.setImg(image);
            menus.add(tabBean);
        }
        return menus;
    }

    /**
     * Maps the server id to a local drawable name: ids 1 to 5 each get their own icon, and any
     * other id, such as 0 or 6, falls back to the secret order icon name. The server sends no
     * image for these entries.
     */
    private ArrayList<SettingBean> parseSettings(JSONObject data) throws JSONException {
        ArrayList<SettingBean> menus = new ArrayList<>();
        JSONArray tabs = data.getJSONArray("two_menu_cfg");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject obj = tabs.getJSONObject(i);
            int id = obj.getInt("id");
            String name = obj.getString("name");
            String image;
            switch (id) {
                case 1:
                    image = "console_game_setting_account_management_icon";
                    break;
                case 2:
                    image = "console_game_setting_appraise_icon";
                    break;
                case 3:
                    image = "console_game_setting_share_icon";
                    break;
                case 4:
                    image = "console_game_setting_real_name_verification_icon";
                    break;
                case 5:
                    image = "console_game_setting_playes_know_icon";
                    break;
                default:
                    image = "console_game_setting_secret_order_icon";
                    break;
            }
            SettingBean bean = new SettingBean();
            bean.setId(id);
            bean.setName(name);
            bean.setImg(image);
            menus.add(bean);
        }
        return menus;
    }

    /**
     * All six keys are required in package_cfg, so a configuration without the Weibo fields fails
     * init even for a game that never shares to Weibo.
     */
    private void parsePackageConfig(JSONObject data) throws JSONException {
        JSONObject packageCfg = data.getJSONObject("package_cfg");
        this.qqAppId = packageCfg.getString("QQ_APP_ID");
        this.wechatAppId = packageCfg.getString("WECHAT_APP_ID");
        this.wechatAppSecret = packageCfg.getString("WECHAT_APP_SECRET");
        this.weiboAppKey = packageCfg.getString("WEIBO_APP_KEY");
        this.weiboRedirectUrl = packageCfg.getString("WEIBO_REDIRECT_URL");
        this.weiboScope = packageCfg.getString("WEIBO_SCOPE");
    }

    /**
     * The icon is chosen from the id: 1 gives the QQ icon name, 2 the WeChat one and anything else
     * the phone one. ResourceUtil resolves that name to a drawable id, which is stored next to the
     * server's img URL.
     */
    private List<ContentValues> parseBindConfig(Context context, JSONObject data) throws JSONException {
        List<ContentValues> values = new ArrayList<>();
        JSONArray bindCfg = data.getJSONArray("bind_cfg");
        for (int i = 0; i < bindCfg.length(); i++) {
            JSONObject obj = bindCfg.getJSONObject(i);
            int id = obj.getInt("id");
            String name = obj.getString("name");
            String imgUrl = obj.getString("img");
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("name", name);
            cv.put("img", imgUrl);
            String resourceName;
            switch (id) {
                case 1:
                    resourceName = "console_game_setting_account_thirdparty_qq_icon";
                    break;
                case 2:
                    resourceName = "console_game_setting_account_thirdparty_wechat_icon";
                    break;
                default:
                    resourceName = "console_game_setting_account_thirdparty_phone_icon";
                    break;
            }
            int resId = ResourceUtil.getResId(context, "drawable", resourceName);
            cv.put("resId", resId);
            values.add(cv);
        }
        return values;
    }

    /**
     * Same row shape as parseBindConfig, with four icons in the channel order used by share: 1
     * WeChat friends, 2 moments, 3 QQ, and any other id Weibo.
     */
    private List<ContentValues> parseShareConfig(Context context, JSONObject data) throws JSONException {
        List<ContentValues> values = new ArrayList<>();
        JSONArray shareCfg = data.getJSONArray("share_cfg");
        for (int i = 0; i < shareCfg.length(); i++) {
            JSONObject obj = shareCfg.getJSONObject(i);
            int id = obj.getInt("id");
            String name = obj.getString("name");
            String imgUrl = obj.getString("img");
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("name", name);
            cv.put("img", imgUrl);
            String resourceName;
            switch (id) {
                case 1:
                    resourceName = "console_game_account_thirdparty_share_wechat";
                    break;
                case 2:
                    resourceName = "console_game_account_thirdparty_share_moments";
                    break;
                case 3:
                    resourceName = "console_game_account_thirdparty_share_qq";
                    break;
                default:
                    resourceName = "console_game_account_thirdparty_share_weibo";
                    break;
            }
            int resId = ResourceUtil.getResId(context, "drawable", resourceName);
            cv.put("resId", resId);
            values.add(cv);
        }
        return values;
    }

    /**
     * Persists the parsed state and builds the share clients; it runs from the login success path
     * after isInitialized is set. Each table is replaced only when its new list is non-empty, so
     * an empty bind_cfg or share_cfg leaves the previous rows in place.
     */
    private void saveData(Context context) {
        if (bindValues != null && bindValues.size() > 0) {
            DBManager.getInstance().deleteData("third_party_bind");
            DBManager.getInstance().insert(bindValues, "third_party_bind");
        }
        if (shareValues != null && shareValues.size() > 0) {
            DBManager.getInstance().deleteData("third_party_share");
            DBManager.getInstance().insert(shareValues, "third_party_share");
        }
        if (user != null) {
            // The saved id is what the next init sends to the login request in place of the
            // default "0". The user table is cleared first so that it holds only this user.
            SPUtils.put(context, "user_id_key", user.getUserId());
            ContentValues userValues = new ContentValues();
            userValues.put("userId", user.getUserId());
            userValues.put("bindType", user.getBindType());
            userValues.put("bindUid", user.getBindUid());
            userValues.put("bindUser", user.getBindUser());
            userValues.put("realNameStatus", user.getRealNameStatus());
            DBManager.getInstance().deleteData(UserBean.class);
            DBManager.getInstance().insert(UserBean.class, userValues);
        }
        SPUtils.put(context, "evaluate_url_key", evaluateUrl);
        SPUtils.put(context, "player_notes_url_key", playerNotesUrl);
        SPUtils.put(context, "realname_url_key", realNameUrl);
        // QQ、微信
        SessionInfo.getInstance().setQqAppId(qqAppId);
        SessionInfo.getInstance().setWechatAppId(wechatAppId);
        SessionInfo.getInstance().setWechatAppSecret(wechatAppSecret);
        // 微博
        SessionInfo.getInstance().setWeiboAppKey(weiboAppKey);
        SessionInfo.getInstance().setWeiboRedirectUrl(weiboRedirectUrl);
        SessionInfo.getInstance().setWeiboScope(weiboScope);
        // The Weibo SDK is installed with the configured key, redirect URL and scope before any
        // Weibo share creates its handler.
        WbSdk.install(context, new AuthInfo(context, weiboAppKey, weiboRedirectUrl, weiboScope));

        // QQ
        tencent = Tencent.createInstance(qqAppId, context.getApplicationContext());

        // 微信
        wxApi = WXAPIFactory.createWXAPI(context, null);
        // tencent and wxApi are created here and nowhere else, and the share helpers call them
        // directly, so sharing depends on init having reached this step. The QQ instance gets the
        // application context rather than the caller's, and the WeChat API is registered with the
        // configured app id before any sendReq.
        wxApi.registerApp(wechatAppId);
    }

    /**
     * Builds the first dialog for the host. With an ad, it returns the ad dialog, whose close
     * button dismisses it and then opens the notice dialog if one exists. Without an ad, it
     * returns the notice dialog; with neither, it returns null.
     */
    private Dialog createAdDialog(final Context context) {
        Dialog adDialog = null;
        // 存在广告信息
        if (adConfig != null) {
            // create ad dialog
            final Dialog dialog = new Dialog(this.context, ResourceUtil.getResId(this.context, "style", "ConsoleGameAdDialog"));
            dialog.setContentView(ResourceUtil.getResId(this.context, "layout", "console_game_ad_dialog"));
            dialog.setCanceledOnTouchOutside(false);
            // 关闭按钮
            ImageView close = dialog.findViewById(ResourceUtil.getResId(this.context, "id", "iv_ad_close"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (notice != null) {
                        new NoticeDialog(ConsoleGameSdkImpl.this.context, notice).show();
                    }
                }
            });
            // 广告图
            ImageView img = dialog.findViewById(ResourceUtil.getResId(this.context, "id", "iv_ad_img"));
            // The ad image is loaded into the view from the configured image URL through
            // BitmapCacheManager.
            BitmapCacheManager bitmapCacheManager = new BitmapCacheManager(this.context);
            bitmapCacheManager.loadImage(img, adConfig.getAdImg(), false);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens AdDetailsActivity with the ad URL only when that URL is
                    // non-empty; the ad dialog itself is not dismissed.
                    if (!TextUtils.isEmpty(adConfig.getAdConfigUrl())) {
                        Intent intent = new Intent(context, AdDetailsActivity.class);
                        intent.putExtra("url", adConfig.getAdConfigUrl());
                        context.startActivity(intent);
                    }
                }
            });
            adDialog = dialog;
        } else if (notice != null) { // 不存在广告信息，但是存在公告信息
            adDialog = new NoticeDialog(this.context, notice);
        }
        return adDialog;
    }

    /**
     * Needs ClickGuard to allow the call and init to have finished; the tabs, settings and
     * real-name tips parsed during init reach ConsoleGameMainActivity as intent extras.
     */
    @Override
    public void showMain(Context context) {
        if (!ClickGuard.isClickAllowed() || !isInitialized) {
            return;
        }
        // A null context is reported through the context stored by init, which is set whenever
        // isInitialized is true.
        if (context == null) {
            Toast.makeText(this.context, "无法进入SDK主界面，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, ConsoleGameMainActivity.class);
        intent.putExtra("realNameTipsBean", realNameTips);
        intent.putExtra("tabBeans", tabBeans);
        intent.putExtra("settingMenus", settingMenus);
        context.startActivity(intent);
    }

    /**
     * Opens AccountManagerActivity with no extras, behind the same two guards as showMain.
     */
    @Override
    public void showAccountManager(Context context) {
        if (!ClickGuard.isClickAllowed() || !isInitialized) {
            return;
        }
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Checks run in this order: ClickGuard, then missing arguments, then the init flag, then the
     * four required strings of the bean.
     */
    @Override
    public void pay(Activity activity, PayInfoBean payInfoBean) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (activity == null || payInfoBean == null) {
            if (activity != null) {
                Toast.makeText(activity, "无法跳转支付中心，支付参数不完整。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Missing arguments produce a toast (given an activity to show it) even before
        // initialisation, while an uninitialised SDK returns silently.
        if (!isInitialized) {
            return;
        }
        // Amount, order id, notify URL and timestamp must all be non-empty; if any one is empty, a
        // long toast naming all four appears and no activity is started.
        if (TextUtils.isEmpty(payInfoBean.getAmount())
                || TextUtils.isEmpty(payInfoBean.getRhOrderId())
                || TextUtils.isEmpty(payInfoBean.getNotifyUrl())
                || TextUtils.isEmpty(payInfoBean.getTimestamp())) {
            Toast.makeText(activity, "amount || rhOrderId || notifyUrl || timestamp 为空", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("payBean", payInfoBean);
        // The pay screen is started for result with request code 1008 on the caller's activity, so
        // its outcome arrives in that activity's onActivityResult.
        activity.startActivityForResult(intent, 1008);
    }

    /**
     * Shows a two-button tips dialog. The left button dismisses it and calls init again with the
     * same context, ids and callback, repeating both requests from the start. The right button
     * kills the app's own process.
     */
    private void showInitErrorDialog(Context context, String message) {
        TipsDialogBean dialogBean = new TipsDialogBean();
        dialogBean.setTitle("提示");
        dialogBean.setContent(message);
        dialogBean.setLeftText("重试");
        dialogBean.setRightText("退出游戏");
        Dialog dialog = new TipsDialog(context, dialogBean, new DialogCallback() {
            @Override
            public void onLeftButtonClick(Dialog dialog, String message) {
                dialog.dismiss();
                init(context, packageId, gameId, initCallback);
            }

            @Override
            public void onRightButtonClick(Dialog dialog) {
                dialog.dismiss();
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        });
        dialog.show();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Only stores the host type in preferences under net_host_type_key; it changes nothing in this
     * object and does not require init.
     */
    @Override
    public void setHost(Context context, int netHostType) {
        SPUtils.put(context, "net_host_type_key", netHostType);
    }

    /**
     * Sets LogUtils.LOG_ON to the flag and LogUtils.useEncypt to its opposite, so after any call
     * the two are inverse.
     */
    @Override
    public void setDebug(boolean debug) {
        if (debug) {
            LogUtils.LOG_ON = true;
            LogUtils.useEncypt = false;
        } else {
            LogUtils.LOG_ON = false;
            LogUtils.useEncypt = true;
        }
    }

    /**
     * wxApi and tencent stay null until saveData runs. The Weibo handler and its activity are set
     * by the first Weibo share and replaced when a share comes from a different activity.
     */
    private IWXAPI wxApi;
    private Tencent tencent;
    private WbShareHandler weiboShareHandler;
    private Activity weiboShareActivity;

    /**
     * Dispatches on channel, then on type; an unknown channel or type falls through both switches
     * and does nothing, without a toast. The WeChat and Weibo paths take the bean's bitmap, while
     * QQ takes getLocalImgUrl instead.
     */
    @Override
    public void share(Activity activity, ShareInfoBean shareInfoBean) {
        if (!ClickGuard.isClickAllowed() || !isInitialized) {
            return;
        }
        // 参数检测
        if (activity == null || shareInfoBean == null) {
            // The toast uses the stored context because activity may be null here.
            Toast.makeText(this.context, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        // 渠道：1 微信好友，2 朋友圈，3 QQ，4 微博；类型：1 文本，2 图片，3 网页
        switch (shareInfoBean.getShareChannel()) {
            case 1:
                // Before either WeChat channel shares, the wechat_channel_sdk_share preference is
                // set to false; QQ and Weibo shares leave it untouched.
                SPUtils.put(activity, "wechat_channel_sdk_share", false);
                switch (shareInfoBean.getShareType()) {
                    case 1:
                        shareToWeChatText(activity, SendMessageToWX.Req.WXSceneSession, shareInfoBean.getContent());
                        break;
                    case 2:
                        shareToWeChatImage(activity, SendMessageToWX.Req.WXSceneSession, shareInfoBean.getBitmap());
                        break;
                    case 3:
                        shareToWeChatWebpage(activity, SendMessageToWX.Req.WXSceneSession, shareInfoBean.getTitle(), shareInfoBean.getContent(), shareInfoBean.getUrl(), shareInfoBean.getBitmap());
                        break;
                }
                break;
            case 2:
                SPUtils.put(activity, "wechat_channel_sdk_share", false);
                switch (shareInfoBean.getShareType()) {
                    case 1:
                        shareToWeChatText(activity, SendMessageToWX.Req.WXSceneTimeline, shareInfoBean.getContent());
                        break;
                    case 2:
                        shareToWeChatImage(activity, SendMessageToWX.Req.WXSceneTimeline, shareInfoBean.getBitmap());
                        break;
                    case 3:
                        shareToWeChatWebpage(activity, SendMessageToWX.Req.WXSceneTimeline, shareInfoBean.getTitle(), shareInfoBean.getContent(), shareInfoBean.getUrl(), shareInfoBean.getBitmap());
                        break;
                }
                break;
            case 4:
                // The Weibo helpers check only their arguments; unlike the QQ and WeChat helpers,
                // they do not test for an installed client.
                switch (shareInfoBean.getShareType()) {
                    case 1:
                        shareToWeiboText(activity, shareInfoBean.getContent());
                        break;
                    case 2:
                        shareToWeiboImage(activity, shareInfoBean.getBitmap());
                        break;
                    case 3:
                        shareToWeiboWebpage(activity, shareInfoBean.getTitle(), shareInfoBean.getContent(), shareInfoBean.getBitmap(), shareInfoBean.getUrl());
                        break;
                }
                break;
            case 3:
                switch (shareInfoBean.getShareType()) {
                    case 1:
                        // Plain text on the QQ channel only shows a toast; no request is sent.
                        Toast.makeText(activity, "QQ暂不支持纯文本分享", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        shareToQqImage(activity, shareInfoBean.getLocalImgUrl());
                        break;
                    case 3:
                        shareToQqWebpage(activity, shareInfoBean.getTitle(), shareInfoBean.getContent(), shareInfoBean.getUrl(), shareInfoBean.getLocalImgUrl());
                        break;
                }
                break;
        }
    }

    @Override
    public void roleLogin(Context context, RoleBean bean) {
        if (context == null || bean == null) {
            if (context != null) {
                Toast.makeText(context, "上传角色信息失败，缺少参数", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        SPUtils.putBean(context, "role_bean_key", bean);
    }

    @Override
    public void registerObserver(ConsoleGameObserver observer) {
        // Attaches to the subject returned by ConsoleGameSubject.newInstance(), the same call the
        // share success handlers use to notify observers.
        ConsoleGameSubject.newInstance().attach(observer);
    }

    /**
     * The host forwards new intents here, so a Weibo share result delivered that way reaches the
     * handler.
     */
    @Override
    public void handleNewIntent(Intent intent) {
        handleWeiboResult(intent);
    }

    /**
     * The host must forward its onActivityResult here. Request code 10103 goes to the Tencent
     * result parser with a listener, and every result, whatever its code, is also offered to the
     * Weibo handler.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 分享结果的请求码
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // The role saved by roleLogin is added under "role" with six fields. With no
                    // saved role, the payload is the empty object "{}"; a JSONException drops only
                    // the role and is logged.
                    RoleBean bean = (RoleBean) SPUtils.getBean(context, "role_bean_key");
                    JSONObject shareData = new JSONObject();
                    if (bean != null) {
                        try {
                            JSONObject role = new JSONObject();
                            role.put("serverId", bean.getServerId());
                            role.put("serverName", bean.getServerName());
                            role.put("roleId", bean.getRoleId());
                            role.put("roleName", bean.getRoleName());
                            role.put("roleLevel", bean.getRoleLevel());
                            role.put("balance", bean.getBalance());
                            shareData.put("role", role);
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                    }
                    Toast.makeText(context, "QQ分享成功", Toast.LENGTH_SHORT).show();
                    ConsoleGameSubject.newInstance().shareSuccess(shareData.toString());
                }

                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(context, "QQ分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(context, "取消QQ分享", Toast.LENGTH_SHORT).show();
                }
            });
        }
        handleWeiboResult(data);
    }

    /**
     * Does nothing until a Weibo share has created weiboShareHandler. Success builds the same role
     * payload as the QQ listeners and notifies observers, while cancel and failure only show a
     * toast.
     */
    private void handleWeiboResult(Intent intent) {
        if (weiboShareHandler != null) {
            weiboShareHandler.doResultIntent(intent, new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                    RoleBean bean = (RoleBean) SPUtils.getBean(context, "role_bean_key");
                    JSONObject shareData = new JSONObject();
                    if (bean != null) {
                        try {
                            JSONObject role = new JSONObject();
                            role.put("serverId", bean.getServerId());
                            role.put("serverName", bean.getServerName());
                            role.put("roleId", bean.getRoleId());
                            role.put("roleName", bean.getRoleName());
                            role.put("roleLevel", bean.getRoleLevel());
                            role.put("balance", bean.getBalance());
                            shareData.put("role", role);
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                    }
                    Toast.makeText(context, "微博分享成功", Toast.LENGTH_SHORT).show();
                    ConsoleGameSubject.newInstance().shareSuccess(shareData.toString());
                }

                @Override
                public void onWbShareCancel() {
                    Toast.makeText(context, "取消微博分享", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onWbShareFail() {
                    Toast.makeText(context, "微博分享失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks that QQ is installed, then that all four strings are non-empty, then sends a bundle
     * with title, targetUrl, summary and imageLocalUrl; the thumbnail is given as a local path,
     * not a bitmap.
     */
    private void shareToQqWebpage(final Activity activity, String title, String description, String url, String thumbpicUrl) {
        boolean isQQInstalled = tencent.isQQInstalled(activity);
        if (!isQQInstalled) {
            Toast.makeText(activity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url) || TextUtils.isEmpty(thumbpicUrl)) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("targetUrl", url);
        bundle.putString("summary", description);
        bundle.putString("imageLocalUrl", thumbpicUrl);
        // On completion, observers receive the role payload built as in handleActivityResult;
        // errors and cancels only show a toast and notify no observer.
        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                RoleBean bean = (RoleBean) SPUtils.getBean(context, "role_bean_key");
                JSONObject shareData = new JSONObject();
                if (bean != null) {
                    try {
                        JSONObject role = new JSONObject();
                        role.put("serverId", bean.getServerId());
                        role.put("serverName", bean.getServerName());
                        role.put("roleId", bean.getRoleId());
                        role.put("roleName", bean.getRoleName());
                        role.put("roleLevel", bean.getRoleLevel());
                        role.put("balance", bean.getBalance());
                        shareData.put("role", role);
                    } catch (JSONException e) {
                        LogUtils.e(e);
                    }
                }
                Toast.makeText(activity, "QQ分享成功", Toast.LENGTH_SHORT).show();
                ConsoleGameSubject.newInstance().shareSuccess(shareData.toString());
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(activity, "QQ分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "取消QQ分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An image share to QQ takes only a local file path under imageLocalUrl, with no title or
     * target URL.
     */
    private void shareToQqImage(final Activity activity, String imgLocalUrl) {
        boolean isQQInstalled = tencent.isQQInstalled(activity);
        if (!isQQInstalled) {
            Toast.makeText(activity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity == null || TextUtils.isEmpty(imgLocalUrl)) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", imgLocalUrl);
        // 纯图片分享
        bundle.putInt("req_type", 5);
        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                RoleBean bean = (RoleBean) SPUtils.getBean(context, "role_bean_key");
                JSONObject shareData = new JSONObject();
                if (bean != null) {
                    try {
                        JSONObject role = new JSONObject();
                        role.put("serverId", bean.getServerId());
                        role.put("serverName", bean.getServerName());
                        role.put("roleId", bean.getRoleId());
                        role.put("roleName", bean.getRoleName());
                        role.put("roleLevel", bean.getRoleLevel());
                        role.put("balance", bean.getBalance());
                        shareData.put("role", role);
                    } catch (JSONException e) {
                        LogUtils.e(e);
                    }
                }
                Toast.makeText(activity, "QQ分享成功", Toast.LENGTH_SHORT).show();
                ConsoleGameSubject.newInstance().shareSuccess(shareData.toString());
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(activity, "QQ分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "取消QQ分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs a title, description, URL and bitmap. BitmapUtils.imageCompressL turns the bitmap into
     * a thumbnail that is attached to the webpage object and recycled once set.
     */
    private void shareToWeiboWebpage(final Activity activity, String title, String description, Bitmap originBitmap, String url) {
        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url) || originBitmap == null) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        // The handler is created lazily on a Weibo share and made again when the share comes from
        // another activity, so later shares and results go through the current one.
        if (weiboShareHandler == null || weiboShareActivity != activity) {
            // 创建微博分享接口实例
            weiboShareHandler = new WbShareHandler(activity);
            weiboShareActivity = activity;
            weiboShareHandler.registerApp();
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        //创建多媒体（网页）消息对象
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage message gets a fresh identifier from Utility.generateGUID.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置压缩后的缩略图
        Bitmap thumb = BitmapUtils.imageCompressL(originBitmap, 32.0);
        mediaObject.setThumbImage(thumb);
        thumb.recycle();
        mediaObject.actionUrl = url;

        weiboMessage.mediaObject = mediaObject;
        weiboShareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * The caller's bitmap is attached as it is, without the compression applied to the webpage
     * thumbnail.
     */
    private void shareToWeiboImage(Activity activity, Bitmap originBitmap) {
        if (activity == null || originBitmap == null) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (weiboShareHandler == null || weiboShareActivity != activity) {
            // 创建微博分享接口实例
            weiboShareHandler = new WbShareHandler(activity);
            weiboShareActivity = activity;
            weiboShareHandler.registerApp();
        }
        // 创建微博消息引擎实例
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 创建多媒体（图片）消息对象
        ImageObject imageObject = new ImageObject();
        // 设置分享的图片
        imageObject.setImageObject(originBitmap);
        // 设置分享的图片的信息
        weiboMessage.imageObject = imageObject;

        // 发送请求消息到微博，唤起微博分享界面
        weiboShareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Text-only Weibo share; empty content stops with a toast before any handler is created.
     */
    private void shareToWeiboText(Activity activity, String content) {
        if (activity == null || TextUtils.isEmpty(content)) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (weiboShareHandler == null || weiboShareActivity != activity) {
            // 创建微博分享接口实例
            weiboShareHandler = new WbShareHandler(activity);
            weiboShareActivity = activity;
            weiboShareHandler.registerApp();
        }
        // 创建微博消息引擎实例
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 创建多媒体(文本)消息对象
        TextObject textObject = new TextObject();
        textObject.text = content;
        // 设置分享的文本信息
        weiboMessage.textObject = textObject;

        // 发送请求消息到微博，唤起微博分享界面
        weiboShareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Checks that WeChat is installed, then the arguments. A scene above timeline or below session
     * is replaced by the session scene, so an out-of-range value becomes a friend share.
     */
    private void shareToWeChatWebpage(Activity activity, int scene, String title, String description, String webpageUrl, Bitmap originBitmap) {
        boolean isWeChatInstalled = wxApi.isWXAppInstalled();
        if (!isWeChatInstalled) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(webpageUrl) || originBitmap == null) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (scene > SendMessageToWX.Req.WXSceneTimeline || scene < SendMessageToWX.Req.WXSceneSession) {
            scene = SendMessageToWX.Req.WXSceneSession;
        }
        // The chosen scene is recorded in preferences under wxentryactivity_result_type, 4 for
        // timeline and 3 for session, before the request is sent.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            // 分享朋友圈
            SPUtils.put(activity, "wxentryactivity_result_type", 4);
        } else {
            // 分享好友
            SPUtils.put(activity, "wxentryactivity_result_type", 3);
        }
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        // The thumbnail is compressed, turned into bytes for thumbData and then recycled; the
        // caller's original bitmap is not recycled in this helper.
        Bitmap thumb = BitmapUtils.imageCompressL(originBitmap, 32.0);
        msg.thumbData = BitmapUtils.bitmap2Bytes(thumb);
        thumb.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id joins a type prefix with the current time in milliseconds; for
        // example, "webpage" and 1000 give "webpage1000".
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * The full bitmap becomes the WXImageObject, and a 150 by 150 filtered scale of it becomes the
     * thumbnail bytes.
     */
    private void shareToWeChatImage(Activity activity, int scene, Bitmap originBitmap) {
        boolean isWeChatInstalled = wxApi.isWXAppInstalled();
        if (!isWeChatInstalled) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity == null || originBitmap == null) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (scene > SendMessageToWX.Req.WXSceneTimeline || scene < SendMessageToWX.Req.WXSceneSession) {
            scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            // 分享朋友圈
            SPUtils.put(activity, "wxentryactivity_result_type", 4);
        } else {
            // 分享好友
            SPUtils.put(activity, "wxentryactivity_result_type", 3);
        }
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imageObject = new WXImageObject(originBitmap);
        msg.mediaObject = imageObject;
        Bitmap thumb = Bitmap.createScaledBitmap(originBitmap, 150, 150, true);
        msg.thumbData = BitmapUtils.bitmap2Bytes(thumb);
        // The caller's bitmap is recycled here, after the image object and the thumbnail have been
        // made from it, so the caller must not draw it again after this share.
        originBitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * A text share puts the same string in both the text object and the message description, and
     * sends no thumbnail.
     */
    private void shareToWeChatText(Activity activity, int scene, String text) {
        boolean isWeChatInstalled = wxApi.isWXAppInstalled();
        if (!isWeChatInstalled) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity == null || TextUtils.isEmpty(text)) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (scene > SendMessageToWX.Req.WXSceneTimeline || scene < SendMessageToWX.Req.WXSceneSession) {
            scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            // 分享朋友圈
            SPUtils.put(activity, "wxentryactivity_result_type", 4);
        } else {
            // 分享好友
            SPUtils.put(activity, "wxentryactivity_result_type", 3);
        }
        WXMediaMessage msg = new WXMediaMessage();
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        msg.mediaObject = textObject;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

}
