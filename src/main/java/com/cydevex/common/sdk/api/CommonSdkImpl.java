/*
 * Connects a game to the channel SDK held by ConsoleGameSDKManager and adds calls to its own
 * server for login, roles, orders, gift codes and order checks. setContext reads the numeric ids
 * from configuration. initSdk sends an init request, parses its notice, update and pay-check
 * settings, and starts the channel SDK. When the channel reports init finished, a server login
 * fills userId and commonUserId, registers the channel observer, sets initialized and shows the
 * update and notice dialogs. The public calls then check initialized and use these fields. pay
 * stores the server order, and onActivityResult polls that order's status at the server's delays
 * through a Handler and Runnable kept in fields.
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

import com.cydevex.common.sdk.callback.ResultCallback;
import com.cydevex.common.sdk.request.GiftCodeRequest;
import com.cydevex.common.sdk.request.InitRequest;
import com.cydevex.common.sdk.request.LoginRequest;
import com.cydevex.common.sdk.request.PayCheckRequest;
import com.cydevex.common.sdk.request.PayOrderRequest;
import com.cydevex.common.sdk.request.RoleAddRequest;
import com.cydevex.common.sdk.request.RoleLoginRequest;
import com.cydevex.common.sdk.request.RoleUpgradeRequest;
import com.cydevex.common.sdk.request.SecretCodeRequest;
import com.cydevex.common.sdk.request.SecretNotifyRequest;
import com.cydevex.common.sdk.core.CommonSDKApiCallBack;
import com.cydevex.common.sdk.entity.CommonNoticeBean;
import com.cydevex.common.sdk.entity.CommonPayInfoBean;
import com.cydevex.common.sdk.entity.CommonPayValidateBean;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.CommonShareInfoBean;
import com.cydevex.common.sdk.entity.CommonUpdateBean;
import com.cydevex.common.sdk.ui.LoadingDialog;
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
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SdkApi on top of the channel SDK. Nearly all state lives in instance fields, so one
 * instance is meant to handle the whole init, login and pay flow. setContext must run before
 * initSdk, because initSdk checks the ids that setContext reads.
 */
public class CommonSdkImpl implements SdkApi {

    /**
     * Set by initSdk. Dialogs, the login chain, the channel observer and getUserId use it. Public
     * calls that take their own Activity use that argument for their requests and toasts instead.
     */
    private Activity activity;
    /**
     * The game's callback, set by initSdk. It receives initFinish, payComplete, changeAccount,
     * changeServer, startGame, shareSuccess and exchangeGift messages.
     */
    private CommonSDKApiCallBack callback;
    /**
     * Parsed from the init response. It is null when update_cfg is an empty object, and
     * refreshUpdateOrNotice then skips the update dialog.
     */
    private CommonUpdateBean updateBean;
    /**
     * Parsed from the init response. It is null when init_notice_cfg is empty, and
     * showNoticeDialog then goes straight to the channel's dialog.
     */
    private CommonNoticeBean noticeBean;
    /**
     * Built once by refreshUpdateOrNotice and shown again on later calls, keeping the listeners it
     * was given the first time.
     */
    private UpdateDialog updateDialog;
    /**
     * The dialog the channel SDK hands over in its initFinish. showNoticeDialog shows it after the
     * common notice, or on its own when there is no common notice.
     */
    private Dialog noticeDialog;
    /**
     * Created lazily by showLoading. hideLoading sets it back to null, so the next showLoading
     * builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Delay in milliseconds before the next order check, taken from callbackDelays times 1000.
     */
    private int delayMillis;
    /**
     * One-based count of check runs during polling. It starts at 1 and is reset to 1 when polling
     * ends through success or through the last failure.
     */
    private int retryIndex = 1;
    /**
     * Number of entries in the server's pay_callback_rule times array, and so the number of checks
     * each polling cycle makes.
     */
    private int callbackCount;
    /**
     * Created each time the player confirms the pay check dialog. pay reads a non-null handler,
     * together with retryTask, as an order still in progress.
     */
    private Handler handler;
    /**
     * Runs one order check per server delay and reschedules itself. It is cleared only by a
     * successful check.
     */
    private Runnable retryTask;
    /**
     * Check delays in seconds, in the order the server listed them.
     */
    private List<Integer> callbackDelays;
    /**
     * The last order that pay parsed from the server. onActivityResult needs it before it will
     * start checking, and the check request is built from it.
     */
    private CommonPayValidateBean payValidateBean;
    /**
     * The last role passed to reportRole, kept whatever the report type is.
     */
    private CommonRoleBean roleBean;

