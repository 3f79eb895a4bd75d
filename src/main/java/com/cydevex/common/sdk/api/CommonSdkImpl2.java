/*
 * Wraps a console game SDK and the TGSDK ad library behind the SdkApi interface, adding
 * server-side account, payment, role, share and ad-event reporting. setContext must run first to
 * read five numeric ids. initSdk then fetches the server config: notice, ad scenes, pay retry
 * rule, online flag and update info. It starts ConsoleGameSDKManager, whose initFinish leads to
 * loginUser, which stores the common uuid, registers the console observer, starts TGSDK and sets
 * initialized. Payments are created by the server, shown by the console SDK, and for single-player
 * games polled on a schedule after onActivityResult. Ads play through TGSDK, whose listeners
 * report each event to the server, or through an AdWebView overlay.
 */
package com.cydevex.common.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.device.DeviceInfoUtils;

import com.cydevex.common.sdk.callback.ResultCallback;
import com.cydevex.common.sdk.request.AdWatchRequest;
import com.cydevex.common.sdk.request.AdShowRequest;
import com.cydevex.common.sdk.request.AdGetRequest;
import com.cydevex.common.sdk.request.AdSuccessRequest;
import com.cydevex.common.sdk.request.AdClickRequest;
import com.cydevex.common.sdk.request.AdCloseRequest;
import com.cydevex.common.sdk.request.AdRewardRequest;
import com.cydevex.common.sdk.request.InitRequest;
import com.cydevex.common.sdk.request.LoginRequest;
import com.cydevex.common.sdk.request.PayOrderRequest;
import com.cydevex.common.sdk.request.PayCheckRequest;
import com.cydevex.common.sdk.request.RoleAddRequest;
import com.cydevex.common.sdk.request.RoleLoginRequest;
import com.cydevex.common.sdk.request.RoleUpgradeRequest;
import com.cydevex.common.sdk.request.SecretCodeRequest;
import com.cydevex.common.sdk.request.SecretNotifyRequest;
import com.cydevex.common.sdk.request.GiftCodeRequest;
import com.cydevex.common.sdk.core.CommonSDKApiCallBack;
import com.cydevex.common.sdk.entity.CommonNoticeBean;
import com.cydevex.common.sdk.entity.CommonPayInfoBean;
import com.cydevex.common.sdk.entity.CommonPayValidateBean;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.CommonShareInfoBean;
import com.cydevex.common.sdk.entity.CommonUpdateBean;
import com.cydevex.common.sdk.entity.SceneBean;
import com.cydevex.common.sdk.ui.AdWebView;
import com.cydevex.common.sdk.ui.LoadingDialog;
import com.cydevex.common.sdk.ui.NetTipsDialog;
import com.cydevex.common.sdk.ui.NoticeDialog;
import com.cydevex.common.sdk.ui.PayValidateDialog;
import com.cydevex.common.sdk.ui.SupplyOrderDialog;
import com.cydevex.common.sdk.ui.TipsDialog;
import com.cydevex.common.sdk.ui.TipsDialog2;
import com.cydevex.common.sdk.ui.UpdateDialog;
import com.cydevex.common.sdk.util.ClickGuard;
import com.cydevex.common.sdk.util.ConfigReader;
import com.cydevex.sdk.core.ConsoleGameSDKApiCallBack;
import com.cydevex.sdk.core.ConsoleGameSDKManager;
import com.cydevex.sdk.entity.PayInfoBean;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.ShareInfoBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.soulgame.sgsdk.tgsdklib.ad.TGBannerType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single activity and callback, taken from the latest initSdk call, plus state filled in
 * from the init and login replies. Later calls read that state, so most public methods do nothing
 * useful until initialization has finished and initialized is true.
 */
public class CommonSdkImpl2 implements SdkApi {

    /**
     * Set by initSdk and used by the dialogs, loginUser, the observer callbacks and getUserId.
     * Public methods that take their own Activity use that parameter instead.
     */
    private Activity activity;
    /**
     * Receives every result this class hands back to the game: initFinish, payComplete,
     * changeAccount, changeServer, startGame, shareSuccess, exchangeGift and adAwardSuccess. It is
     * also passed to each AdWebView.
     */
    private CommonSDKApiCallBack apiCallBack;
    /**
     * The five ids below are read in setContext. initSdk refuses to start unless every one of them
     * is positive. packageId and gameId are also passed to the console SDK's init.
     */
    private int packageId;
    private int gameId;
    private int commonPackageId;
    private int commonGameId;
    private int channelId;
    /**
     * Created lazily by showLoading and set back to null by hideLoading, so at most one loading
     * dialog is tracked at a time.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from is_online in the init reply. Only the value 0 enables supplyOrder, deliverNotice
     * and the payment polling in onActivityResult.
     */
    private int isOnline;
    /**
     * Null when update_cfg is an empty object, which makes showUpdateDialog skip straight to the
     * notice.
     */
    private CommonUpdateBean updateBean;
    /**
     * Built on the first showUpdateDialog call and reused on later calls.
     */
    private UpdateDialog updateDialog;
    /**
     * Null when init_notice_cfg is empty, in which case showNotice goes straight to initDialog.
     */
    private CommonNoticeBean noticeBean;
    /**
     * A positive value makes initSdk parse ad_cfg and scene_cfg. Any other value leaves sceneMap
     * as it was.
     */
    private int adStatus;
    /**
     * Sent with every ad report. In showAd, a value of 1 selects TGSDK playback, and any other
     * value selects the overlay, with expand passed as the overlay index.
     */
    private int expand;
    /**
     * Set only when ad_cfg has app_id. While it is empty, initAdSdk skips TGSDK, adInitialized
     * stays false, and showAd, showScene and closeAd all refuse to act.
     */
    private String adAppId;

    /**
     * Set to true only in loginUser's success path, after the observer and TGSDK are started.
     * Every init or login failure sets it back to false.
     */
    private boolean initialized;
    /**
     * Channel user id, taken from the console SDK's init message and replaced by changeAccount. It
     * is sent with every server request.
     */
    private String userId;
    /**
     * Common account id. It is read from SharedPreferences with "0" as the default, then replaced
     * by the uuid from each successful login reply.
     */
    private String commonUserId;
    /**
     * Dialog handed over by the console SDK's initFinish. It is shown last, after the update and
     * notice dialogs.
     */
    private Dialog initDialog;
    /**
     * Maps cp_scene_id to its SceneBean. Callers pass the cp_scene_id as sceneKey. The map stays
     * null when ad_status was never positive.
     */
    private Map<String, SceneBean> sceneMap;
    /**
     * Holds the most recently created overlay. Lifecycle callbacks and closeAd act only on this
     * one.
     */
    private AdWebView adOverlay;
    /**
     * The role from the latest reportRole call. It stays null until then, and is attached to every
     * ad report.
     */
    private CommonRoleBean roleBean;

    private List<Integer> payCallbackTimes;          //补单规则
    private CommonPayValidateBean payValidateBean;   //补单信息
    /**
     * Equal to the number of entries in times. For example, [5,10,30] gives 3 checks.
     */
    private int payTimesCount;                       //最大重试次数
    /**
     * Advanced before each check. After a success or the final failure it is reset to 1.
     */
    private int retryIndex = 1;                      //重试次数
    private int delayMillis;                         //补单延时毫秒数
    private Handler retryHandler;                    //补单线程处理器
    private Runnable retryRunnable;                  //补单推送线程

