/*
 * Account screen that shows the stored role and the local user, and runs binding, unbinding,
 * account change, server change and game start. loadData reads the role from SPUtils and the user
 * from DBManager by the saved user id, then enables either bind or unbind. It runs on create,
 * after a successful direct unbind, and whenever a child screen returns RESULT_OK. Phone unbinding
 * goes through PhoneNumberActivity, and other unbinds send UnbindRequest here. saveBinding writes
 * the server's binding reply into the local user row and is shared with PhoneNumberActivity.
 * Changing the server or starting the game hands a user-id JSON to ConsoleGameSubject and closes
 * the screen.
 */
package com.cydevex.sdk.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.db.DBManager;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.cydevex.sdk.request.UnbindRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理界面：区服、角色、游戏ID、绑定账号，以及绑定、解绑、切换账号、切换区服、开始游戏.
 */
public class AccountManagerActivity extends BaseActivity {

    /**
     * 手机解绑时PhoneNumberActivity的type.
     */
    public static final int UNBIND_PHONE_TYPE = 3;

    private View serverLayout;
    private View roleLayout;
    private TextView serverNameText;
    private TextView roleNameText;
    private TextView gameIdText;
    private TextView bindUserText;
    private Button unbindButton;
    private Button bindButton;

    /**
     * Assigned by loadData at the end of onCreate, before any click can arrive, and reloaded after
     * every binding change; the click handlers and userJson read it.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by resource name through ResourceUtil; the layout was already set by
        // BaseActivity.onCreate through getLayoutId.
        serverLayout = findViewById(ResourceUtil.getResId(this, "id", "ll_game_server"));
        roleLayout = findViewById(ResourceUtil.getResId(this, "id", "ll_game_role"));
        serverNameText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_server_name"));
        roleNameText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_role_name"));
        gameIdText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_game_id"));
        bindUserText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_bind_user"));
        unbindButton = (Button) findViewById(ResourceUtil.getResId(this, "id", "btn_account_manager_unbinding"));
        bindButton = (Button) findViewById(ResourceUtil.getResId(this, "id", "btn_account_manager_bind_account"));

        //绑定账号
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1; onActivityResult ignores the code and reloads on any RESULT_OK.
                startActivityForResult(new Intent(AccountManagerActivity.this, ThirdPartyBindActivity.class), 1);
            }
        });
        //解除绑定
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbind();
            }
        });
        //切换账号
        findViewById(ResourceUtil.getResId(this, "id", "btn_account_manager_change_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2, handled the same way: RESULT_OK from the change screen reloads
                // the shown user.
                startActivityForResult(new Intent(AccountManagerActivity.this, ThirdPartyChangeActivity.class), 2);
            }
        });
        //切换区服
        findViewById(ResourceUtil.getResId(this, "id", "btn_account_manager_change_server")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game receives a JSON such as {"userId":"…"} and this screen closes without
                // setting a result.
                ConsoleGameSubject.newInstance().changeServer(userJson());
                finish();
            }
        });
        //开始游戏
        findViewById(ResourceUtil.getResId(this, "id", "btn_account_manager_start_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsoleGameSubject.newInstance().startGame(userJson());
                finish();
            }
        });

        // Called after the listeners are attached; it fills the fields and assigns user.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getResId(this, "layout", "console_game_setting_account");
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(ResourceUtil.getResId(this, "string", "console_game_account_manager"));
    }

    /**
     * 显示角色和当前账号；未绑定时只能绑定，已绑定时只能解绑.
     */
    private void loadData() {
        // Without a reported role the server and role rows are hidden.
        RoleBean role = (RoleBean) SPUtils.getBean(this, "role_bean_key");
        serverLayout.setVisibility(role == null ? View.GONE : View.VISIBLE);
        roleLayout.setVisibility(role == null ? View.GONE : View.VISIBLE);
        if (role != null) {
            serverNameText.setText(role.getServerName());
            roleNameText.setText(role.getRoleName());
        }
        // A missing id key gives the empty string as the lookup key.
        String userId = (String) SPUtils.get(this, "user_id_key", "");
        // The result is used without a null check, so a row for the stored user id has to exist
        // before this screen opens.
        user = DBManager.getInstance().queryByPrimaryKey(UserBean.class, "userId", userId);
        gameIdText.setText(user.getUserId());
        bindUserText.setText(user.getBindUser());
        // Binding state comes from bindType alone, and TextUtils.isEmpty treats null as empty; for
        // example, type "3" enables only Unbind, while an empty type enables only Bind.
        boolean bound = !TextUtils.isEmpty(user.getBindType());
        bindButton.setEnabled(!bound);
        unbindButton.setEnabled(bound);
    }

    /**
     * 切换区服、开始游戏时交给游戏的账号信息.
     */
    private String userJson() {
        JSONObject json = new JSONObject();
        try {
            // On JSONException the error is only logged, and the returned object may lack userId.
            json.put("userId", user.getUserId());
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return json.toString();
    }

    /**
     * 解除绑定：手机号要先收验证码，其他账号直接解绑.
     */
    private void unbind() {
        // "3" is the phone binding, the same id as the phone row of the bind list.
        if ("3".equals(user.getBindType())) {
            // The phone screen collects a verification code and performs the unbind itself; its
            // RESULT_OK on request 3 brings the reload here.
            Intent intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra("type", UNBIND_PHONE_TYPE);
            startActivityForResult(intent, 3);
            return;
        }
        // Non-phone unbinding sends the current binding's uid, type and user with no verification
        // code.
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setUserId(user.getUserId());
        unbindRequest.setBindUid(user.getBindUid());
        unbindRequest.setBindType(user.getBindType());
        unbindRequest.setBindUser(user.getBindUser());
        unbindRequest.requestDecrypted(this, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                // A success reply is not enough: it must also parse and update the local row,
                // otherwise the failure toast shows and the screen keeps its old state.
                if (saveBinding(message)) {
                    Toast.makeText(AccountManagerActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    loadData();
                } else {
                    Toast.makeText(AccountManagerActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                // Shows the server's message text as the toast.
                Toast.makeText(AccountManagerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 把绑定或解绑的返回（user_id、bind_type、bind_uid、bind_user）写入本地用户.
     *
     * @return 本地用户是否已更新
     */
    static boolean saveBinding(String message) {
        // Any of the four fields missing throws JSONException and returns false before the
        // database is touched; if an unbind reply carries an empty bind_type, loadData then
        // enables only Bind.
        try {
            JSONObject json = new JSONObject(message);
            String userId = json.getString("user_id");
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("bindType", json.getString("bind_type"));
            values.put("bindUid", json.getString("bind_uid"));
            values.put("bindUser", json.getString("bind_user"));
            // user_id from the reply is both the row key and a written value; the return is
            // DBManager's result for that update.
            return DBManager.getInstance().updateByPrimaryKey(UserBean.class, values, "userId", userId);
        } catch (JSONException e) {
            LogUtils.e(e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Binding, changing account or unbinding by phone changed the local user: show it again.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }
}
