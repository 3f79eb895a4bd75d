/*
 * Connects the common SDK interface to GameCenterSDK for one channel. Init runs as a chain of
 * callbacks. A server request returns the app secret, GameCenterSDK is initialised and signs the
 * player in, and the token and ssoid it returns go to a server login. That login's uuid is stored
 * and reported through initFinish. Each failure along that chain is reported through initFailed
 * with the failing step's code and message. pay and getUserId rely on the ssoid and user id this
 * chain leaves behind, and most of the other interface methods are left empty.
 */
package com.cydevex.common.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.callback.ResultCallback;
import com.cydevex.common.sdk.request.InitRequest;
import com.cydevex.common.sdk.request.LoginRequest;
import com.cydevex.common.sdk.request.PayOrderRequest;
import com.cydevex.common.sdk.core.CommonSDKApiCallBack;
import com.cydevex.common.sdk.entity.CommonPayInfoBean;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.CommonShareInfoBean;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSdkApi implements SdkApi {
    /**
     * Set only by initSdk. It is used by the init chain (GameCenterSDK calls, the login request
     * and its toasts) and by getUserId. pay, reportRole and exitGame use the activity passed to
     * them instead.
     */
    private Activity activity;
    private Context context;
    /**
     * Set by initSdk. It receives initFinish from the init chain and payComplete from a successful
     * pay.
     */
    private CommonSDKApiCallBack apiCallback;
    /**
     * Server-side user id (uuid). tokenRequest seeds it from the stored value, which defaults to
     * "0", and it is replaced by the uuid that the login response returns.
     */
    private String commonUserId;
    /**
     * The ssoid from the GameCenterSDK token fetch. It is sent as the user id of the login and pay
     * requests.
     */
    private String ssoId;

    @Override
    public void setContext(Context context) {
        this.context = context;
        // activity is only set by initSdk, so before that there is no context for this toast.
        if (context == null && activity != null) {
            Toast.makeText(activity, "初始化失败，缺少参数", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {


    }

    @Override
    public void onStart(Activity mActivity) {

    }

    @Override
    public void onResume(Activity mActivity) {

    }

    @Override
    public void onStop(Activity mActivity) {

    }

    @Override
    public void onPause(Activity mActivity) {

    }

    @Override
    public void onDestroy(Activity mActivity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void supplyOrder(Activity activity) {

    }

    @Override
    public void initSdk(final Activity activity, CommonSDKApiCallBack apiCallBack) {
        this.activity = activity;
        this.apiCallback = apiCallBack;
        // this.activity was just assigned, so on a null activity there is no context for the
        // toast below.
        if (this.activity == null || this.apiCallback == null) {
            if (this.activity != null) {
                Toast.makeText(this.activity, "初始化失败，缺少参数", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only reached when both activity and callback are non-null, which initFailed and
            // initFinish below depend on. Step one fetches this channel's config, because
            // GameCenterSDK.init needs package_cfg.appSecret and doLogin must come after init.
            InitRequest initRequest = new InitRequest();
            initRequest.requestEncrypted(activity, new ResultCallback() {
                @Override
                public void onSuccess(String code, String message) {
                    // 返回内容含有appSecret，不写入日志
                    LogUtils.d("code = " + code);
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // getJSONObject and getString throw JSONException when package_cfg or
                        // appSecret is missing, which lands in the catch below and reports code
                        // "404".
                        JSONObject packageCfg = jsonObject.getJSONObject("package_cfg");
                        String appSecret = packageCfg.getString("appSecret");
                        GameCenterSDK.init(appSecret, GameCenterSdkApi.this.activity);
                        // A successful doLogin only means the platform account is signed in. Init
                        // is not finished until the server login in tokenRequest returns a uuid.
                        GameCenterSDK.getInstance().doLogin(GameCenterSdkApi.this.activity, new ApiCallback() {
                            public void onSuccess(String resultMsg) {
                                LogUtils.d("resultMsg = " + resultMsg);
                                //获取token
                                tokenRequest();
                            }

                            public void onFailure(String resultMsg, int resultCode) {
                                LogUtils.e("resultMsg = " + resultMsg + ", resultCode = " + resultCode);
                                // The platform's int result code is passed on as a string, e.g. -1
                                // becomes "-1".
                                initFailed(String.valueOf(resultCode), resultMsg);
                            }
                        });
                    } catch (JSONException e) {
                        LogUtils.e(e);
                        initFailed("404", "解析数据异常");
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    LogUtils.e("code = " + code + ",message = " + message);
                    initFailed(code, message);
                }
            });
        }
    }

    /**
     * Second half of init. It fetches the token and ssoid from GameCenterSDK, then logs in to the
     * server with the ssoid as user id, the stored uuid and the token. It is called only from the
     * doLogin success callback, so GameCenterSDK.init has already run.
     */
    private void tokenRequest() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    String token = jsonObject.getString("token");
                    GameCenterSdkApi.this.ssoId = jsonObject.getString("ssoid");
                    // Read before the login request so the request can carry the uuid from an
                    // earlier login, or "0" when none has been saved yet.
                    GameCenterSdkApi.this.commonUserId = (String) SPUtils.get(GameCenterSdkApi.this.activity, "common_user_id_key", "0");
                    //登陆


                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setUserId(ssoId);
                    loginRequest.setUuid(GameCenterSdkApi.this.commonUserId);
                    loginRequest.setToken(token);
                    loginRequest.requestEncrypted(activity, new ResultCallback() {
                        @Override
                        public void onSuccess(String code, String message) {
                            LogUtils.d("code = " + code + ",message = " + message);
                            try {
                                JSONObject resultJson = new JSONObject(message);
                                // The server's uuid replaces both the field and the stored value
                                // under the key getUserId reads. Example: stored "0", response
                                // {"uuid":"u1",...} leaves commonUserId "u1", and getUserId() then
                                // returns "u1".
                                String uuid = resultJson.getString("uuid");
                                GameCenterSdkApi.this.commonUserId = uuid;
                                SPUtils.put(activity, "common_user_id_key", uuid);
                                // The success JSON keeps the server's code, a fixed success
                                // message and the whole server response under data.
                                JSONObject loginJson = new JSONObject();
                                loginJson.put("code", code);
                                loginJson.put("message", "初始化成功");
                                loginJson.put("data", resultJson);
                                // initFinish reports success only after the server login succeeds;
                                // each earlier failure is reported with its code and message.
                                apiCallback.initFinish(loginJson.toString());
                            } catch (Exception e) {
                                LogUtils.e(e);
                                Toast.makeText(activity, "Contoso服务器数据异常,缺少uuid字段，请联系技术人员!", Toast.LENGTH_SHORT).show();
                                initFailed("404", "解析数据异常");
                            }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            LogUtils.e("code = " + code + ",message = " + message);
                            // The server's own message is shown to the player and then passed on
                            // unchanged as the init failure.
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            initFailed(code, message);
                        }
                    });


                } catch (Exception e) {
                    LogUtils.e(e);
                    initFailed("404", "解析数据异常");
                }
            }

            public void onFailure(String resultMsg, int resultCode) {
                LogUtils.e("无法获取Token resultMsg = " + resultMsg + ", resultCode = " + resultCode);
                initFailed(String.valueOf(resultCode), resultMsg);
            }
        });

    }

    // Tells the game that init failed, with the code and message of the step that failed.
    private void initFailed(String code, String message) {
        // Produces {"code":code,"message":message} with no data key. Callers pass the failing
        // step's own code, or "404" for a response that could not be parsed.
        try {
            JSONObject failJson = new JSONObject();
            failJson.put("code", code);
            failJson.put("message", message);
            apiCallback.initFinish(failJson.toString());
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void showMain(Activity activity) {

    }

    @Override
    public void pay(final Activity activity, CommonPayInfoBean commonPayInfoBean) {
        // Asks the server to create an order from the game's pay info, then hands the returned
        // order fields to GameCenterSDK.doPay. The game hears back only through payComplete, and
        // only when doPay succeeds.
        PayOrderRequest payOrderRequest = new PayOrderRequest();
        // ssoId and commonUserId are only set after login, so paying earlier sends nulls.
        payOrderRequest.setUserId(ssoId);
        payOrderRequest.setUuid(commonUserId);
        payOrderRequest.setPayInfo(commonPayInfoBean);
        payOrderRequest.requestEncrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    final String orderId = jsonObject.getString("order_id");
                    final String product_name = jsonObject.getString("product_name");
                    final String product_desc = jsonObject.getString("product_desc");
                    final String amount = jsonObject.getString("amount");
                    final String callback_info = jsonObject.getString("callback_info");
                    final String sdk_notify_url = jsonObject.getString("sdk_notify_url");

                    // amount arrives as a string in the server response and is parsed to int, e.g.
                    // "600" becomes 600. The order id and callback_info become the PayInfo
                    // constructor arguments.
                    PayInfo apiPayInfo = new PayInfo(orderId, callback_info, Integer.parseInt(amount));
                    apiPayInfo.setProductDesc(product_desc);
                    apiPayInfo.setProductName(product_name);
                    apiPayInfo.setCallbackUrl(sdk_notify_url);
                    GameCenterSDK.getInstance().doPay(activity, apiPayInfo, new ApiCallback() {
                        public void onSuccess(String resultMsg) {
                            LogUtils.d("支付成功：resultMsg = " + resultMsg);
                            try {
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("resultMsg", resultMsg);
                                // code is always 0 on this path. order_id is the id from the
                                // server's order response, not one supplied by the game.
                                resultJson.put("code", 0);
                                resultJson.put("order_id", orderId);
                                apiCallback.payComplete(resultJson.toString());
                            } catch (JSONException e) {
                                LogUtils.e(e);
                            }
                        }

                        // A failed doPay only logs and shows the message as a toast; payComplete
                        // is not called.
                        public void onFailure(String resultMsg, int resultCode) {
                            LogUtils.e("支付失败：resultMsg = " + resultMsg + "，resultCode = " + resultCode);
                            Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("code = " + code + ",message = " + message);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void showAccountManager(Activity activity) {

    }

    @Override
    public void deliverNotice(Activity activity, String orderId, String secretCode) {

    }

    @Override
    public void reportRole(Activity activity, CommonRoleBean roleBean, int type) {
        // level stays 0 when the role level is null or empty, since TextUtils.isEmpty covers both.
        // Otherwise "35" becomes 35, and text that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        int level = 0;
        String roleid = roleBean.getRoleId();
        String rolename = roleBean.getRoleName();
        if (TextUtils.isEmpty(roleBean.getRoleLevel())) {
        } else {
            level = Integer.parseInt(roleBean.getRoleLevel());
        }
        String serverid = roleBean.getServerId();
        String servername = roleBean.getServerName();
        // The fixed "chapter" string and null fill the last two ReportUserGameInfoParam arguments.
        ReportUserGameInfoParam param = new ReportUserGameInfoParam(roleid, rolename, level, serverid, servername, "chapter", null);
        ApiCallback reportCallback = new ApiCallback() {
            public void onSuccess(String resultMsg) {
                // Both outcomes show the SDK's result message as a toast as well as logging it.
                Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
                LogUtils.d("上传玩家在游戏中的角色信息，" + "resultMsg : " + resultMsg);
            }

            public void onFailure(String resultMsg, int resultCode) {
                LogUtils.e("上传玩家在游戏中的角色信息，" + "resultMsg : " + resultMsg);
                Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
            }
        };
        GameCenterSDK.getInstance().doReportUserGameInfoData(param, reportCallback);


    }

    @Override
    public void share(Activity activity, CommonShareInfoBean shareInfoBean) {

    }

    @Override
    public String getCommonSdkVersion() {
        return "1.0.0_20180621";
    }

    @Override
    public String getChannelSdkVersion() {
        return "1.0";
    }

    @Override
    public void setNetHostType(Activity activity, int netHostType) {
        // Stores the int through SPUtils under net_host_type_key; the value is not range-checked
        // here.
        SPUtils.put(activity, "net_host_type_key", netHostType);
    }


    @Override
    public void setLogEnabled(boolean logEnabled) {
        if (logEnabled) {
            LogUtils.LOG_ON = true;
            LogUtils.useEncypt = false;
        } else {
            LogUtils.LOG_ON = false;
            // Turning logging off also turns log encryption on, and turning it on turns
            // encryption off.
            LogUtils.useEncypt = true;

        }
    }


    @Override
    public void closeAd(Activity activity, String id) {

    }

    @Override
    public void showAd(Activity activity, String id, int x, int y, int width, int height) {

    }

    @Override
    public void showScene(Activity activity, String scene) {

    }

    @Override
    public void exitGame(final Activity activity) {
        // onExit lets GameCenterSDK run its exit flow. The game process is ended only from its
        // exitGame callback.
        GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
            public void exitGame() {
                AppUtil.exitGameProcess(activity);//结束游戏进程
            }
        });
    }

    @Override
    public String getUserId() {
        // Reads the stored uuid rather than the commonUserId field. It returns "0" until a server
        // login has saved a uuid, and the last saved uuid after that.
        return (String) SPUtils.get(activity, "common_user_id_key", "0");
    }


}