    /**
     * channelId, commonGameId, commonPackageId, gameId and packageId come from configuration, and
     * initSdk refuses to start unless all five are above 0.
     */
    private int channelId;
    private int commonGameId;
    private int commonPackageId;
    private int gameId;
    private int packageId;
    /**
     * 0 marks a single-player game. supplyOrder and deliverNotice refuse any other value, and
     * onActivityResult only polls orders when it is 0.
     */
    private int isOnline;
    /**
     * The channel user id. It comes from the channel's init message and is replaced when the
     * channel reports an account change.
     */
    private String userId;
    /**
     * The server's uuid for the user. It is loaded from storage under common_user_id_key before
     * login and replaced by the uuid each login returns.
     */
    private String commonUserId;
    /**
     * Set to true only after the server login succeeds. Any init or login failure sets it back to
     * false, and most public calls refuse to run while it is false.
     */
    private boolean initialized;

    /**
     * Reads the five ids from configuration and starts crash reporting. It must run before
     * initSdk, whose check of the ids would otherwise see 0 and stop.
     */
    @Override
    public void setContext(Context context) {
        packageId = ConfigReader.getInt(context, "CONSOLE_GAME_PACKAGE_ID");
        gameId = ConfigReader.getInt(context, "CONSOLE_GAME_GAME_ID");
        commonPackageId = ConfigReader.getInt(context, "CONSOLE_GAME_COMMON_PACKAGE_ID");
        commonGameId = ConfigReader.getInt(context, "CONSOLE_GAME_COMMON_GAME_ID");
        channelId = ConfigReader.getInt(context, "CONSOLE_GAME_CHANNEL_ID");
        // Crash reporting gets the application context rather than the passed one.
        CrashReport.initCrashReport(context.getApplicationContext());
    }