    /**
     * Written asynchronously by the TGSDK initialize callbacks. Ad methods check it before doing
     * anything.
     */
    private boolean adInitialized;                   //广告初始化结果
    /**
     * Set to true by onBannerLoaded and to false by onBannerFailed. closeAd reads it to decide
     * whether to ask TGSDK to close a banner.
     */
    private boolean bannerLoaded;

    /**
     * 初始化上下文环境
     *
     * @param context
     */
    @Override
    public void setContext(Context context) {

        // Each id comes from ConfigReader by its config key. initSdk later rejects any id that is
        // zero or negative.
        packageId = ConfigReader.getInt(context, "CONSOLE_GAME_PACKAGE_ID");
        gameId = ConfigReader.getInt(context, "CONSOLE_GAME_GAME_ID");
        commonPackageId = ConfigReader.getInt(context, "CONSOLE_GAME_COMMON_PACKAGE_ID");
        commonGameId = ConfigReader.getInt(context, "CONSOLE_GAME_COMMON_GAME_ID");
        channelId = ConfigReader.getInt(context, "CONSOLE_GAME_CHANNEL_ID");

        // Crash reporting is started with the application context, not the context that was passed
        // in.
        CrashReport.initCrashReport(context.getApplicationContext());

    }

    /**
     * 初始化SDK
     *
     * @param apiCallBack
     */
    @Override
    public void initSdk(Activity activity, CommonSDKApiCallBack apiCallBack) {
        // The fields are assigned before validation, so showAlert's retry button can call initSdk
        // again with the same activity and callback.
        this.activity = activity;
        this.apiCallBack = apiCallBack;

        if (this.activity == null || this.apiCallBack == null) {
            Toast.makeText(this.activity, "初始化失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }

        // If setContext was never called, these int fields are still 0, and initialization stops
        // here.
        if (packageId <= 0 || gameId <= 0 || commonPackageId <= 0 || commonGameId <= 0 || channelId <= 0) {
            Toast.makeText(this.activity, "初始化失败,清单文件缺少参数。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up until showUpdateDialog hides it after a successful login.
        showLoading(this.activity, "正在初始化...");

        // The encrypted init request returns the config as a JSON string in message. onSuccess
        // parses that config, and onFailure reports the error to the caller.
        new InitRequest().requestEncrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {

                    // Any required key missing from this reply throws JSONException. The catch
                    // below then marks init failed and offers a retry.
                    JSONObject contentJson = new JSONObject(message);
                    //初始化公告通知
                    noticeBean = parseNoticeBean(contentJson);

                    //广告相关属性
                    adStatus = contentJson.getInt("ad_status");
                    // The ad_cfg block, scene_cfg list and app_id are needed only when ad_status
                    // is positive. If app_id is absent, adAppId keeps its previous value, which is
                    // null on the first init.
                    expand = contentJson.getInt("expand");
                    if (adStatus > 0) {
                        JSONObject adCfg = contentJson.getJSONObject("ad_cfg");
                        if (adCfg.has("app_id")) {
                            adAppId = adCfg.getString("app_id");
                        }
                        JSONArray sceneCfg = contentJson.getJSONArray("scene_cfg");
                        // A fresh map is built on each init, so a retried init does not keep
                        // scenes from an earlier reply.
                        sceneMap = new HashMap<>();
                        for (int i = 0; i < sceneCfg.length(); i++) {
                            JSONObject sub = sceneCfg.getJSONObject(i);
                            String cp_scene_id = sub.getString("cp_scene_id");
                            String scene_id = sub.getString("scene_id");
                            String ad_type = sub.getString("ad_type");
                            String ad_url = sub.getString("ad_url");
                            String ad_click_url = sub.getString("ad_click_url");
                            SceneBean sceneBean = new SceneBean();
                            sceneBean.setSceneId(scene_id);
                            sceneBean.setType(ad_type);
                            sceneBean.setCpSceneId(cp_scene_id);
                            sceneBean.setAdUrl(ad_url);
                            sceneBean.setAdClickUrl(ad_click_url);
                            // Entries are keyed by cp_scene_id. If the reply repeats a
                            // cp_scene_id, the later entry replaces the earlier one.
                            sceneMap.put(cp_scene_id, sceneBean);
                        }
                    }

                    //补单规则
                    JSONObject payCallbackRule = contentJson.getJSONObject("pay_callback_rule");
                    // pay_callback_rule.times is required even when no payment is made. Each entry
                    // is a delay in seconds, used by the polling in onActivityResult.
                    JSONArray array = payCallbackRule.getJSONArray("times");
                    payCallbackTimes = new ArrayList<>();
                    payTimesCount = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        Integer value = array.getInt(i);
                        payCallbackTimes.add(value);
                    }

                    // Read after the retry rule. If this key is missing, the whole init fails even
                    // though the ad and pay settings have already been stored.
                    isOnline = contentJson.getInt("is_online");

                    //初始化更新弹窗
                    updateBean = parseUpdateBean(contentJson);
                    // The console SDK starts only after the whole config has been parsed. Its
                    // initFinish passes back a dialog and a JSON message, and loginUser reads
                    // user_id and the bind fields from that message.
                    ConsoleGameSDKManager.newInstance().init(CommonSdkImpl2.this.activity, packageId, gameId, new ConsoleGameSDKApiCallBack() {
                        @Override
                        public void initFinish(Dialog currentDialog, String message) {
                            try {
                                // Stored here and shown later by showNotice, at the end of the
                                // update and notice chain.
                                initDialog = currentDialog;
                                loginUser(message);
                            } catch (Exception e) {
                                // A JSONException thrown from loginUser is only logged here.
                                // initialized stays false, and no alert or initFinish callback
                                // follows.
                                LogUtils.e(e);
                            }

                        }
                    });

                } catch (Exception e) {
                    // Reached when any required init field is missing or has the wrong type.
                    LogUtils.e(e);
                    initialized = false;
                    showAlert("提示", "服务器数据异常，请联系技术人员!");
                }

            }

            @Override
            public void onFailure(String code, String message) {
                // A request failure is reported to the caller as {code, message}, and then the
                // retry alert is shown.
                LogUtils.e("code = " + code + ",message = " + message);
                initialized = false;
                try {
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("code", code);
                    resultObj.put("message", message);
                    CommonSdkImpl2.this.apiCallBack.initFinish(resultObj.toString());
                    showAlert("提示", message);
                } catch (Exception e) {
                    LogUtils.e(e);
                }

            }
        });

    }

