package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the OPPO game center SDK (not available). Sign-in succeeds with an ssoid and a
 * token made per call; a payment answers unpaid unless the player was marked as paying it with
 * {@link #markNextPayPaid()}; the role report succeeds; exit confirms at once.
 */
public class GameCenterSDK {

    private static final GameCenterSDK instance = new GameCenterSDK();
    private static boolean nextPayPaid;
    private String appSecret;
    private String ssoid;

    public static void init(String appSecret, Context context) {
        instance.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /** The player completes the next payment (a test's own call; otherwise payments stay unpaid). */
    public static synchronized void markNextPayPaid() {
        nextPayPaid = true;
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (appSecret == null) {
            callback.onFailure("未初始化", 1001);
            return;
        }
        ssoid = String.valueOf(100000000L + (long) (Math.random() * 900000000L));
        callback.onSuccess("登录成功");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (ssoid == null) {
            callback.onFailure("未登录", 1002);
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("token", UUID.randomUUID().toString().replace("-", ""));
            result.put("ssoid", ssoid);
            callback.onSuccess(result.toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), 1003);
        }
    }

    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        boolean paid;
        synchronized (GameCenterSDK.class) {
            paid = nextPayPaid;
            nextPayPaid = false;
        }
        if (paid) {
            callback.onSuccess("支付成功：" + payInfo.getOrder());
        } else {
            callback.onFailure("支付未完成", 1004);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        callback.onSuccess("上报成功");
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }
}
