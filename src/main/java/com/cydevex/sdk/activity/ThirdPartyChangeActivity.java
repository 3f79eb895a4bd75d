/*
 * Lets the user replace the signed-in account with another one already bound to QQ, WeChat or a
 * phone number. onCreate reads the rows of the "third_party_bind" table into a list, and a tap on
 * a row starts a QQ login, a WeChat auth request or the phone screen, chosen by the row's id. A QQ
 * login goes through qqLoginListener and then the QQ user-info call, and ends in changeAccount.
 * changeAccount asks the server for the bound account, replaces the local user row and the stored
 * user id, notifies the game and finishes with RESULT_OK. The phone path ends in onActivityResult,
 * which closes this screen when the phone screen reports success.
 */
package com.cydevex.sdk.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.db.DBManager;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.adapter.LayoutAdapter;
import com.cydevex.sdk.adapter.ViewHolder;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.config.SessionInfo;
import com.cydevex.sdk.entity.ThirdPartyBean;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.cydevex.sdk.request.ChangeBindRequest;
import com.cydevex.sdk.utils.ClickGuard;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号界面：用QQ、微信或手机号登录已绑定的账号.
 */
public class ThirdPartyChangeActivity extends BaseActivity {

    /**
     * 手机号切换时PhoneNumberActivity的请求码和type.
     */
    public static final int CHANGE_PHONE_REQUEST_CODE = 1;
    public static final int CHANGE_PHONE_TYPE = 2;

    // The WeChat login result (ConsoleGameSDKBaseActivity) closes this screen through this field.
    public static Activity mActivity;

    /**
     * Filled once in onCreate. The click listener maps a tapped position back to a row id through
     * this list, so its order must match the adapter's.
     */
    private List<ThirdPartyBean> thirdPartyBeans;
    /**
     * Registered with the WeChat app id in onCreate; loginWeChat sends its auth request through
     * it.
     */
    private IWXAPI wxApi;
    private Tencent qqTencent;
    /**
     * Written by the QQ login callback and read later by the nested user-info callback, which has
     * no other way to reach the openid.
     */
    private String openId;