    /**
     * Shows a TipsDialog whose try button dismisses it and reruns initSdk with the stored activity
     * and callback. Each new failure opens a new dialog.
     */
    private void showAlert(String title, String tips) {
        final TipsDialog tipsDialog = new TipsDialog(activity, title, tips);
        tipsDialog.setTryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                initSdk(activity, apiCallBack);//再次尝试初始化
            }
        });
        tipsDialog.show();
    }

    /**
     * Parses the console SDK's init message. user_id, bind_type, bind_uid and bind_user are all
     * required, and a missing one throws to initFinish's catch. The login reply is then merged
     * with the bind values and returned through initFinish.
     */
    private void loginUser(String message) throws JSONException {
        JSONObject contentJson = new JSONObject(message);
        userId = contentJson.getString("user_id");

        String bind_type = contentJson.getString("bind_type");
        String bind_uid = contentJson.getString("bind_uid");
        String bind_user = contentJson.getString("bind_user");

        //获取本地用户通用账号标识
        commonUserId = (String) SPUtils.get(activity, "common_user_id_key", "0");
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUserId(userId);
        loginRequest.setUuid(commonUserId);
        // Each login success or failure ends in exactly one initFinish call to the caller.
        loginRequest.requestEncrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    JSONObject contentJson = new JSONObject(message);
                    // The bind values from the console SDK are added to the server's login data,
                    // so the caller receives both in one object.
                    contentJson.put("bind_type", bind_type);
                    contentJson.put("bind_uid", bind_uid);
                    contentJson.put("bind_user", bind_user);

                    //取出通用账号标识，并保存本地
                    String uuid = contentJson.getString("uuid");
                    // The uuid is kept in memory for later requests and stored for the next launch
                    // and for getUserId.
                    commonUserId = uuid;
                    // The same value feeds later requests from memory and getUserId from storage.
                    SPUtils.put(activity, "common_user_id_key", uuid);

                    // The result has the shape {code, message, data}, where data is the merged
                    // login object.
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("code", code);
                    resultObj.put("message", "初始化成功");
                    resultObj.put("data", contentJson);

                    // The observer and the ad SDK start before initialized becomes true. TGSDK
                    // finishes its own initialization asynchronously.
                    registerObserver();
                    initAdSdk();

                    // Set before initFinish, so a caller that calls pay or reportRole from inside
                    // initFinish passes the initialized check.
                    initialized = true;

                    apiCallBack.initFinish(resultObj.toString());

                    // Hides the loading dialog, then chains the update dialog, the notice, and
                    // finally the console SDK's initDialog.
                    showUpdateDialog();

                } catch (Exception e) {
                    // Reached when the login reply has no uuid or cannot be parsed.
                    LogUtils.e(e);
                    initialized = false;
                    showAlert("提示", "服务器数据异常，请联系技术人员!");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // As with the init failure, the caller receives {code, message} and a retry alert
                // is shown, and the retry restarts from the init request.
                LogUtils.e("code = " + code + ",message = " + message);
                initialized = false;
                try {
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("code", code);
                    resultObj.put("message", message);
                    apiCallBack.initFinish(resultObj.toString());
                    showAlert("提示", message);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });

    }

    /**
     * TGSDK starts only when the server supplied app_id. adInitialized is set later by the
     * callback, so ad calls made before onSuccess are refused.
     */
    private void initAdSdk() {
        if (!TextUtils.isEmpty(adAppId)) {
            //工具初始化
            TGSDK.initialize(activity, adAppId, new TGSDKServiceResultCallBack() {
                @Override
                public void onSuccess(Object result, Map<String, String> map) {
                    adInitialized = true;
                }

                @Override
                public void onFailure(Object result, String error) {
                    adInitialized = false;
                }
            });
            //预加载广告
            TGSDK.preloadAd(activity);
        }
    }

    /**
     * 显示主界面
     *
     * @param activity
     */
    @Override
    public void showMain(Activity activity) {
        // A rapid repeated call reported by ClickGuard returns silently. pay, supplyOrder,
        // deliverNotice, reportRole and share use the same guard.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        if (initialized) {
            if (activity == null) {
                Toast.makeText(activity, "操作失败，，缺少参数", Toast.LENGTH_SHORT).show();
            } else {
                // Only reached when initialization succeeded and an activity was given.
                ConsoleGameSDKManager.newInstance().showMain(activity);
            }
        } else {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 显示账号管理
     */
    @Override
    public void showAccountManager(Activity activity) {
        // Forwards directly to the console SDK, with no initialized, null or repeated-click
        // checks.
        ConsoleGameSDKManager.newInstance().showAccountManager(activity);
    }

    /**
     * 支付方法
     *
     * @param activity
     */
    @Override
    public void pay(final Activity activity, CommonPayInfoBean payInfo) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        // Checks run in this order: repeated click, initialization, then the arguments.
        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null || payInfo == null) {
            Toast.makeText(activity, "操作失败，缺少参数。", Toast.LENGTH_SHORT).show();
            return;
        }

        // A non-null handler and runnable mean a payment poll started in onActivityResult is
        // still in progress or never reached success. New orders are blocked until then.
        if (retryRunnable != null && retryHandler != null) {
            TipsDialog2 tipsDialog = new TipsDialog2(activity, "提示", "系统检测到有订单未处理完成，需要重启游戏才能终止。");
            tipsDialog.show();
            return;
        }

        // The server creates the order. Its reply fills payValidateBean, which onActivityResult
        // later uses for polling, and the PayInfoBean handed to the console SDK's pay screen.
        // Every listed field must be present, or getString throws and no payment starts.
        final PayOrderRequest payOrderRequest = new PayOrderRequest();
        // The server creates the order for this user and common account from the game's
        // CommonPayInfoBean.
        payOrderRequest.setUserId(userId);
        payOrderRequest.setUuid(commonUserId);
        payOrderRequest.setPayInfo(payInfo);
        payOrderRequest.requestEncrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    JSONObject contentObject = new JSONObject(message);
                    // order_id becomes both the orderId checked by polling and the RhOrderId shown
                    // on the console SDK's pay screen.
                    String rh_order_id = contentObject.getString("order_id");
                    String user_id = contentObject.getString("user_id");
                    String uuid = contentObject.getString("uuid");
                    String cp_product_id = contentObject.getString("cp_product_id");
                    String product_name = contentObject.getString("product_name");
                    String amount = contentObject.getString("amount");
                    String amount_type = contentObject.getString("amount_type");
                    String callback_info = contentObject.getString("callback_info");
                    String role_id = contentObject.getString("role_id");
                    String role_name = contentObject.getString("role_name");
                    String server_id = contentObject.getString("server_id");
                    String server_name = contentObject.getString("server_name");
                    String sdk_notify_url = contentObject.getString("sdk_notify_url");

                    // Replaced on every successful order, so onActivityResult always polls the
                    // most recently created order.
                    payValidateBean = new CommonPayValidateBean();
                    payValidateBean.setOrderId(rh_order_id);
                    payValidateBean.setChannelUserId(user_id);
                    payValidateBean.setCommonUserId(uuid);
                    payValidateBean.setCpProductId(cp_product_id);
                    payValidateBean.setAmount(amount);
                    payValidateBean.setAmountType(amount_type);
                    payValidateBean.setCallbackInfo(callback_info);
                    payValidateBean.setRoleId(role_id);
                    payValidateBean.setRoleName(role_name);
                    payValidateBean.setServerId(server_id);
                    payValidateBean.setServerName(server_name);
                    payValidateBean.setNotifyUrl(sdk_notify_url);

                    // product_name goes only to the pay screen, while user_id and uuid go only to
                    // the validation bean.
                    PayInfoBean payInfoBean = new PayInfoBean();
                    payInfoBean.setRhOrderId(rh_order_id);
                    payInfoBean.setAmount(amount);
                    payInfoBean.setAmountType(amount_type);
                    payInfoBean.setProductId(cp_product_id);
                    payInfoBean.setProductName(product_name);
                    payInfoBean.setRoleId(role_id);
                    payInfoBean.setRoleName(role_name);
                    payInfoBean.setServerId(server_id);
                    payInfoBean.setServerName(server_name);
                    payInfoBean.setNotifyUrl(sdk_notify_url);
                    // The timestamp is the device's current time in milliseconds, not a value from
                    // the server.
                    payInfoBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
                    // The console SDK takes over from here. Its result comes back through
                    // onActivityResult, where polling may begin.
                    ConsoleGameSDKManager.newInstance().pay(activity, payInfoBean);
                } catch (Exception e) {
                    LogUtils.e(e);
                    // Shown when the server reply lacks any of the fields listed above.
                    Toast.makeText(activity, "服务器返回数据异常，无法获取订单号!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("code = " + code + ",message = " + message);
                // The server's failure message is shown to the player as it is.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void supplyOrder(final Activity activity) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Like deliverNotice, this method is rejected unless the init reply set is_online to 0.
        if (isOnline != 0) {
            Toast.makeText(activity, "该方法仅限单机游戏使用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null) {
            Toast.makeText(activity, "补单失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog collects a secret code. Each confirm sends one SecretCodeRequest, and a
        // success passes the reply to payComplete.
        SupplyOrderDialog supplyOrderDialog = new SupplyOrderDialog(activity);
        supplyOrderDialog.setOnInputConfirmListener(new SupplyOrderDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String secretCode) {
                SecretCodeRequest request = new SecretCodeRequest();
                request.setUserId(userId);
                request.setUuid(commonUserId);
                request.setSecretCode(secretCode);
                request.requestEncrypted(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        // 返回内容含有密令，不写入日志
                        LogUtils.d("code = " + code);
                        // The full reply goes to the game, just as in the polling success path.
                        apiCallBack.payComplete(message);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("code = " + code + ",message = " + message);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        supplyOrderDialog.show();
    }

    @Override
    public void deliverNotice(final Activity activity, String orderId, String secretCode) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isOnline != 0) {
            Toast.makeText(activity, "该方法仅限单机游戏使用!", Toast.LENGTH_SHORT).show();
            return;
        }

        // orderId must be non-empty, but secretCode is passed through without any check.
        if (activity == null || TextUtils.isEmpty(orderId)) {
            Toast.makeText(activity, "缺少订单号参数。", Toast.LENGTH_SHORT).show();
            return;
        }
        SecretNotifyRequest request = new SecretNotifyRequest();
        request.setUserId(userId);
        request.setUuid(commonUserId);
        request.setOrderId(orderId);
        request.setSecretCode(secretCode);
        // This request uses request rather than requestEncrypted, unlike the order and code
        // requests.
        request.request(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                // A success only shows a toast. Nothing is passed to apiCallBack.
                Toast.makeText(activity, "服务器已接收到CP发货通知!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("code = " + code + ",message = " + message);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 角色上报接口
     *
     * @param activity   上下文
     * @param roleBean   角色信息
     * @param actionType 操作方式  1 - 创建角色  2 - 登录角色 3 - 角色升级
     */
    @Override
    public void reportRole(final Activity activity, CommonRoleBean roleBean, int actionType) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null || roleBean == null) {
            Toast.makeText(activity, "操作失败，缺少参数。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The role is stored before the switch, so even an invalid actionType replaces the role
        // that later ad reports use.
        this.roleBean = roleBean;

        switch (actionType) {
            case 1://创建角色
                // Every branch copies the same five fields into the console SDK's RoleBean, and
                // only the server request type differs.
                final RoleBean createRole = new RoleBean();
                createRole.setRoleId(this.roleBean.getRoleId());
                createRole.setRoleName(this.roleBean.getRoleName());
                createRole.setServerId(this.roleBean.getServerId());
                createRole.setServerName(this.roleBean.getServerName());
                createRole.setRoleLevel(this.roleBean.getRoleLevel());

                RoleAddRequest roleAddRequest = new RoleAddRequest();
                // The server receives the game's CommonRoleBean itself, while the console SDK
                // receives the copy.
                roleAddRequest.setRoleBean(this.roleBean);
                roleAddRequest.setUserId(userId);
                roleAddRequest.setUuid(commonUserId);
                roleAddRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        // The console SDK is told about the role only after the server accepts it.
                        // All three action types call roleLogin.
                        ConsoleGameSDKManager.newInstance().roleLogin(activity, createRole);
                        LogUtils.d("角色创建成功");

                        Toast.makeText(activity, "角色创建成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("code = " + code + ",message = " + message);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 2://登录角色
                final RoleBean loginRole = new RoleBean();
                loginRole.setRoleId(this.roleBean.getRoleId());
                loginRole.setRoleName(this.roleBean.getRoleName());
                loginRole.setServerId(this.roleBean.getServerId());
                loginRole.setServerName(this.roleBean.getServerName());
                loginRole.setRoleLevel(this.roleBean.getRoleLevel());

                RoleLoginRequest roleLoginRequest = new RoleLoginRequest();
                roleLoginRequest.setRoleBean(this.roleBean);
                roleLoginRequest.setUserId(userId);
                roleLoginRequest.setUuid(commonUserId);
                roleLoginRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        // Same flow as creation, using RoleLoginRequest.
                        ConsoleGameSDKManager.newInstance().roleLogin(activity, loginRole);
                        LogUtils.d("角色登录成功");

                        Toast.makeText(activity, "角色登录成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("code = " + code + ",message = " + message);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case 3://角色升级
                final RoleBean upgradeRole = new RoleBean();
                upgradeRole.setRoleId(this.roleBean.getRoleId());
                upgradeRole.setRoleName(this.roleBean.getRoleName());
                upgradeRole.setServerId(this.roleBean.getServerId());
                upgradeRole.setServerName(this.roleBean.getServerName());
                upgradeRole.setRoleLevel(this.roleBean.getRoleLevel());

                RoleUpgradeRequest roleUpgradeRequest = new RoleUpgradeRequest();
                roleUpgradeRequest.setRoleBean(this.roleBean);
                roleUpgradeRequest.setUserId(userId);
                roleUpgradeRequest.setUuid(commonUserId);
                roleUpgradeRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        // An upgrade also reaches the console SDK through roleLogin, carrying the
                        // new level from the copied bean.
                        ConsoleGameSDKManager.newInstance().roleLogin(activity, upgradeRole);
                        LogUtils.d("角色升级成功");

                        Toast.makeText(activity, "角色升级成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("code = " + code + ",message = " + message);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            default:
                // Any actionType other than 1, 2 or 3 sends nothing, but the role stored above is
                // kept.
                Toast.makeText(activity, "类型填写错误，只能填写1/2/3。", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 分享接口
     *
     * @param activity
     * @param shareInfo
     */
    @Override
    public void share(Activity activity, CommonShareInfoBean shareInfo) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        // Unlike the other guarded methods, this one returns silently without a toast when not
        // initialized.
        if (!initialized) {
            return;
        }

        if (activity == null || shareInfo == null) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        // The share data is copied field by field into the console SDK's own bean type.
        ShareInfoBean shareInfoBean = new ShareInfoBean();
        shareInfoBean.setTitle(shareInfo.getTitle());
        shareInfoBean.setContent(shareInfo.getContent());
        shareInfoBean.setLocalImgUrl(shareInfo.getLocalImgUrl());
        shareInfoBean.setShareType(shareInfo.getShareType());
        shareInfoBean.setBitmap(shareInfo.getBitmap());
        shareInfoBean.setUrl(shareInfo.getUrl());
        shareInfoBean.setShareChannel(shareInfo.getShareChannel());
        ConsoleGameSDKManager.newInstance().share(activity, shareInfoBean);

    }

    /**
     * 获取JSON字符串对应Key的Value
     *
     * @param jsonObject
     * @param key
     * @return
     */
    private String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        // A missing key gives "". A present key goes through JSONObject.getString, which converts
        // other types to text, so {"roleLevel":12} gives "12".
        if (jsonObject.has(key)) {
            return jsonObject.getString(key);
        }
        return "";
    }

    /**
     * 返回通用SDK版本号
     *
     * @return
     */
    @Override
    public String getCommonSdkVersion() {
        // Fixed version string for this wrapper layer.
        return "1.0";
    }

    /**
     * 返回渠道商SDK版本号
     *
     * @return
     */
    @Override
    public String getChannelSdkVersion() {
        return ConsoleGameSDKManager.newInstance().getVersion();
    }

    /**
     * 设置接口请求地址类型
     *
     * @param hostType
     */
    @Override
    public void setNetHostType(Activity activity, int hostType) {
        // The host type is both stored under net_host_type_key and applied to the console SDK.
        SPUtils.put(activity, "net_host_type_key", hostType);
        ConsoleGameSDKManager.newInstance().setHost(activity, hostType);
    }

    /**
     * 设置是否打印LOG
     *
     * @param flag
     */
    @Override
    public void setLogEnabled(boolean flag) {
        // One flag controls three settings. Enabling it turns LogUtils output on, turns off
        // LogUtils.useEncypt and puts TGSDK in debug mode, and disabling it reverses all three.
        if (flag) {
            LogUtils.LOG_ON = true;
            LogUtils.useEncypt = false;
            TGSDK.setDebugModel(true);
        } else {
            LogUtils.LOG_ON = false;
            LogUtils.useEncypt = true;
            TGSDK.setDebugModel(false);
        }
    }

    /**
     * 广告场景展示打点
     *
     * @param activity
     * @param sceneKey 广告位标识
     */
    @Override
    public void showScene(Activity activity, String sceneKey) {
        // Unlike showAd, a call made before everything is ready only writes a log line and shows
        // nothing to the player.
        if (!initialized || !adInitialized || sceneMap == null || sceneMap.size() <= 0) {
            LogUtils.e("初始化失败，无法进行场景展示打点。");
            return;
        }

        // A sceneKey that is not in the map is ignored silently.
        SceneBean sceneBean = sceneMap.get(sceneKey);
        if (sceneBean == null) {
            return;
        }

        AdShowRequest adShowRequest = new AdShowRequest();
        adShowRequest.setUserId(userId);
        adShowRequest.setUuid(commonUserId);

        // roleBean is null here if reportRole has not been called yet.
        adShowRequest.setRole(roleBean);
        adShowRequest.setExpand(expand);
        adShowRequest.setScene(sceneBean);
        adShowRequest.request(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("场景展示打点成功");
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("场景展示：code = " + code + ", message = " + message);
            }
        });

    }

    /**
     * Called just before each TGSDK show. It installs the reward, ad and banner listeners so that
     * every event reports this scene, and the banner failure path can reuse this call's layout. It
     * ends with the before-play report.
     */
    private void registerAdListeners(final Activity activity, String sceneKey, int marginLeft, int marginTop, int width, int height) {

        // showAd has already checked that this key exists, so sceneBean is non-null whenever it is
        // called from there.
        final SceneBean sceneBean = sceneMap.get(sceneKey);

        //奖励广告是否达成监听
        TGSDK.setRewardVideoADListener(new ITGRewardVideoADListener() {
            @Override
            public void onADAwardSuccess(String scene) {
                // The game is told about the reward before the server report is sent, and is
                // passed a null argument.
                apiCallBack.adAwardSuccess(null);
                AdRewardRequest adRewardRequest = new AdRewardRequest();
                adRewardRequest.setUserId(userId);
                adRewardRequest.setUuid(commonUserId);
                adRewardRequest.setRole(roleBean);
                adRewardRequest.setScene(sceneBean);
                adRewardRequest.setExpand(expand);
                // Status "1" marks a reward that was reached, and onADAwardFailed sends "0".
                adRewardRequest.setStatus("1");
                adRewardRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("奖励广告条件达成打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("奖励广告条件达成：code = " + code + ", message = " + message);
                    }
                });
            }

            @Override
            public void onADAwardFailed(String scene, String error) {
                AdRewardRequest adRewardRequest = new AdRewardRequest();
                adRewardRequest.setUserId(userId);
                adRewardRequest.setUuid(commonUserId);
                adRewardRequest.setScene(sceneBean);
                adRewardRequest.setRole(roleBean);
                adRewardRequest.setStatus("0");
                adRewardRequest.setExpand(expand);
                adRewardRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("奖励广告条件未达成打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("奖励广告条件未达成：code = " + code + ", message = " + message);
                    }
                });
            }
        });

        //广告监听
        TGSDK.setADListener(new ITGADListener() {
            @Override
            public void onShowSuccess(String scene) {
                // A successful show is reported as a watch event, the same request the banner path
                // uses for onBannerLoaded.
                AdWatchRequest adWatchRequest = new AdWatchRequest();
                adWatchRequest.setUserId(userId);
                adWatchRequest.setUuid(commonUserId);
                adWatchRequest.setRole(roleBean);
                adWatchRequest.setScene(sceneBean);
                adWatchRequest.setExpand(expand);
                adWatchRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("广告开始播放打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("广告开始播放：code = " + code + ", message = " + message);
                    }
                });
            }

            // Failed shows are not reported.
            @Override
            public void onShowFailed(String scene, String error) {
            }

            @Override
            public void onADComplete(String adId) {
                // Sent when the video part finishes, separately from the close event.
                AdSuccessRequest adSuccessRequest = new AdSuccessRequest();
                adSuccessRequest.setUserId(userId);
                adSuccessRequest.setUuid(commonUserId);
                adSuccessRequest.setRole(roleBean);
                adSuccessRequest.setScene(sceneBean);
                adSuccessRequest.setExpand(expand);
                adSuccessRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("视频广告的视频部分播放结束打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("视频广告的视频部分播放结束：code = " + code + ", message = " + message);
                    }
                });
            }

            @Override
            public void onADClick(String adId) {
                AdClickRequest adClickRequest = new AdClickRequest();
                adClickRequest.setUserId(userId);
                adClickRequest.setUuid(commonUserId);
                adClickRequest.setRole(roleBean);
                adClickRequest.setScene(sceneBean);
                adClickRequest.setExpand(expand);
                adClickRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("用户点击了广告打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("用户点击了广告：code = " + code + ", message = " + message);
                    }
                });
            }

            @Override
            public void onADClose(String adId) {
                AdCloseRequest adCloseRequest = new AdCloseRequest();
                adCloseRequest.setUserId(userId);
                adCloseRequest.setUuid(commonUserId);
                adCloseRequest.setRole(roleBean);
                adCloseRequest.setExpand(expand);
                adCloseRequest.setScene(sceneBean);
                adCloseRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("广告关闭打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("广告关闭：code = " + code + ", message = " + message);
                    }
                });
            }
        });

        //Banner广告监听
        TGSDK.setBannerADListener(new ITGBannerADListener() {

            @Override
            public void onBannerLoaded(String adId, String message) {

                // bannerLoaded tells closeAd whether an SDK banner exists to close.
                bannerLoaded = true;

                AdWatchRequest adWatchRequest = new AdWatchRequest();
                adWatchRequest.setUserId(userId);
                adWatchRequest.setUuid(commonUserId);
                adWatchRequest.setRole(roleBean);
                adWatchRequest.setScene(sceneBean);
                adWatchRequest.setExpand(expand);
                adWatchRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d(" Banner 广告加载并展示打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e(" Banner 广告加载并展示：code = " + code + ", message = " + message);
                    }
                });
            }

            @Override
            public void onBannerFailed(String adId, String result, String error) {
                // When TGSDK cannot load the banner, the flag is cleared, a scene show is
                // recorded, and the overlay takes over with index 0 and the layout captured from
                // showAd.
                LogUtils.e("Banner 广告加载失败: result = " + result + ",error = " + error);
                bannerLoaded = false;
                //如果sdk加载失败，则改用自有广告视图
                showScene(activity, sceneBean.getCpSceneId());
                showAdView(activity, sceneBean, 0, marginLeft, marginTop, width, height);
            }

            @Override
            public void onBannerClick(String scene, String result) {
                AdClickRequest adClickRequest = new AdClickRequest();
                adClickRequest.setUserId(userId);
                adClickRequest.setUuid(commonUserId);
                adClickRequest.setRole(roleBean);
                adClickRequest.setScene(sceneBean);
                adClickRequest.setExpand(expand);
                adClickRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("用户点击了Banner广告打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("用户点击了Banner广告：code = " + code + ", message = " + message);
                    }
                });
            }

            @Override
            public void onBannerClose(String adId, String message) {

                AdCloseRequest adCloseRequest = new AdCloseRequest();
                adCloseRequest.setUserId(userId);
                adCloseRequest.setUuid(commonUserId);
                adCloseRequest.setRole(roleBean);
                adCloseRequest.setScene(sceneBean);
                adCloseRequest.setExpand(expand);
                adCloseRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("Banner广告关闭打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("Banner广告关闭：code = " + code + ", message = " + message);
                    }
                });

            }
        });

        // This before-play report goes out after the listeners are set and before showAd asks
        // TGSDK to play.
        AdGetRequest adGetRequest = new AdGetRequest();
        adGetRequest.setUserId(userId);
        adGetRequest.setUuid(commonUserId);
        adGetRequest.setRole(roleBean);
        adGetRequest.setExpand(expand);
        adGetRequest.setScene(sceneBean);
        adGetRequest.request(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("广告播放前打点成功");
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("广告播放前：code = " + code + ", message = " + message);
            }
        });
    }

    @Override
    public void showAd(final Activity activity, String sceneKey, final int marginLeft, final int marginTop, final int width, final int height) {

        // Same readiness checks as showScene, but here the player sees a toast.
        if (!initialized || !adInitialized || sceneMap == null || sceneMap.size() <= 0) {
            Toast.makeText(activity, "初始化失败，无法播放广告，请联系技术人员!", Toast.LENGTH_SHORT).show();
            return;
        }

        final SceneBean sceneBean = sceneMap.get(sceneKey);

        if (sceneBean == null) {
            Toast.makeText(activity, "播放失败，" + sceneKey + "对应的广告不存在，请联系Acme技术人员!", Toast.LENGTH_SHORT).show();
            return;
        }
        //获取WIFI连接状态
        if (DeviceInfoUtils.isWifi(activity)) {
            // On Wi-Fi, connectivity is checked at once and the ad plays directly. Off Wi-Fi, a
            // confirmation dialog comes first.
            if (DeviceInfoUtils.isConnected(activity)) {
                // With expand equal to 1, TGSDK plays the ad if it can show the scene's sceneId,
                // otherwise the overlay is shown with index 0. Any other expand, for example 2,
                // shows the overlay with index 2.
                if (expand == 1) {
                    //加载广告处理
                    if (TGSDK.couldShowAd(sceneBean.getSceneId())) {
                        registerAdListeners(activity, sceneKey, marginLeft, marginTop, width, height);
                        // The banner is placed using the caller's margins and size, and the
                        // scene's sceneId is what TGSDK receives, not the cp_scene_id key.
                        TGSDK.setBannerConfig(sceneBean.getSceneId(), TGBannerType.TGBannerNormal, marginLeft, marginTop, width, height, 30);
                        TGSDK.showAd(activity, sceneBean.getSceneId());
                    } else {
                        showAdView(activity, sceneBean, 0, marginLeft, marginTop, width, height);
                    }
                } else {
                    showAdView(activity, sceneBean, expand, marginLeft, marginTop, width, height);
                }

            } else {
                // Reached when Wi-Fi is reported but there is no connection.
                Toast.makeText(activity, "无法连接网络，请检查网络是否正常。", Toast.LENGTH_SHORT).show();
            }
        } else {
            //非WIFI网络，先弹窗确认是否继续
            final NetTipsDialog netTipsDialog = new NetTipsDialog(activity);

            //继续播放视频
            netTipsDialog.setContinuePlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked again when the button is tapped. While offline, the
                    // dialog stays open and only a toast appears.
                    if (DeviceInfoUtils.isConnected(activity)) {
                        netTipsDialog.dismiss();
                        if (expand == 1) {
                            //加载广告处理
                            if (TGSDK.couldShowAd(sceneBean.getSceneId())) {
                                registerAdListeners(activity, sceneKey, marginLeft, marginTop, width, height);
                                TGSDK.setBannerConfig(sceneBean.getSceneId(), TGBannerType.TGBannerNormal, marginLeft, marginTop, width, height, 30);
                                TGSDK.showAd(activity, sceneBean.getSceneId());
                            } else {
                                showAdView(activity, sceneBean, 0, marginLeft, marginTop, width, height);
                            }
                        } else {
                            showAdView(activity, sceneBean, expand, marginLeft, marginTop, width, height);
                        }
                    } else {
                        Toast.makeText(activity, "无法连接网络，请检查网络是否正常。", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //暂停播放视频
            netTipsDialog.setPausePlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    netTipsDialog.dismiss();
                }
            });
            netTipsDialog.show();
        }

    }

    @Override
    public void closeAd(Activity activity, String sceneKey) {

        // Returns silently in every case where showAd would have refused.
        if (!initialized || !adInitialized || sceneMap == null || sceneMap.size() <= 0) {
            return;
        }
        SceneBean sceneBean = sceneMap.get(sceneKey);

        if (sceneBean == null) {
            return;
        }

        // A TGSDK banner is closed only if one loaded since the last banner failure.
        if (bannerLoaded) {
            TGSDK.closeBanner(activity, sceneBean.getSceneId());
        }

        if (adOverlay != null) {
            // The overlay is dismissed only for scenes whose type is "4". For other types it is
            // left open.
            if (sceneBean.getType().equals("4")) {
                adOverlay.dismiss();
            }
        }


    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame(Activity activity) {

    }

    /**
     * 获取账号ID
     *
     * @return
     */
    @Override
    public String getUserId() {
        // Reads the stored value rather than the field, so it returns "0" until a login has stored
        // a uuid. It relies on the activity set by initSdk.
        return (String) SPUtils.get(activity, "common_user_id_key", "0");
    }

    @Override
    public void onNewIntent(Intent intent) {
        ConsoleGameSDKManager.newInstance().onNewIntent(intent);
    }

    @Override
    public void onStart(Activity activity) {
        // Lifecycle events go to TGSDK, and pause and resume also go to the current overlay.
        TGSDK.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        TGSDK.onStop(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TGSDK.onPause(activity);
        if (adOverlay!=null){
            adOverlay.pause();
        }
    }

    @Override
    public void onResume(Activity activity) {
        TGSDK.onResume(activity);
        if (adOverlay!=null){
            adOverlay.resume();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The overlay is dismissed, but the field still refers to it.
        TGSDK.onDestroy(activity);
        if (adOverlay != null) {
            adOverlay.dismiss();
        }
    }

    /**
     * 刷新ActivityResult事件
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // The console SDK receives every activity result first, and TGSDK receives it last.
        ConsoleGameSDKManager.newInstance().onActivityResult(requestCode, resultCode, data);

        //支付返回后弹窗确认，再按补单规则轮询订单结果
        if (requestCode == 1008 && resultCode == Activity.RESULT_OK && payValidateBean != null && isOnline == 0
                && !payCallbackTimes.isEmpty()) {
            // Polling needs request code 1008 with RESULT_OK, an order created by pay, a
            // single-player game and a non-empty retry rule. It starts only after the player
            // confirms in this dialog.
            final PayValidateDialog payValidateDialog = new PayValidateDialog(activity);
            payValidateDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payValidateDialog.dismiss();
                    // One request object, holding the order that was current at confirm time, is
                    // reused for every check.
                    final PayCheckRequest payCheckRequest = new PayCheckRequest();
                    payCheckRequest.setPayValidate(payValidateBean);
                    // The loading dialog stays up until the first check succeeds or fails.
                    showLoading(activity, "订单正在处理...");
                    // The no-argument Handler binds to the looper of the thread that handles the
                    // click. Each message it receives fires one PayCheckRequest.
                    retryHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            payCheckRequest.requestEncrypted(activity, new ResultCallback() {
                                @Override
                                public void onSuccess(String code, String message) {
                                    LogUtils.d("code = " + code + ",message = " + message);
                                    // On success, the reply goes to the game. Clearing the handler
                                    // and runnable afterwards lets pay accept new orders again.
                                    apiCallBack.payComplete(message);
                                    hideLoading();

                                    //清除
                                    delayMillis = 0;
                                    retryIndex = 1;
                                    retryHandler.removeCallbacks(retryRunnable);
                                    retryRunnable = null;
                                    retryHandler = null;
                                }

                                @Override
                                public void onFailure(String code, String message) {
                                    LogUtils.e("code = " + code + ",message = " + message);
                                    // retryIndex has already been advanced by retryRunnable before
                                    // the check runs. A failure on the first check hides the
                                    // loading dialog and tells the player the order moved to
                                    // background processing. Later checks keep running without the
                                    // dialog.
                                    if (retryIndex == 2) {
                                        // The first failed check hides the loading dialog and
                                        // tells the player the order has moved to background
                                        // processing.
                                        hideLoading();
                                        Toast.makeText(activity, "订单已转为后台处理...", Toast.LENGTH_SHORT).show();
                                    } else if (retryIndex == payTimesCount + 1) {
                                        // retryIndex is payTimesCount + 1 after the last scheduled
                                        // check. With times [5,10,30], the failures arrive at
                                        // indexes 2, 3 and 4, and 4 is treated as final.
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                        //清除
                                        delayMillis = 0;
                                        retryIndex = 1;

                                        retryHandler.removeCallbacks(retryRunnable);

                                    }
                                }
                            });
                        }
                    };

                    // This is the schedule. The first check waits times[0] seconds. Each run then
                    // increments retryIndex, fires a check, and, while a gap is left, reschedules
                    // itself with times[retryIndex - 1]. Example: with times [5,10,30], retryIndex
                    // starts at 1 and checks fire at about 5 s, 15 s and 45 s. The third run moves
                    // retryIndex to 4, past the 3 gaps, so it does not reschedule.
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // This guard stops any run once retryIndex has passed the last gap.
                            if (retryIndex <= payTimesCount) {
                                retryIndex++;

                                retryHandler.sendEmptyMessage(0);
                                if (retryIndex <= payTimesCount) {
                                    // Entries are in seconds, so an entry of 10 gives a delay of
                                    // 10000 ms.
                                    delayMillis = payCallbackTimes.get(retryIndex - 1) * 1000;
                                    retryHandler.postDelayed(this, delayMillis);
                                }
                            }
                        }
                    };

                    // pay_callback_rule.times has at least one entry here (checked above).
                    delayMillis = payCallbackTimes.get(0) * 1000;
                    // Nothing runs right away. The first check fires only after the first delay.
                    retryHandler.postDelayed(retryRunnable, delayMillis);
                }
            });
            payValidateDialog.show();
        }
        // TGSDK gets the result whether or not polling started.
        TGSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 授权权限后回调
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        // Permission results are forwarded only to TGSDK.
        TGSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

    }

    /**
     * Sends the before-play report, then replaces adOverlay with a new AdWebView. The lifecycle
     * methods and closeAd act only on the most recent overlay.
     */
    private void showAdView(final Activity activity, SceneBean sceneBean, int index, int marginLeft, int marginTop, int width, int height) {

        AdGetRequest adGetRequest = new AdGetRequest();
        adGetRequest.setUserId(userId);
        adGetRequest.setUuid(commonUserId);
        adGetRequest.setRole(roleBean);
        adGetRequest.setExpand(expand);
        adGetRequest.setScene(sceneBean);
        // This report is sent using the activity from initSdk, while the overlay is built with the
        // activity that was passed in.
        adGetRequest.request(CommonSdkImpl2.this.activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("广告播放前打点成功");
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("广告播放前：code = " + code + ", message = " + message);
            }
        });

        // Every setter runs before load and attach, so the overlay has its scene, ids, index,
        // role, callback and layout before it loads.
        adOverlay = new AdWebView(activity);
        adOverlay.setScene(sceneBean);
        adOverlay.setUserId(userId);
        adOverlay.setUuid(commonUserId);
        adOverlay.setAdIndex(index);
        adOverlay.setRole(roleBean);
        adOverlay.setCallBack(apiCallBack);
        adOverlay.setMarginLeft(marginLeft);
        adOverlay.setMarginTop(marginTop);
        adOverlay.setWidth(width);
        adOverlay.setHeight(height);
        adOverlay.load();
        adOverlay.attach();

    }

    /**
     * A new builder is made on every call, but a dialog is created only when none is tracked. If
     * one already exists, it is shown again with its original message.
     */
    private void showLoading(Context context, String message) {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (loadingDialog == null) {
            loadingDialog = builder.create();
        }
        loadingDialog.show();
    }

    /**
     * Clearing the field means the next showLoading builds a fresh dialog with its own message.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Both buttons close the update dialog and move on to showNotice. The order is: loading
     * hidden, then update, notice, and the console SDK's initDialog.
     */
    private void showUpdateDialog() {
        //提示更新通知
        hideLoading();
        if (updateBean != null) {
            if (updateDialog == null) {
                updateDialog = new UpdateDialog(activity, updateBean);
                updateDialog.setContinueClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        showNotice();
                    }
                });
                updateDialog.setLaterClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        showNotice();
                    }
                });
            }
            updateDialog.show();
        } else {
            showNotice();
        }
    }

    /**
     * update_cfg must be present in the reply. An empty object, {}, gives null and no update
     * dialog, while a non-empty one must have title, content, url and is_update.
     */
    private CommonUpdateBean parseUpdateBean(JSONObject jsonObject) throws JSONException {
        JSONObject updateCfg = jsonObject.getJSONObject("update_cfg");
        CommonUpdateBean updateBean = null;
        if (updateCfg != null && updateCfg.length() > 0) {
            updateBean = new CommonUpdateBean();
            String title = updateCfg.getString("title");
            String content = updateCfg.getString("content");
            String url = updateCfg.getString("url");
            int isUpdate = updateCfg.getInt("is_update");
            updateBean.setTitle(title);
            updateBean.setContent(content);
            updateBean.setUrl(url);
            updateBean.setIsUpdate(isUpdate);
            LogUtils.d(updateBean.toString());
        }
        return updateBean;
    }

    /**
     * Same rules as parseUpdateBean. An empty init_notice_cfg gives null, and a non-empty one
     * needs title, content, image, url and url_type.
     */
    private CommonNoticeBean parseNoticeBean(JSONObject jsonObject) throws JSONException {
        JSONObject initNoticeCfg = jsonObject.getJSONObject("init_notice_cfg");
        CommonNoticeBean noticeBean = null;
        if (initNoticeCfg != null && initNoticeCfg.length() > 0) {
            noticeBean = new CommonNoticeBean();
            String title = initNoticeCfg.getString("title");
            String content = initNoticeCfg.getString("content");
            String image = initNoticeCfg.getString("image");
            String url = initNoticeCfg.getString("url");
            String urlType = initNoticeCfg.getString("url_type");
            noticeBean.setNoticeContent(content);
            noticeBean.setNoticeTitle(title);
            noticeBean.setNoticeImage(image);
            noticeBean.setNoticeUrl(url);
            noticeBean.setNoticeUrlType(urlType);
        }
        return noticeBean;
    }

    /**
     * Registered on each successful login. Most console SDK events are forwarded straight to
     * apiCallBack, while account changes and gift exchanges go through the server first.
     */
    private void registerObserver() {

        //注册数据回传监听
        ConsoleGameSDKManager.newInstance().observer(new ConsoleGameObserver() {
            @Override
            public void changeAccount(String message) {
                // On an account switch, userId is refreshed before logging in again, and
                // commonUserId, in memory and stored, with the uuid that login returns. No uuid is
                // sent.
                try {
                    JSONObject object = new JSONObject(message);
                    // The key here is userId in camel case, unlike user_id in the init message.
                    userId = object.getString("userId");

                    final LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setUserId(userId);
                    loginRequest.requestEncrypted(activity, new ResultCallback() {
                        @Override
                        public void onSuccess(String code, String message) {
                            LogUtils.d("code = " + code + ",message = " + message);
                            try {
                                // If the uuid cannot be parsed, that is only logged, and the game
                                // still receives the raw reply.
                                commonUserId = new JSONObject(message).getString("uuid");
                                SPUtils.put(activity, "common_user_id_key", commonUserId);
                            } catch (JSONException e) {
                                LogUtils.e(e);
                            }
                            apiCallBack.changeAccount(message);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            // userId has already been replaced by this point, even though the
                            // login failed.
                            LogUtils.e("code = " + code + ",message = " + message);
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void changeServer(String message) {
                apiCallBack.changeServer(message);
            }

            @Override
            public void startGame(String message) {
                apiCallBack.startGame(message);
            }

            @Override
            public void shareSuccess(String message) {
                apiCallBack.shareSuccess(message);
            }

            /**
             * 兑换礼包码
             * @param data  礼包及角色信息
             */
            @Override
            public void exchangeGift(String data) {
                //兑换礼包
                try {
                    JSONObject dataJson = new JSONObject(data);
                    // gift.gift_code is required, while role is optional, and each of its fields
                    // defaults to "" when missing.
                    JSONObject giftJson = dataJson.getJSONObject("gift");
                    String code = giftJson.getString("gift_code");

                    //获取角色信息
                    CommonRoleBean commonRoleBean = new CommonRoleBean();
                    if (dataJson.has("role")) {
                        JSONObject roleJson = dataJson.getJSONObject("role");
                        String server_id = getJsonString(roleJson, "serverId");
                        String server_name = getJsonString(roleJson, "serverName");
                        String role_id = getJsonString(roleJson, "roleId");
                        String role_name = getJsonString(roleJson, "roleName");
                        String role_level = getJsonString(roleJson, "roleLevel");
                        String balance = getJsonString(roleJson, "balance");
                        commonRoleBean.setServerId(server_id);
                        commonRoleBean.setServerName(server_name);
                        commonRoleBean.setRoleId(role_id);
                        commonRoleBean.setRoleName(role_name);
                        commonRoleBean.setRoleLevel(role_level);
                        commonRoleBean.setBalance(balance);
                    }

                    // Without a role object, an empty CommonRoleBean is sent instead of the stored
                    // roleBean.
                    GiftCodeRequest giftCodeRequest = new GiftCodeRequest();
                    giftCodeRequest.setRoleBean(commonRoleBean);
                    giftCodeRequest.setUserId(userId);
                    giftCodeRequest.setUuid(commonUserId);
                    giftCodeRequest.setGiftCode(code);
                    giftCodeRequest.requestEncrypted(activity, new ResultCallback() {
                        @Override
                        public void onSuccess(String code, String message) {
                            LogUtils.d("code = " + code + ",message = " + message);
                            Toast.makeText(activity, "兑换成功", Toast.LENGTH_SHORT).show();
                            // The player sees a success toast, and the server reply is passed to
                            // the game.
                            apiCallBack.exchangeGift(message);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            LogUtils.e("code = " + code + ",message = " + message);
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e(e);
                    Toast.makeText(activity, "兑换礼包失败，解析参数错误。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The notice is shown if there is one. Confirming it, or skipping it when there is no notice,
     * leads to initDialog.
     */
    private void showNotice() {

        if (noticeBean != null) {
            final NoticeDialog noticeDialog = new NoticeDialog(activity, noticeBean);
            noticeDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                    if (initDialog != null) {
                        initDialog.show();
                    }
                }
            });
            noticeDialog.show();
        } else if (initDialog != null) {
            initDialog.show();
        }
    }
}
