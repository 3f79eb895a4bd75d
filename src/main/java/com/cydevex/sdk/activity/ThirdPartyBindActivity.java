/*
 * Lists the third-party accounts stored in the local "third_party_bind" table and lets the user
 * link QQ, WeChat or a phone number to the current user. onCreate builds the WeChat and QQ clients
 * before the list is set up, because item clicks test those clients for null. The QQ path starts
 * with a login, returns through onActivityResult and Tencent.onActivityResultData into
 * qqLoginListener, which stores the token and openId, fetches the nickname, and only then calls
 * bindThirdPartyAccount, which reads both fields. A confirmed bind updates the UserBean row and
 * finishes with RESULT_OK, as does a successful return from the phone screen.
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

import com.cydevex.sdk.config.SessionInfo;
import com.cydevex.sdk.adapter.LayoutAdapter;
import com.cydevex.sdk.adapter.ViewHolder;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.request.BindRequest;
import com.cydevex.sdk.utils.ClickGuard;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.ThirdPartyBean;
import com.cydevex.sdk.entity.UserBean;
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
 * 第三方账号绑定界面.
 */
public class ThirdPartyBindActivity extends BaseActivity {

    /**
     * 绑定手机界面请求码.
     */
    public static final int BIND_PHONE_REQUEST_CODE = 1;
    private TextView descriptionText;
    private ListView listView;
    /**
     * Filled in setupThirdPartyList; the click listener indexes this same list by position, so it
     * must match what the adapter shows.
     */
    private List<ThirdPartyBean> thirdPartyBeans;

    /**
     * Holds the whole third-party section; it is hidden when the table has no rows.
     */
    private LinearLayout thirdPartyLayout;
    public static Activity mActivity;
    /*********************************************************微信***********************************************************/
    /**
     * 微信的api.
     */
    private IWXAPI wxApi;
    /*********************************************************QQ***********************************************************/

    /**
     * QQ第三方登录.
     */
    Tencent qqTencent;
    /**
     * QQ的openId.
     */
    private String openId;
    /**
     * qq用户名称.
     */
    String nickname;

