/*
 * Phone verification screen shared by three flows chosen by the intent's type extra: change
 * account (ThirdPartyChangeActivity.CHANGE_PHONE_TYPE), unbind
 * (AccountManagerActivity.UNBIND_PHONE_TYPE), and bind for any other value, including the default
 * 1. sendCode asks the server for a verification code and keeps the returned sign and timeout.
 * submit requires those values, then builds a request with the phone number as both uid and user
 * and bind type "3". Bind and unbind replies go through BindingCallback, which stores the binding
 * via AccountManagerActivity.saveBinding and closes with RESULT_OK. The change flow is handed to
 * ThirdPartyChangeActivity.changeAccount.
 */
package com.cydevex.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.request.BindRequest;
import com.cydevex.sdk.request.ChangeBindRequest;
import com.cydevex.sdk.request.SendCodeRequest;
import com.cydevex.sdk.request.UnbindRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号界面：收验证码后按type绑定（1）、切换账号（2）或解绑（3）.
 */
public class PhoneNumberActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Read once in onCreate; sendCode sends it as the code's position and submit switches on it.
     */
    private int type;
    // 验证码请求返回的签名和过期时间，绑定时原样带回
    private String codeSign;
    private String codeTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than the change and unbind constants takes the bind path in both
        // getTitleText and submit.
        type = getIntent().getIntExtra("type", 1);
        phoneEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "edit_phone_number"));
        codeEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "edit_write_verification_code"));
        findViewById(ResourceUtil.getResId(this, "id", "btn_get_verification_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        Button submitButton = (Button) findViewById(ResourceUtil.getResId(this, "id", "btn_bind_phone"));
        // The button repeats the toolbar title, so it names the action this flow performs.
        submitButton.setText(getTitleText());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getResId(this, "layout", "console_game_bind_phone_number");
    }

    @Override
    protected String getTitleText() {
        // The account manager's button names: bind account, change account, unbind.
        String name;
        // Reads the extra again rather than the type field, because BaseActivity.onCreate calls
        // this method before type is assigned.
        switch (getIntent().getIntExtra("type", 1)) {
            case ThirdPartyChangeActivity.CHANGE_PHONE_TYPE:
                name = "console_game_account_manager_change_account";
                break;
            case AccountManagerActivity.UNBIND_PHONE_TYPE:
                name = "console_game_account_manager_unbinding";
                break;
            default:
                name = "console_game_account_manager_bind_account";
                break;
        }
        return getResources().getString(ResourceUtil.getResId(this, "string", name));
    }

    /**
     * 获取验证码，pos为本界面的type.
     */
    private void sendCode() {
        // Trimmed so surrounding spaces are not sent; only emptiness is checked, not the number's
        // format.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        SendCodeRequest sendCodeRequest = new SendCodeRequest();
        sendCodeRequest.setPhone(phone);
        // The flow is sent as text, for example "3" when the code is for unbinding.
        sendCodeRequest.setPosition(String.valueOf(type));
        // Empty string when no user id is stored.
        sendCodeRequest.setUserId((String) SPUtils.get(this, "user_id_key", ""));
        sendCodeRequest.requestDecrypted(this, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // Each successful code request replaces both values, so submit pairs with the
                    // most recent code.
                    codeSign = json.getString("code_sign");
                    codeTimeout = json.getString("code_timeout");
                    Toast.makeText(PhoneNumberActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    LogUtils.e(e);
                    Toast.makeText(PhoneNumberActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.d("code = " + code + ",message = " + message);
                Toast.makeText(PhoneNumberActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 带验证码提交：手机号即bind_uid和bind_user，手机号的bind_type为"3".
     */
    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // codeSign stays null until a code request succeeds, which blocks submitting before one.
        if (codeSign == null) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The change branch doesn't use this; only the unbind and bind requests carry a user id.
        String userId = (String) SPUtils.get(this, "user_id_key", "");
        switch (type) {
            case ThirdPartyChangeActivity.CHANGE_PHONE_TYPE:
                ChangeBindRequest changeBindRequest = new ChangeBindRequest();
                changeBindRequest.setBindUid(phone);
                changeBindRequest.setBindType("3");
                changeBindRequest.setBindUser(phone);
                changeBindRequest.setCode(code);
                changeBindRequest.setCodeSign(codeSign);
                changeBindRequest.setCodeTimeout(codeTimeout);
                // Sending the change request and handling its reply belong to
                // ThirdPartyChangeActivity; this branch neither sets a result nor finishes.
                ThirdPartyChangeActivity.changeAccount(this, changeBindRequest);
                break;
            case AccountManagerActivity.UNBIND_PHONE_TYPE:
                UnbindRequest unbindRequest = new UnbindRequest();
                unbindRequest.setUserId(userId);
                // The typed phone number is sent as the binding to remove, with the code that was
                // requested for type 3.
                unbindRequest.setBindUid(phone);
                unbindRequest.setBindType("3");
                unbindRequest.setBindUser(phone);
                unbindRequest.setCode(code);
                unbindRequest.setCodeSign(codeSign);
                unbindRequest.setCodeTimeout(codeTimeout);
                unbindRequest.requestDecrypted(this, new BindingCallback("解绑"));
                break;
            default:
                BindRequest bindRequest = new BindRequest();
                bindRequest.setUserId(userId);
                bindRequest.setBindUid(phone);
                bindRequest.setBindType("3");
                bindRequest.setBindUser(phone);
                bindRequest.setCode(code);
                bindRequest.setCodeSign(codeSign);
                bindRequest.setCodeTimeout(codeTimeout);
                bindRequest.requestDecrypted(this, new BindingCallback("绑定"));
                break;
        }
    }

    /**
     * 绑定、解绑的返回：更新本地用户，成功则以RESULT_OK关闭；失败提示服务器的msg.
     */
    private class BindingCallback implements ResultCallback {
        /**
         * Verb inserted into the toasts; for example, "解绑" gives "手机解绑成功".
         */
        private final String action;

        BindingCallback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(String code, String message) {
            LogUtils.d("code = " + code + ",message = " + message);
            // Success needs both the server's success and a local update; only then is RESULT_OK
            // returned, which makes AccountManagerActivity reload.
            if (AccountManagerActivity.saveBinding(message)) {
                Toast.makeText(PhoneNumberActivity.this, "手机" + action + "成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                // The screen stays open so the user can try again.
                Toast.makeText(PhoneNumberActivity.this, "手机" + action + "失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String code, String message) {
            LogUtils.d("code = " + code + ",message = " + message);
            // Shows the server's message and keeps the screen open.
            Toast.makeText(PhoneNumberActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