    /**
     * QQ登录返回：保存令牌，再取昵称，然后切换账号.
     */
    private IUiListener qqLoginListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            // A null or empty reply counts as a failed login, and nothing after this runs.
            if (jsonObject == null || jsonObject.length() == 0) {
                Toast.makeText(ThirdPartyChangeActivity.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Token, expiry and openid are all set on qqTencent before the UserInfo below is built
            // from getQQToken(). If any of these keys is missing, the login stops with a failure
            // toast.
            try {
                openId = jsonObject.getString("openid");
                qqTencent.setAccessToken(jsonObject.getString("access_token"), jsonObject.getString("expires_in"));
                qqTencent.setOpenId(openId);
            } catch (JSONException e) {
                LogUtils.e(e);
                Toast.makeText(ThirdPartyChangeActivity.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
                return;
            }
            UserInfo userInfo = new UserInfo(ThirdPartyChangeActivity.this, qqTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {

                @Override
                public void onComplete(Object response) {
                    try {
                        JSONObject object = (JSONObject) response;
                        // A ret of 0 is the only success case; any other value shows the server's
                        // msg, and the account is not changed.
                        if (object.getInt("ret") == 0) {
                            String nickname = object.getString("nickname");
                            // An empty nickname still switches the account, and is sent as the
                            // placeholder "无昵称".
                            if (TextUtils.isEmpty(nickname)) {
                                nickname = "无昵称";
                            }
                            ChangeBindRequest changeBindRequest = new ChangeBindRequest();
                            changeBindRequest.setBindUid(openId);
                            changeBindRequest.setBindUser(nickname);
                            // QQ is sent as bind type "1", with the openid as the bind uid and the
                            // nickname as the bind user.
                            changeBindRequest.setBindType("1");
                            changeAccount(ThirdPartyChangeActivity.this, changeBindRequest);
                        } else {
                            Toast.makeText(ThirdPartyChangeActivity.this, "QQ登录失败,msg = " + object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e);
                        Toast.makeText(ThirdPartyChangeActivity.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    LogUtils.e("getUserInfo onError: " + uiError.errorDetail);
                    Toast.makeText(ThirdPartyChangeActivity.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    // Cancelling the profile fetch only logs; there is no toast and no switch.
                    LogUtils.d("getUserInfo onCancel");
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.e("QQ服务器异常:" + uiError.errorDetail);
            Toast.makeText(ThirdPartyChangeActivity.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ThirdPartyChangeActivity.this, "取消QQ登录", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the WeChat result handler can close this screen even when onCreate returns
        // early below.
        mActivity = this;
        //微信和QQ的SDK，与绑定界面相同
        String wechatAppId = SessionInfo.getInstance().getWechatAppId();
        // The false argument turns off the SDK's signature check. registerApp must run before
        // loginWeChat sends a request.
        wxApi = WXAPIFactory.createWXAPI(this, wechatAppId, false);
        wxApi.registerApp(wechatAppId);
        qqTencent = Tencent.createInstance(SessionInfo.getInstance().getQqAppId(), getApplicationContext());

        TextView descriptionText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_console_game_setting_account_thirdparty_bottom_description"));
        ListView listView = (ListView) findViewById(ResourceUtil.getResId(this, "id", "listview"));
        LinearLayout thirdPartyLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_thirdparty"));

        // Same rows as the bind screen: the "third_party_bind" table; none hides the section.
        thirdPartyBeans = DBManager.getInstance().queryAll(ThirdPartyBean.class, "third_party_bind");
        // With no rows the section is hidden and onCreate stops, so neither the click listener nor
        // the description text is set.
        if (thirdPartyBeans == null || thirdPartyBeans.isEmpty()) {
            thirdPartyLayout.setVisibility(View.GONE);
            return;
        }
        thirdPartyLayout.setVisibility(View.VISIBLE);
        listView.setAdapter(new LayoutAdapter<ThirdPartyBean>(this, ResourceUtil.getResId(this, "layout", "console_game_setting_account_thirdparty_item"),
                thirdPartyBeans) {

            @Override
            protected void convert(ViewHolder viewHolder, ThirdPartyBean item, int position) {
                viewHolder.setImageResource(ResourceUtil.getResId(ThirdPartyChangeActivity.this, "id", "iv_console_game_setting_account_thirdparty_icon"),
                        item.getResId());
                // The label is the stored name followed by "登录"; for example, a row named "QQ"
                // reads "QQ登录".
                viewHolder.setText(ResourceUtil.getResId(ThirdPartyChangeActivity.this, "id", "tv_console_game_setting_account_thirdparty_name"), item.getName() + "登录");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickGuard rejects are dropped before any login starts.
                if (!ClickGuard.isClickAllowed()) return;
                // By bean id as on the bind screen: 1 QQ, 2 WeChat, 3 phone number.
                switch (thirdPartyBeans.get(position).getId()) {
                    case 1:
                        loginQq();
                        break;
                    case 2:
                        loginWeChat();
                        break;
                    case 3:
                        Intent intent = new Intent(ThirdPartyChangeActivity.this, PhoneNumberActivity.class);
                        intent.putExtra("type", CHANGE_PHONE_TYPE);
                        // Only a RESULT_OK reply with this request code closes this screen in
                        // onActivityResult; any other reply leaves it open.
                        startActivityForResult(intent, CHANGE_PHONE_REQUEST_CODE);
                        break;
                    // Ids other than 1, 2 and 3 do nothing.
                    default:
                        break;
                }
            }
        });
        descriptionText.setText(getResources().getString(ResourceUtil.getResId(this, "string",
                "console_game_account_manager_account_change_bottom_description")));
    }

    @Override
    protected int getLayoutId() {
        // Layout and title are looked up by resource name through ResourceUtil, not through R
        // constants.
        return ResourceUtil.getResId(this, "layout", "console_game_setting_account_thirdparty");
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(ResourceUtil.getResId(this, "string", "console_game_account_manager_account_change"));
    }

    /**
     * QQ登录，已有会话时先退出，以便选择账号.
     */
    private void loginQq() {
        if (!qqTencent.isQQInstalled(this)) {
            Toast.makeText(this, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (qqTencent.isSessionValid()) {
            qqTencent.logout(this);
        }
        // The QQ result returns through onActivityResult, which passes it to qqLoginListener
        // through Tencent.onActivityResultData.
        qqTencent.login(this, "all", qqLoginListener);
    }

    /**
     * 微信登录，结果由微信回调界面（ConsoleGameSDKBaseActivity）切换账号.
     */
    private void loginWeChat() {
        // 2 tells the WeChat result handler that the reply is a login; set it before the request.
        SPUtils.put(this, "wxentryactivity_result_type", 2);
        // Without WeChat installed, only a toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat returns this state unchanged in its auth response.
            req.state = "sdk_wechat";
            wxApi.sendReq(req);
        }
    }

    /**
     * 切换账号：发送ChangeBindRequest，成功后换掉本地用户、通知游戏，并以RESULT_OK关闭activity.
     */
    static void changeAccount(final Activity activity, ChangeBindRequest changeBindRequest) {
        // The activity is used for the request, SharedPreferences and the toasts, and is finished
        // with RESULT_OK on success. If any of user_id, bind_type, bind_uid or bind_user is
        // missing, a failure toast appears before anything local changes.
        changeBindRequest.requestDecrypted(activity, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    JSONObject json = new JSONObject(message);
                    String userId = json.getString("user_id");
                    ContentValues values = new ContentValues();
                    values.put("userId", userId);
                    values.put("bindType", json.getString("bind_type"));
                    values.put("bindUid", json.getString("bind_uid"));
                    values.put("bindUser", json.getString("bind_user"));
                    // The local table holds only the current user, as after login.
                    String oldUserId = (String) SPUtils.get(activity, "user_id_key", "");
                    DBManager.getInstance().deleteByPrimaryKey(UserBean.class, "userId", oldUserId);
                    SPUtils.put(activity, "user_id_key", userId);
                    // Only a successful insert notifies the game and closes the screen. When
                    // insert returns false, the activity stays open and shows a failure toast.
                    if (DBManager.getInstance().insert(UserBean.class, values)) {
                        Toast.makeText(activity, "切换账号成功", Toast.LENGTH_SHORT).show();
                        JSONObject js = new JSONObject();
                        js.put("userId", userId);
                        // The game receives a JSON string holding only the new id, for example
                        // {"userId":"42"}.
                        ConsoleGameSubject.newInstance().changeAccount(js.toString());
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        LogUtils.e("数据库错误:更换用户信息失败。");
                        Toast.makeText(activity, "切换账号失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtils.e(e);
                    Toast.makeText(activity, "切换账号失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                // The server's message is shown as it is.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ登录请求码, 10102: QQ应用栏请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // QQ results go to the same listener loginQq used, so the login continues in
            // qqLoginListener.onComplete.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        } else if (requestCode == CHANGE_PHONE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The phone screen has already changed the account.
            setResult(RESULT_OK);
            finish();
        }
    }
}