    /**
     * QQ登陆监听返回.
     */
    IUiListener qqLoginListener = new JsonUiListener() {

        // Reached only after JsonUiListener has rejected null or empty login responses, so
        // jsonObject here always has at least one key.
        @Override
        protected void onTokenReceived(JSONObject jsonObject) {


            LogUtils.d("qq login complete");

            // Sets openId, which bindThirdPartyAccount later sends as the bind uid; if parsing
            // fails it shows a toast but returns normally, so the user-info request below still
            // runs.
            handleQqToken(jsonObject);
            //接着请求用户信息
            //步骤2:通过Tencent类的接口实现请求用户信息:其中实现IUiListener中的回调方法，该回调方法是请求成功的回调。在返回数据ret中,可以得到用户的基本信息。
            UserInfo mInfo = new UserInfo(ThirdPartyBindActivity.this, qqTencent.getQQToken());
            mInfo.getUserInfo(new IUiListener() {

                @Override
                public void onComplete(Object response) {

                    // A null user-info response is dropped with no message.
                    if (null != response) {
                        JSONObject object = (JSONObject) response;

                        LogUtils.d(object.toString());

                        try {
                            int ret = object.getInt("ret");//返回码

                            // Only ret 0 counts as success; any other value shows the returned msg
                            // text.
                            if (ret == 0) {
                                nickname = object.getString("nickname");
                                // An empty nickname is replaced so the bind request always carries
                                // a non-empty user name.
                                if (TextUtils.isEmpty(nickname)) {
                                    nickname = "无昵称";
                                }
                                //拿到一切信息,开始绑定账号
                                bindThirdPartyAccount();
                            } else {
                                String msg = object.getString("msg");//返回信息
                                Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败,msg = " + msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing ret, nickname or msg key ends here.
                            LogUtils.e(e);
                            Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the user-info step is only logged, unlike a cancelled login,
                    // which shows a toast.
                    LogUtils.d("getUserInfo onCancel");
                }

                @Override
                public void onError(UiError uiError) {
                    LogUtils.e("getUserInfo onError: " + uiError.errorDetail);
                    Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field points to the latest instance until it is destroyed.
        mActivity = ThirdPartyBindActivity.this;
        //初始化微信和qq的SDK
        initSdkClients();

        //获取控件
        descriptionText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_console_game_setting_account_thirdparty_bottom_description"));
        listView = (ListView) findViewById(ResourceUtil.getResId(this, "id", "listview"));
        thirdPartyLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_thirdparty"));

        // Must run after the view lookups, since it uses thirdPartyLayout, listView and
        // descriptionText.
        setupThirdPartyList();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points at this instance, so destroying
        // an older instance cannot null out a newer one.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout and string ids are looked up by name through ResourceUtil instead of generated
        // constants.
        return ResourceUtil.getResId(this, "layout", "console_game_setting_account_thirdparty");
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(ResourceUtil.getResId(this, "string", "console_game_account_manager_thirdparty_bind_account"));
    }

    /**
     * 查询并加载已绑定的第三方账号.
     */
    private void setupThirdPartyList() {
        // Each row's id picks the bind flow in the click listener and its name and resId fill the
        // row.
        thirdPartyBeans = DBManager.getInstance().queryAll(ThirdPartyBean.class, "third_party_bind");
        // Both null and an empty result hide the section; neither the adapter nor the click
        // listener is set then.
        if (thirdPartyBeans != null && thirdPartyBeans.size() > 0) {
            //设置布局可见
            thirdPartyLayout.setVisibility(View.VISIBLE);
            //为列表添加适配器
            listView.setAdapter(new LayoutAdapter<ThirdPartyBean>(this, ResourceUtil.getResId(this, "layout", "console_game_setting_account_thirdparty_item"),
                    thirdPartyBeans) {

                @Override
                protected void convert(ViewHolder viewHolder, ThirdPartyBean item, int position) {
                    viewHolder.setImageResource(ResourceUtil.getResId(ThirdPartyBindActivity.this, "id", "iv_console_game_setting_account_thirdparty_icon"),
                            item.getResId());
                    // The label is the row name prefixed with "绑定", for example a row named QQ
                    // shows "绑定QQ".
                    viewHolder.setText(ResourceUtil.getResId(ThirdPartyBindActivity.this, "id", "tv_console_game_setting_account_thirdparty_name"), "绑定" + item.getName());


                }
            });

            //绑定点击监听器
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bean id, not the list position, selects the flow, so row order in the
                    // table does not change behaviour.
                    int bindType = thirdPartyBeans.get(position).getId();
                    switch (bindType) {
                        case 1: // QQ
                            // Each known id checks ClickGuard before acting; the default branch
                            // never consults it.
                            if (!ClickGuard.isClickAllowed()) return;
                            if (qqTencent != null) {
                                bindQq();
                            } else {
                                Toast.makeText(ThirdPartyBindActivity.this, "QQ初始化失败!", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 2: // 微信
                            if (!ClickGuard.isClickAllowed()) return;
                            if (wxApi != null) {
                                // Stores 1 under wxentryactivity_result_type before bindWeChat
                                // runs, even if WeChat then turns out not to be installed.
                                SPUtils.put(ThirdPartyBindActivity.this, "wxentryactivity_result_type", 1);
                                bindWeChat();
                            } else {
                                Toast.makeText(ThirdPartyBindActivity.this, "微信初始化失败!", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 3: // 手机号
                            if (!ClickGuard.isClickAllowed()) return;
                            Intent intent = new Intent(ThirdPartyBindActivity.this, PhoneNumberActivity.class);
                            // Opens the phone screen with type 1; its RESULT_OK comes back to
                            // onActivityResult under BIND_PHONE_REQUEST_CODE.
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, BIND_PHONE_REQUEST_CODE);
                            break;

                        default:
                            break;
                    }
                }
            });

            //设置底部描述文本
            descriptionText.setText(getResources().getString(ResourceUtil.getResId(this, "string",
                    "console_game_account_manager_thirdparty_bind_account_bottom_description")));
        } else {
            //布局隐藏
            thirdPartyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 微信绑定.
     */
    private void bindWeChat() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(ThirdPartyBindActivity.this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            // Only the auth request is sent here; no method in this class receives WeChat's reply.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value is fixed, so every request from this screen carries the same string.
            req.state = "sdk_wechat";
            wxApi.sendReq(req);
        }
    }

    /**
     * QQ绑定.
     */
    private void bindQq() {
        if (!qqTencent.isQQInstalled(this)) {
            Toast.makeText(ThirdPartyBindActivity.this, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        } else {
            // With no valid session a login starts; with a valid session the tap only logs out,
            // and a further tap is needed to log in again.
            if (!qqTencent.isSessionValid()) {

                // The login result arrives through onActivityResult, which hands it to
                // qqLoginListener via Tencent.onActivityResultData.
                qqTencent.login(this, "all", qqLoginListener);
            } else {
                qqTencent.logout(this);
            }
        }
    }


    /**
     * 初始化第三方微信和qq的SDK.
     */
    private void initSdkClients() {
        // Both app ids come from SessionInfo, and WeChat is registered once per activity creation.
        final String wechatAppId = SessionInfo.getInstance().getWechatAppId();
        String qqAppId = SessionInfo.getInstance().getQqAppId();
        //1,微信初始化
        wxApi = WXAPIFactory.createWXAPI(this, wechatAppId, false);
        //将该app注册到微信
        wxApi.registerApp(wechatAppId);
        //2,QQ初始化
        qqTencent = Tencent.createInstance(qqAppId, getApplicationContext());
    }

    /**
     * qq登陆第二步
     *
     * @param loginResult QQ登录返回的JSON
     */
    private void handleQqToken(JSONObject loginResult) {

        try {
            // getString throws on any missing key; if access_token or expires_in is missing,
            // openId keeps whatever value an earlier login set.
            String token = loginResult.getString("access_token");
            String expires = loginResult.getString("expires_in");
            openId = loginResult.getString("openid");

            LogUtils.d("expires = " + expires + ",openId = " + openId);

            // The token is applied only when all three values are non-empty; otherwise the Tencent
            // session is left unchanged without any message.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                qqTencent.setAccessToken(token, expires);
                qqTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定第三方账号.
     */
    final void bindThirdPartyAccount() {
        // Falls back to the given default when no user id has been saved.
        String userId = (String) SPUtils.get(ThirdPartyBindActivity.this, "user_id_key", "");
        //封装绑定参数
        BindRequest bindRequest = new BindRequest();
        bindRequest.setUserId(userId);
        // openId and nickname come from the QQ steps, so this method must only run after
        // handleQqToken and the nickname lookup have set them.
        bindRequest.setBindUid(openId);
        bindRequest.setBindUser(nickname);
        // The bind type is always sent as "1" and every message below names QQ, so this method
        // serves only the QQ path.
        bindRequest.setBindType("1");

        bindRequest.requestDecrypted(this, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                try {
                    // The success message is parsed as the JSON body; any missing key throws and
                    // ends in the failure toast.
                    JSONObject jsonObject = new JSONObject(message);
                    String userId = jsonObject.getString("user_id");
                    String bindType = jsonObject.getString("bind_type");
                    String bindUid = jsonObject.getString("bind_uid");
                    String bindUser = jsonObject.getString("bind_user");
                    int bind = jsonObject.getInt("bind");
                    // Only bind equal to 1 updates the local record; any other value is reported
                    // as a failure.
                    if (bind == 1) {
                        //1,更新本地数据库
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("userId", userId);
                        contentValues.put("bindType", bindType);
                        contentValues.put("bindUid", bindUid);
                        contentValues.put("bindUser", bindUser);
                        // The row is matched on the user_id returned by the server, which shadows
                        // the preference-based userId of the outer method.
                        boolean updated = DBManager.getInstance().updateByPrimaryKey(UserBean.class, contentValues, "userId", userId);
                        if (updated) {
                            Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定成功", Toast.LENGTH_SHORT).show();
                            // RESULT_OK is set before finishing so the calling screen learns the
                            // bind succeeded.
                            ThirdPartyBindActivity.this.setResult(RESULT_OK);
                            ThirdPartyBindActivity.this.finish();
                        } else {
                            LogUtils.e("数据库异常:更新用户信息失败。");
                            Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtils.e(e);
                    Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                // On failure the server's message text is shown as is.
                Toast.makeText(ThirdPartyBindActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ登录请求码, 10102: QQ应用栏请求码
        if (requestCode == 11101 || requestCode == 10102) {
            //qq登录授权返回
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        } else {
            // Any other request code, or a phone result other than RESULT_OK, is ignored and the
            // screen stays open.
            if (requestCode == BIND_PHONE_REQUEST_CODE && resultCode == RESULT_OK) {
                //绑定手机返回
                ThirdPartyBindActivity.this.setResult(RESULT_OK);
                ThirdPartyBindActivity.this.finish();
            }
        }

    }


    /**
     * QQ登录授权回调,过滤空数据后交给onTokenReceived处理.
     */
    class JsonUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            // A null or key-less object is treated as a server error, so onTokenReceived never
            // receives empty data.
            if (jsonObject == null || jsonObject.length() == 0) {
                LogUtils.e("QQ服务器异常:没有正常返回数据。");
                Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
                return;
            }
            onTokenReceived(jsonObject);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.e("QQ服务器异常:" + uiError.errorDetail);
            Toast.makeText(ThirdPartyBindActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            // Cancelling the QQ login only shows a toast; nothing else is changed.
            Toast.makeText(ThirdPartyBindActivity.this, "取消QQ绑定", Toast.LENGTH_SHORT).show();
        }

        /**
         * Empty by default; qqLoginListener overrides it with the token and user-info steps.
         */
        protected void onTokenReceived(JSONObject response) {
        }
    }
}
