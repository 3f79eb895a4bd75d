/*
 * Defines the operations that ConsoleGameSDKManager forwards to. They cover SDK startup, the main
 * and account screens, payment, sharing, observer registration, role login, host and debug
 * settings, and passing on the host activity's new intents and activity results.
 */
package com.cydevex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydevex.sdk.entity.PayInfoBean;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.ShareInfoBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;

public interface ConsoleGameSdkApi {
	/**
	 * 主界面
	 */
	void showMain(Context context);
	/**
	 * 账号管理界面
	 */
	void showAccountManager(Context context);
	/**
	 * 支付
	 */
	void pay(Activity activity, PayInfoBean payInfoBean);
	/**
	 * 分享
	 */
	void share(Activity activity, ShareInfoBean shareInfoBean);
	/**
	 * 观察者
	 */
	void registerObserver(ConsoleGameObserver consoleGameObserver);
	
	void handleNewIntent(Intent intent);
	
	void handleActivityResult(int requestCode, int resultCode, Intent data);
	/**
	 * 设置游戏角色登录
	 */
	void roleLogin(Context context, RoleBean roleBean);
	
	String getVersion();
	
	/**
	 * The manager passes the package id, game id and callback through unchanged.
	 */
	void init(Context context, int packageId, int gameId, ConsoleGameSDKApiCallBack callBack);
	
	void setHost(Context context, int host);
	
	void setDebug(boolean debug);
}