    /**
     * Starts the init chain: init request, then channel SDK init, then server login in
     * handleLoginResponse. Each failure on the way reports through callback.initFinish and/or a
     * dialog whose button reruns this method.
     */
    @Override
    public void initSdk(Activity activity, CommonSDKApiCallBack callBack) {
        this.activity = activity;
        this.callback = callBack;
        // The fields are assigned before this check, so a rejected call still replaces the stored
        // activity and callback.
        if (this.activity == null || this.callback == null) {
            Toast.makeText(this.activity, "初始化失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each id must be positive. For example, a missing CONSOLE_GAME_CHANNEL_ID that reads as 0
        // stops init here.
        if (packageId <= 0 || gameId <= 0 || commonPackageId <= 0 || commonGameId <= 0 || channelId <= 0) {
            Toast.makeText(this.activity, "初始化失败,清单文件缺少参数。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog stays up through the init and login requests. refreshUpdateOrNotice
        // hides it after a successful login.
        showLoading(this.activity, "正在初始化...");
        InitRequest initRequest = new InitRequest();
        initRequest.requestEncrypted(this.activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    JSONObject jsonData = new JSONObject(message);
                    // getJSONObject throws when init_notice_cfg, pay_callback_rule or update_cfg
                    // is missing, so a response without one of them falls into the catch below.
                    noticeBean = parseNoticeConfig(jsonData);
                    JSONObject rule = jsonData.getJSONObject("pay_callback_rule");
                    JSONArray times = rule.getJSONArray("times");
                    callbackDelays = new ArrayList<>();
                    // For example, times [5, 10, 30] gives callbackCount 3 and callbackDelays [5,
                    // 10, 30]. onActivityResult then makes three checks, spaced by these delays.
                    callbackCount = times.length();
                    for (int i = 0; i < times.length(); i++) {
                        int callbackDelay = times.getInt(i);
                        callbackDelays.add(callbackDelay);
                    }
                    // Read before the channel SDK starts, so the single-player checks in later
                    // calls see the server's value.
                    isOnline = jsonData.getInt("is_online");
                    updateBean = parseUpdateConfig(jsonData);
                    // The channel SDK is started with packageId and gameId, not the common ids,
                    // which only take part in the check in initSdk.
                    ConsoleGameSDKManager.newInstance().init(activity, packageId, gameId, new ConsoleGameSDKApiCallBack() {
                        @Override
                        public void initFinish(Dialog noticeDialog, String message) {
                            try {
                                CommonSdkImpl.this.noticeDialog = noticeDialog;
                                // The channel's message is parsed as the channel login result. If
                                // parsing or the login request setup throws, the error is only
                                // logged, with no retry dialog.
                                handleLoginResponse(message);
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(e);
                    // A malformed init response marks init as failed and offers a retry dialog,
                    // which reruns initSdk with the stored activity and callback.
                    initialized = false;
                    showMessageDialog("提示", "服务器数据异常，请联系技术人员!");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // The server error is passed to the game as a JSON object with code and message,
                // and the same message appears in a retry dialog.
                LogUtils.e("code = " + code + ",message = " + message);
                initialized = false;
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", code);
                    jsonData.put("message", message);
                    callback.initFinish(jsonData.toString());
                    showMessageDialog("提示", message);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });
    }

    /**
     * Shows a dialog whose button dismisses it and reruns initSdk. This makes the whole chain
     * start again from the init request, including the loading dialog and channel init.
     */
    private void showMessageDialog(String title, String content) {
        final TipsDialog tipsDialog = new TipsDialog(activity, title, content);
        tipsDialog.setTryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                initSdk(activity, callback);
            }
        });
        tipsDialog.show();
    }

    /**
     * Takes the channel's JSON, which must hold user_id, bind_type, bind_uid and bind_user, and
     * logs in to the server with the channel user id and the stored uuid. getString throws on a
     * missing key, and the caller only logs it.
     */
    private void handleLoginResponse(String message) throws JSONException {
        JSONObject jsonData = new JSONObject(message);
        userId = jsonData.getString("user_id");
        // These values are kept as final locals so the login callback can copy them into the data
        // the game receives.
        final String bind_type = jsonData.getString("bind_type");
        final String bind_uid = jsonData.getString("bind_uid");
        final String bind_user = jsonData.getString("bind_user");
        // If no uuid has been stored yet, "0" is sent. The uuid returned by a successful login
        // replaces it, in memory and stored, so later requests and launches use it.
        commonUserId = (String) SPUtils.get(activity, "common_user_id_key", "0");
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUserId(userId);
        loginRequest.setUuid(commonUserId);
        loginRequest.requestEncrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    JSONObject loginData = new JSONObject(message);
                    // The channel's bind fields are merged into the server's login response, so
                    // the game gets both sets in one object.
                    loginData.put("bind_type", bind_type);
                    loginData.put("bind_uid", bind_uid);
                    loginData.put("bind_user", bind_user);
                    String uuid = loginData.getString("uuid");
                    // The uuid is kept and persisted before the game is told init finished, so
                    // later requests and getUserId use it from then on.
                    commonUserId = uuid;
                    SPUtils.put(activity, "common_user_id_key", uuid);
                    // The game receives {"code": code, "message": "初始化成功", "data": loginData}. The
                    // message text means "initialization succeeded".
                    JSONObject allData = new JSONObject();
                    allData.put("code", code);
                    allData.put("message", "初始化成功");
                    allData.put("data", loginData);
                    // The observer is registered and initialized is set before the game is told
                    // init finished. Calls the game makes from inside initFinish therefore pass
                    // the initialized check.
                    registerObserver();
                    initialized = true;
                    callback.initFinish(allData.toString());
                    // Hides the loading dialog, then shows the update dialog, the common notice
                    // and the channel's dialog in turn, each where present.
                    refreshUpdateOrNotice();
                } catch (Exception e) {
                    LogUtils.e(e);
                    initialized = false;
                    showMessageDialog("提示", "服务器数据异常，请联系技术人员!");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // A login failure is reported the same way as an init failure: initFinish with
                // code and message, then a retry dialog that restarts from the init request.
                LogUtils.e("code = " + code + ",message = " + message);
                initialized = false;
                try {
                    JSONObject resultData = new JSONObject();
                    resultData.put("code", code);
                    resultData.put("message", message);
                    callback.initFinish(resultData.toString());
                    showMessageDialog("提示", message);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });
    }

    /**
     * Checks run in order: repeated click, init state, then the activity. The main screen itself
     * is shown by the channel SDK.
     */
    @Override
    public void showMain(Activity activity) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }

        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null) {
            Toast.makeText(activity, "操作失败，，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }

        ConsoleGameSDKManager.newInstance().showMain(activity);
    }

    @Override
    public void showAccountManager(Activity activity) {
        // Forwarded straight to the channel SDK, with no click guard or init check.
        ConsoleGameSDKManager.newInstance().showAccountManager(activity);
    }

    /**
     * Only for single-player games. A dialog asks for a code, which is sent to the server as a
     * secret code request for the current user and uuid.
     */
    @Override
    public void supplyOrder(final Activity activity) {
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

        if (activity == null) {
            Toast.makeText(activity, "补单失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        final SupplyOrderDialog dialog = new SupplyOrderDialog(activity);
        dialog.setOnInputConfirmListener(new SupplyOrderDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String orderInput) {
                // A new request is built for each confirm, so the dialog can submit several codes
                // in turn.
                SecretCodeRequest secretCodeRequest = new SecretCodeRequest();
                secretCodeRequest.setUserId(userId);
                secretCodeRequest.setUuid(commonUserId);
                secretCodeRequest.setSecretCode(orderInput);
                secretCodeRequest.requestEncrypted(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        // 返回内容含有密令，不写入日志
                        LogUtils.d("code = " + code);
                        // The server's raw message reaches the game through payComplete, the same
                        // path a successful order check uses.
                        callback.payComplete(message);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("code = " + code + ",message = " + message);
                        // The server's failure message is shown to the player as is.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Only for single-player games. It reports a delivery for orderId, with the secret code, to
     * the server.
     */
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

        // An empty orderId is rejected here. secretCode is passed through unchecked.
        if (activity == null || TextUtils.isEmpty(orderId)) {
            Toast.makeText(activity, "缺少订单号参数。", Toast.LENGTH_SHORT).show();
            return;
        }
        SecretNotifyRequest secretNotifyRequest = new SecretNotifyRequest();
        secretNotifyRequest.setUserId(userId);
        secretNotifyRequest.setUuid(commonUserId);
        secretNotifyRequest.setOrderId(orderId);
        secretNotifyRequest.setSecretCode(secretCode);
        // This uses request rather than requestEncrypted. On success the player sees a toast only,
        // and no game callback is called.
        secretNotifyRequest.request(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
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
     * Sends a role report to the server. Type 1 means create, 2 means login and 3 means upgrade.
     * After a success each type also reports the role to the channel SDK.
     */
    @Override
    public void reportRole(final Activity activity, CommonRoleBean roleInfo, int reportType) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }

        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null || roleInfo == null) {
            Toast.makeText(activity, "操作失败，缺少参数。", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the type is checked, so an invalid type still replaces the kept role.
        roleBean = roleInfo;
        switch (reportType) {
            default:
                // Any type other than 1, 2 or 3 lands here, and nothing is sent.
                Toast.makeText(activity, "类型填写错误，只能填写1/2/3。", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // The channel SDK takes its own RoleBean, so the five fields are copied over. The
                // server request below takes the CommonRoleBean itself.
                final RoleBean roleBeanCreate = new RoleBean();
                roleBeanCreate.setRoleId(roleBean.getRoleId());
                roleBeanCreate.setRoleName(roleBean.getRoleName());
                roleBeanCreate.setServerId(roleBean.getServerId());
                roleBeanCreate.setServerName(roleBean.getServerName());
                roleBeanCreate.setRoleLevel(roleBean.getRoleLevel());

                // The server is told about a new role. The channel SDK hears about it through
                // roleLogin only after the server accepts.
                RoleAddRequest roleCreateRequest = new RoleAddRequest();
                roleCreateRequest.setRoleBean(roleBean);
                roleCreateRequest.setUserId(userId);
                roleCreateRequest.setUuid(commonUserId);
                roleCreateRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        // The channel SDK has no separate create or upgrade call here, so all
                        // three report types end in roleLogin.
                        ConsoleGameSDKManager.newInstance().roleLogin(activity, roleBeanCreate);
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
            case 2:
                final RoleBean roleBeanLogin = new RoleBean();
                roleBeanLogin.setRoleId(roleBean.getRoleId());
                roleBeanLogin.setRoleName(roleBean.getRoleName());
                roleBeanLogin.setServerId(roleBean.getServerId());
                roleBeanLogin.setServerName(roleBean.getServerName());
                roleBeanLogin.setRoleLevel(roleBean.getRoleLevel());

                // The same pattern as create, with RoleLoginRequest as the server call.
                RoleLoginRequest roleLoginRequest = new RoleLoginRequest();
                roleLoginRequest.setRoleBean(roleBean);
                roleLoginRequest.setUserId(userId);
                roleLoginRequest.setUuid(commonUserId);
                roleLoginRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        ConsoleGameSDKManager.newInstance().roleLogin(activity, roleBeanLogin);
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
            case 3:
                final RoleBean roleBeanUpgrade = new RoleBean();
                roleBeanUpgrade.setRoleId(roleBean.getRoleId());
                roleBeanUpgrade.setRoleName(roleBean.getRoleName());
                roleBeanUpgrade.setServerId(roleBean.getServerId());
                roleBeanUpgrade.setServerName(roleBean.getServerName());
                roleBeanUpgrade.setRoleLevel(roleBean.getRoleLevel());

                // The same pattern as create, with RoleUpgradeRequest. The level the channel
                // receives is the one in roleInfo.
                RoleUpgradeRequest roleUpgradeRequest = new RoleUpgradeRequest();
                roleUpgradeRequest.setRoleBean(roleBean);
                roleUpgradeRequest.setUserId(userId);
                roleUpgradeRequest.setUuid(commonUserId);
                roleUpgradeRequest.request(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        ConsoleGameSDKManager.newInstance().roleLogin(activity, roleBeanUpgrade);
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
        }
    }

    /**
     * Creates an order on the server, keeps its details for later checks in payValidateBean, and
     * starts the channel SDK's payment with the server's order id.
     */
    @Override
    public void pay(final Activity activity, CommonPayInfoBean payInfo) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }

        if (!initialized) {
            Toast.makeText(activity, "初始化失败，请重启应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null || payInfo == null) {
            Toast.makeText(activity, "操作失败，缺少参数。", Toast.LENGTH_SHORT).show();
            return;
        }
        // retryTask and handler are both non-null from the start of order polling until a check
        // succeeds. While they are set, a new order is refused and the player is asked to restart.
        // The final-failure branch in onActivityResult leaves them set.
        if (retryTask != null && handler != null) {
            TipsDialog2 tipsDialog = new TipsDialog2(activity, "提示", "系统检测到有订单未处理完成，需要重启游戏才能终止。");
            tipsDialog.show();
        } else {
            // The order is created with the ids held in the fields and the game's pay info. Its
            // response must contain every key read below.
            PayOrderRequest payOrderRequest = new PayOrderRequest();
            payOrderRequest.setUserId(userId);
            payOrderRequest.setUuid(commonUserId);
            payOrderRequest.setPayInfo(payInfo);
            payOrderRequest.requestEncrypted(activity, new ResultCallback() {
                @Override
                public void onSuccess(String code, String message) {
                    LogUtils.d("code = " + code + ",message = " + message);
                    try {
                        JSONObject jsonResponseData = new JSONObject(message);
                        String orderId = jsonResponseData.getString("order_id");
                        // These locals shadow the fields, so the userId and uuid returned with the
                        // order go into payValidateBean only, and the fields stay as they were.
                        String userId = jsonResponseData.getString("user_id");
                        String commonUserId = jsonResponseData.getString("uuid");
                        String cpProductId = jsonResponseData.getString("cp_product_id");
                        String productName = jsonResponseData.getString("product_name");
                        String amount = jsonResponseData.getString("amount");
                        String amountType = jsonResponseData.getString("amount_type");
                        String callbackInfo = jsonResponseData.getString("callback_info");
                        String roleId = jsonResponseData.getString("role_id");
                        String roleName = jsonResponseData.getString("role_name");
                        String serverId = jsonResponseData.getString("server_id");
                        String serverName = jsonResponseData.getString("server_name");
                        String notifyUrl = jsonResponseData.getString("sdk_notify_url");

                        // A new bean is built only after every key has been read. When getString
                        // throws, the previous order's bean stays in place.
                        payValidateBean = new CommonPayValidateBean();
                        payValidateBean.setOrderId(orderId);
                        payValidateBean.setChannelUserId(userId);
                        payValidateBean.setCommonUserId(commonUserId);
                        payValidateBean.setCpProductId(cpProductId);
                        payValidateBean.setAmount(amount);
                        payValidateBean.setAmountType(amountType);
                        payValidateBean.setCallbackInfo(callbackInfo);
                        payValidateBean.setRoleId(roleId);
                        payValidateBean.setRoleName(roleName);
                        payValidateBean.setServerId(serverId);
                        payValidateBean.setServerName(serverName);
                        payValidateBean.setNotifyUrl(notifyUrl);

                        // The channel payment takes the server's order id as its order id, with
                        // the current time in milliseconds as its timestamp.
                        PayInfoBean payInfoBean = new PayInfoBean();
                        payInfoBean.setRhOrderId(orderId);
                        payInfoBean.setAmount(amount);
                        payInfoBean.setAmountType(amountType);
                        payInfoBean.setProductId(cpProductId);
                        payInfoBean.setProductName(productName);
                        payInfoBean.setRoleId(roleId);
                        payInfoBean.setRoleName(roleName);
                        payInfoBean.setServerId(serverId);
                        payInfoBean.setServerName(serverName);
                        payInfoBean.setNotifyUrl(notifyUrl);
                        payInfoBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
                        // onActivityResult with code 1008 and RESULT_OK is what triggers the order
                        // checks that follow.
                        ConsoleGameSDKManager.newInstance().pay(activity, payInfoBean);
                    } catch (Exception exception) {
                        LogUtils.e(exception);
                        // Any missing key in the order response ends here. The player sees a
                        // toast, and the channel payment does not start.
                        Toast.makeText(activity, "服务器返回数据异常，无法获取订单号!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    LogUtils.e("code = " + code + ",message = " + message);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Exit does nothing in this class, and neither do the ad and scene calls below.
     */
    @Override
    public void exitGame(Activity activity) {

    }

    @Override
    public void showAd(Activity activity, String adId, int screenX, int screenY, int adWidth, int adHeight) {

    }

    @Override
    public void closeAd(Activity activity, String adId) {

    }

    @Override
    public void showScene(Activity activity, String sceneKey) {

    }

    /**
     * Copies the game's share info into the channel's ShareInfoBean and asks the channel SDK to
     * share. Success comes back through the observer's shareSuccess.
     */
    @Override
    public void share(final Activity activity, CommonShareInfoBean shareInfoBean) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }

        // Unlike the other calls, this returns without a toast when init has not finished.
        if (!initialized) {
            return;
        }

        if (activity == null || shareInfoBean == null) {
            Toast.makeText(activity, "分享失败，缺少参数", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareInfoBean channelShareInfo = new ShareInfoBean();
        channelShareInfo.setTitle(shareInfoBean.getTitle());
        channelShareInfo.setContent(shareInfoBean.getContent());
        channelShareInfo.setLocalImgUrl(shareInfoBean.getLocalImgUrl());
        channelShareInfo.setShareType(shareInfoBean.getShareType());
        channelShareInfo.setBitmap(shareInfoBean.getBitmap());
        channelShareInfo.setUrl(shareInfoBean.getUrl());
        channelShareInfo.setShareChannel(shareInfoBean.getShareChannel());
        ConsoleGameSDKManager.newInstance().share(activity, channelShareInfo);
    }

    @Override
    public String getCommonSdkVersion() {
        // A fixed version string, independent of the channel SDK.
        return "1.0";
    }

    @Override
    public String getChannelSdkVersion() {
        // The common SDK version is fixed here, while the channel version comes from the channel
        // SDK manager.
        return ConsoleGameSDKManager.newInstance().getVersion();
    }

    /**
     * Stores the chosen host type under net_host_type_key and passes it to the channel SDK too.
     */
    @Override
    public void setNetHostType(Activity activity, int netType) {
        SPUtils.put(activity, "net_host_type_key", netType);
        ConsoleGameSDKManager.newInstance().setHost(activity, netType);
    }

    /**
     * Switches LogUtils between plain logging and no logging. The encryption flag is always set to
     * the opposite of the logging flag.
     */
    @Override
    public void setLogEnabled(boolean enabled) {
        if (enabled) {
            //打开日志
            LogUtils.LOG_ON = true;
            LogUtils.useEncypt = false;
        } else {
            //关闭日志
            LogUtils.LOG_ON = false;
            LogUtils.useEncypt = true;
        }
    }

    /**
     * Reads the stored uuid rather than the commonUserId field, and gives "0" until a login has
     * stored one. It uses the activity field, which initSdk sets.
     */
    @Override
    public String getUserId() {
        return (String) SPUtils.get(activity, "common_user_id_key", "0");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // Intents go to the channel SDK unchanged.
        ConsoleGameSDKManager.newInstance().onNewIntent(newIntent);
    }

    /**
     * The lifecycle hooks are empty, and none of them are forwarded to the channel SDK.
     */
    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Forwards every result to the channel SDK. After a successful pay result for an offline game,
     * it asks the player to confirm and then polls the server for the order status.
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
        ConsoleGameSDKManager.newInstance().onActivityResult(requestCode, resultCode, intent);
        // Order checking runs only after a RESULT_OK for request code 1008. It also needs an order
        // created by pay, an offline game, where isOnline is 0, and at least one check delay.
        // Every result is still forwarded to the channel SDK first.
        if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            // Polling is skipped when no order has been stored, when the game is online, or when
            // the server sent no delays.
            if (payValidateBean == null || isOnline != 0 || callbackDelays.isEmpty()) {
                return;
            }
            // Polling starts only after the player confirms this dialog. Dismissing it another way
            // leaves handler and retryTask null, so pay stays usable.
            final PayValidateDialog payValidateDialog = new PayValidateDialog(activity);
            payValidateDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payValidateDialog.dismiss();
                    final PayCheckRequest payCheckRequest = new PayCheckRequest();
                    // The check uses payValidateBean as it stands when the confirm button is
                    // clicked. It holds the last order that pay parsed.
                    payCheckRequest.setPayValidate(payValidateBean);

                    // The loading dialog is hidden when a check succeeds or when the first check
                    // fails. It stays up through later failures.
                    showLoading(activity, "订单正在处理...");

                    // The no-argument Handler binds to the Looper of the thread that runs this
                    // click, and its messages are handled there. Each message sends one check for
                    // the same request object.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            payCheckRequest.requestEncrypted(activity, new ResultCallback() {
                                @Override
                                public void onSuccess(String code, String message) {
                                    LogUtils.d("code = " + code + ",message = " + message);
                                    // The server's message goes to the game as the payment result,
                                    // and the counters and polling state are cleared after it.
                                    callback.payComplete(message);
                                    hideLoading();
                                    delayMillis = 0;
                                    // Resetting delayMillis and retryIndex here means a later poll
                                    // starts its counting from the field's starting value of 1.
                                    retryIndex = 1;
                                    // A successful check ends polling. Clearing retryTask and
                                    // handler lets pay place new orders again.
                                    handler.removeCallbacks(retryTask);
                                    retryTask = null;
                                    handler = null;
                                }

                                @Override
                                public void onFailure(String code, String message) {
                                    LogUtils.e("code = " + code + ",message = " + message);
                                    // The first run raises retryIndex from 1 to 2 before sending,
                                    // so a failure seen while retryIndex is 2 is the first one.
                                    // Polling goes on in the background without the loading
                                    // dialog.
                                    if (retryIndex == 2) {
                                        hideLoading();
                                        Toast.makeText(activity, "订单已转为后台处理...", Toast.LENGTH_SHORT).show();
                                    } else if (retryIndex == callbackCount + 1) {
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                        delayMillis = 0;
                                        retryIndex = 1;
                                        handler.removeCallbacks(retryTask);
                                    }
                                }
                            });
                        }
                    };

                    // Re-checks the order at the server-given intervals (seconds) until all are used up
                    retryTask = new Runnable() {
                        @Override
                        public void run() {
                            // Each run sends one check message and, while a server delay is left,
                            // schedules itself again with the next one, so there is one check per
                            // delay. The delays come in seconds, so they are multiplied by 1000.
                            if (retryIndex <= callbackCount) {
                                retryIndex = retryIndex + 1;
                                handler.sendEmptyMessage(0);
                                // The second check stops scheduling once no delay is left. With
                                // times [5], the one run moves retryIndex to 2, sends a check and
                                // schedules nothing more.
                                if (retryIndex <= callbackCount) {
                                    // retryIndex - 1 picks the next delay. For example, retryIndex
                                    // 2 reads index 1, so times [5, 10, 30] gives 10 × 1000 =
                                    // 10000 ms.
                                    delayMillis = callbackDelays.get(retryIndex - 1) * 1000;
                                    handler.postDelayed(this, delayMillis);
                                }
                            }
                        }
                    };
                    // The first check is scheduled with the delay at index 0, while retryIndex
                    // starts at 1, so each later run reads the next delay. For example, with times
                    // [5, 10, 30], retryTask first runs after 5 s. It moves retryIndex to 2, fires
                    // a check and reschedules after 10 s. The next run moves retryIndex to 3,
                    // checks and reschedules after 30 s. The last run moves retryIndex to 4 and
                    // fires the third check, with no delay left to schedule.
                    delayMillis = callbackDelays.get(0) * 1000;
                    // The first run is posted on the new handler, so every check message and
                    // reschedule goes through the same handler and thread.
                    handler.postDelayed(retryTask, delayMillis);
                }
            });
            // The dialog appears once for each qualifying result, and confirming it replaces
            // handler and retryTask with new ones.
            payValidateDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * A builder is made on each call, but a dialog is created only when none is held. Once
     * hideLoading has cleared it, the next call builds one with the new message.
     */
    private void showLoading(Context context,String msg) {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        if (loadingDialog == null) {
            loadingDialog = builder.create();
        }
        loadingDialog.show();
    }

    /**
     * The field is cleared only when the dialog is showing, so a dialog that is held but hidden is
     * shown again by the next showLoading.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Hides the loading dialog, then shows the update dialog when there is one. Both of its
     * buttons dismiss it and go on to showNoticeDialog, so the notice chain follows either choice.
     */
    private void refreshUpdateOrNotice() {
        hideLoading();
        if (updateBean != null) {
            if (updateDialog == null) {
                updateDialog = new UpdateDialog(activity, updateBean);
                updateDialog.setContinueClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        showNoticeDialog();
                    }
                });
                updateDialog.setLaterClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        showNoticeDialog();
                    }
                });
            }
            updateDialog.show();
        } else {
            showNoticeDialog();
        }
    }

    /**
     * Returns null for an empty update_cfg. A non-empty one must hold title, content and url, and
     * is_update as an int, or getString or getInt throws to the init handler.
     */
    private CommonUpdateBean parseUpdateConfig(JSONObject jsonData) throws JSONException {
        CommonUpdateBean updateBean = null;
        JSONObject updateCfg = jsonData.getJSONObject("update_cfg");
        if (updateCfg != null && updateCfg.length() > 0) {
            updateBean = new CommonUpdateBean();
            String updateTitle = updateCfg.getString("title");
            String updateContent = updateCfg.getString("content");
            String updateUrl = updateCfg.getString("url");
            int isUpdate = updateCfg.getInt("is_update");
            updateBean.setTitle(updateTitle);
            updateBean.setContent(updateContent);
            updateBean.setUrl(updateUrl);
            updateBean.setIsUpdate(isUpdate);
            LogUtils.d(updateBean.toString());
        }
        return updateBean;
    }

    /**
     * Returns null for an empty init_notice_cfg. A non-empty one must hold title, content, image,
     * url and url_type, or getString throws to the init handler.
     */
    private CommonNoticeBean parseNoticeConfig(JSONObject jsonData) throws JSONException {
        CommonNoticeBean noticeBean = null;
        JSONObject noticeCfg = jsonData.getJSONObject("init_notice_cfg");
        if (noticeCfg != null && noticeCfg.length() > 0) {
            noticeBean = new CommonNoticeBean();
            String noticeTitle = noticeCfg.getString("title");
            String noticeContent = noticeCfg.getString("content");
            String noticeImage = noticeCfg.getString("image");
            String noticeUrl = noticeCfg.getString("url");
            String noticeUrlType = noticeCfg.getString("url_type");
            noticeBean.setNoticeContent(noticeContent);
            noticeBean.setNoticeTitle(noticeTitle);
            noticeBean.setNoticeImage(noticeImage);
            noticeBean.setNoticeUrl(noticeUrl);
            noticeBean.setNoticeUrlType(noticeUrlType);
        }
        return noticeBean;
    }

    /**
     * Subscribes to channel events. Account changes and gift exchanges go through the server
     * first, while server change, game start and share success are passed to the game unchanged.
     */
    private void registerObserver() {
        ConsoleGameSDKManager.newInstance().observer(new ConsoleGameObserver() {
            @Override
            public void changeAccount(String message) {
                try {
                    // The channel message must hold userId. A parse error is only logged, and the
                    // game is not told.
                    JSONObject account = new JSONObject(message);
                    // On an account change, userId is refreshed here and commonUserId, in memory
                    // and stored, with the uuid that the new account's login returns.
                    userId = account.getString("userId");
                    // Unlike the login in handleLoginResponse, this request sets no uuid, and the
                    // server's reply supplies the uuid for the new account.
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setUserId(userId);
                    loginRequest.requestEncrypted(activity, new ResultCallback() {
                        @Override
                        public void onSuccess(String code, String message) {
                            LogUtils.d("code = " + code + ",message = " + message);
                            try {
                                // A reply without uuid is only logged, so the old uuid stays. The
                                // game still gets the raw reply through changeAccount.
                                commonUserId = new JSONObject(message).getString("uuid");
                                SPUtils.put(activity, "common_user_id_key", commonUserId);
                            } catch (JSONException e) {
                                LogUtils.e(e);
                            }
                            callback.changeAccount(message);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            // A failed login here is only logged, and the game hears nothing of
                            // the account change.
                            LogUtils.e("code = " + code + ",message = " + message);
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void changeServer(String message) {
                // Forwarded to the game unchanged, like startGame and shareSuccess below.
                callback.changeServer(message);
            }

            @Override
            public void startGame(String message) {
                callback.startGame(message);
            }

            @Override
            public void shareSuccess(String message) {
                callback.shareSuccess(message);
            }

            // Expects {"gift": {"gift_code": ...}} with an optional "role" object. The code is
            // redeemed on the server for the current user and uuid, and the server's reply goes to
            // the game.
            @Override
            public void exchangeGift(String message) {
                try {
                    JSONObject giftData = new JSONObject(message);
                    JSONObject gift = giftData.getJSONObject("gift");
                    String giftNo = gift.getString("gift_code");

                    // When the message has no role, an empty CommonRoleBean is sent with the gift
                    // code.
                    CommonRoleBean roleInfo = new CommonRoleBean();
                    if (giftData.has("role")) {
                        JSONObject role = giftData.getJSONObject("role");
                        // Missing role keys become empty strings, so a partial role object still
                        // gets through.
                        String serverId = optStringField(role, "serverId");
                        String serverName = optStringField(role, "serverName");
                        String roleId = optStringField(role, "roleId");
                        String roleName = optStringField(role, "roleName");
                        String roleLevel = optStringField(role, "roleLevel");
                        String balance = optStringField(role, "balance");
                        roleInfo.setServerId(serverId);
                        roleInfo.setServerName(serverName);
                        roleInfo.setRoleId(roleId);
                        roleInfo.setRoleName(roleName);
                        roleInfo.setRoleLevel(roleLevel);
                        roleInfo.setBalance(balance);
                    }
                    GiftCodeRequest giftCodeRequest = new GiftCodeRequest();
                    giftCodeRequest.setRoleBean(roleInfo);
                    giftCodeRequest.setUserId(userId);
                    giftCodeRequest.setUuid(commonUserId);
                    giftCodeRequest.setGiftCode(giftNo);
                    giftCodeRequest.requestEncrypted(activity, new ResultCallback() {
                        @Override
                        public void onSuccess(String code, String message) {
                            LogUtils.d("code = " + code + ",message = " + message);
                            Toast.makeText(activity, "兑换成功", Toast.LENGTH_SHORT).show();
                            callback.exchangeGift(message);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            LogUtils.e("code = " + code + ",message = " + message);
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e(e);
                    // Covers a missing gift object or gift_code, and any other JSON error in the
                    // message.
                    Toast.makeText(activity, "兑换礼包失败，解析参数错误。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Gives "" when the key is absent and the key's value otherwise, so callers need no has check.
     */
    private String optStringField(JSONObject role, String key) throws JSONException {
        String field = "";
        if (role.has(key)) {
            field = role.getString(key);
        }
        return field;
    }

    /**
     * Shows the common notice first, and the channel's dialog after it is confirmed. With no
     * common notice, the channel's dialog is shown directly, and with neither, nothing is shown.
     */
    private void showNoticeDialog() {
        if (noticeBean != null) {
            final NoticeDialog noticeDialog = new NoticeDialog(activity, noticeBean);
            noticeDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                    // The outer field is named explicitly because the local variable of the same
                    // name shadows it.
                    if (CommonSdkImpl.this.noticeDialog != null) {
                        CommonSdkImpl.this.noticeDialog.show();
                    }
                }
            });
            noticeDialog.show();
        } else {
            if (CommonSdkImpl.this.noticeDialog != null) {
                CommonSdkImpl.this.noticeDialog.show();
            }
        }
    }
}
