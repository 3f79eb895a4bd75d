/*
 * Exposes the SDK's public entry points through one shared instance. That instance forwards every
 * call unchanged to the ConsoleGameSdkImpl created with it.
 */
package com.cydevex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydevex.sdk.entity.PayInfoBean;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.ShareInfoBean;
import com.cydevex.sdk.observer.ConsoleGameObserver;

public class ConsoleGameSDKManager {
	private ConsoleGameSdkApi sdkApi;
	
	/**
	 * The holder is initialised on the first call to newInstance. The manager and its
	 * implementation are therefore built lazily and exactly once, through class initialisation.
	 */
	private static class SingletonHolder {
		public static ConsoleGameSDKManager instance = new ConsoleGameSDKManager();
	}
	
	private ConsoleGameSDKManager() {
		sdkApi = new ConsoleGameSdkImpl();
	}
	
	/**
	 * Despite its name, returns the same instance on every call.
	 */
	public static ConsoleGameSDKManager newInstance() {
		return SingletonHolder.instance;
	}
	
	public void init(Context context, int packageId, int gameId, ConsoleGameSDKApiCallBack callBack) {
		sdkApi.init(context, packageId, gameId, callBack);
	}
	
	public void showMain(Context context) {
		sdkApi.showMain(context);
	}
	
	public void showAccountManager(Context context) {
		sdkApi.showAccountManager(context);
	}
	
	public void pay(Activity activity, PayInfoBean payInfoBean) {
		sdkApi.pay(activity, payInfoBean);
	}
	
	public void share(Activity activity, ShareInfoBean shareInfoBean) {
		sdkApi.share(activity, shareInfoBean);
	}
	
	public void observer(ConsoleGameObserver consoleGameObserver) {
		sdkApi.registerObserver(consoleGameObserver);
	}
	
	public void onNewIntent(Intent intent) {
		sdkApi.handleNewIntent(intent);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    sdkApi.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void roleLogin(Context context, RoleBean roleBean) {
		sdkApi.roleLogin(context, roleBean);
	}
	
	public String getVersion() {
		return sdkApi.getVersion();
	}
	
	public void setHost(Context context, int host) {
		sdkApi.setHost(context, host);
	}
	
	public void setDebug(boolean debug) {
		sdkApi.setDebug(debug);
	}
	
}
