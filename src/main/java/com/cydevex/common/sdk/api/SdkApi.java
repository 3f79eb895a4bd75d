/*
 * Declares the calls a game makes on one channel's SDK: lifecycle forwarding, init, pay, role
 * reporting, sharing, ads, account screens, versions and exit. Init and pay results come back
 * asynchronously through the CommonSDKApiCallBack passed to initSdk rather than as return values.
 * In GameCenterSdkApi, initSdk has to finish before pay or getUserId have the user ids they send
 * or return.
 */
package com.cydevex.common.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydevex.common.sdk.core.CommonSDKApiCallBack;
import com.cydevex.common.sdk.entity.CommonPayInfoBean;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.CommonShareInfoBean;

/**
 * Each implementation adapts one channel. GameCenterSdkApi is one; it leaves the lifecycle, share,
 * ad, scene and account methods empty.
 */
public interface SdkApi {

    /**
     * 设置上下文
     */
    void setContext(Context context);

    /**
     * The lifecycle hooks take the host Activity's callbacks of the same names, and an
     * implementation may leave any of them empty.
     */
    void onNewIntent(Intent intent);

    void onStart(Activity mActivity);

    void onResume(Activity mActivity);

    void onStop(Activity mActivity);

    void onPause(Activity mActivity);

    void onDestroy(Activity mActivity);

    /**
     * Receives the Activity's raw requestCode, resultCode and data. MainActivity forwards every
     * result here, including the two image picks it has already used for sharing.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Receives the permission arrays exactly as the Activity got them. grantResults lines up index
     * by index with permissions.
     */
    void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 补单查询
     */
    void supplyOrder(Activity activity);

    /**
     * 初始化SDK
     *
     * @param activity:      需要初始化的Activity
     * @param apiCallBack: 初始化回调监听器
     */
    void initSdk(Activity activity, CommonSDKApiCallBack apiCallBack);

    /**
     * 显示主界面
     */
    void showMain(Activity activity);

    /**
     * 支付
     *
     * @param activity       需要支付的Activity
     * @param commonPayInfoBean 支付信息bean
     */
    void pay(Activity activity, CommonPayInfoBean commonPayInfoBean);

    /**
     * 上报角色信息
     *
     * @param roleBean 角色相关的entity
     * @param type     上报类型
     */
    void reportRole(Activity activity, CommonRoleBean roleBean, int type);



    /**
     * 分享
     *
     * @param activity       需要分享的Activity
     * @param shareInfoBean 分享信息bean
     */
    void share(Activity activity, CommonShareInfoBean shareInfoBean);

    /**
     * 获取SDK公版版本
     */
    String getCommonSdkVersion();

    /**
     * 获取渠道SDK版本
     */
    String getChannelSdkVersion();

    /**
     * 显示账号管理界面
     */
    void showAccountManager(Activity activity);


    /**
     * 发货通知
     */
    void deliverNotice(Activity activity, String orderId, String secretCode);


    /**
     * 设置测试环境 正式环境
     *
     * @param netHostType 环境类型
     */
    void setNetHostType(Activity activity, int netHostType);

    /**
     * 设置日志
     *
     * @param logEnabled 开启还是关闭日志打印
     */
    void setLogEnabled(boolean logEnabled);

    /**
     * 关闭广告
     */
    void closeAd(Activity activity, String id);

    /**
     * 显示广告
     */
    void showAd(Activity activity, String id, int x, int y, int width, int height);

    /**
     * 显示场景
     */
    void showScene(Activity activity, String scene);

    /**
     * 退出游戏
     */
    void exitGame(Activity activity);

    /**
     * 获取当前用户Id
     */
    String getUserId();
}
