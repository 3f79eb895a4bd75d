/*
 * Singleton facade that picks one SdkApi implementation from the channel configuration and
 * forwards each game-facing call to it. initApplication must run before any other method, because
 * every forwarding method calls through sdkApi, which stays null until then. Lifecycle, payment,
 * role, share, ad and permission calls pass their arguments on unchanged, and a few go to
 * differently named SdkApi methods.
 */
package com.cydevex.common.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydevex.common.sdk.api.CommonSdkImpl;
import com.cydevex.common.sdk.api.CommonSdkImpl2;
import com.cydevex.common.sdk.api.GameCenterSdkApi;
import com.cydevex.common.sdk.api.SdkApi;
import com.cydevex.common.sdk.entity.CommonPayInfoBean;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.CommonShareInfoBean;
import com.cydevex.common.sdk.util.ConfigReader;

/**
 * 核心业务逻辑类，单例对象
 */
public class CommonSDKManager {

	/**
	 * Assigned and given its context only in initApplication; calling that again replaces it with
	 * a new instance.
	 */
	private SdkApi sdkApi;
	
	private CommonSDKManager(){}
	/**
	 * Despite its name it creates nothing: it returns the one instance built when the holder class
	 * is first loaded, which the JVM does once and thread-safely.
	 */
	public static CommonSDKManager newInstance(){
		return Holder.instance;
	}
	
	private static class Holder{
		public static CommonSDKManager instance=new CommonSDKManager();
	}
	
	/**
	 * 根据渠道配置选择具体的SDK实现
	 */
	public void initApplication(Context context) {
		// Both ids come from the app configuration. Trace: channel 1 or 3 with ad channel 1 gives
		// CommonSdkImpl2, channel 1 or 3 with any other ad channel gives CommonSdkImpl, channel 7
		// gives GameCenterSdkApi, and any other channel, for example 5, falls back to
		// CommonSdkImpl.
		int channelId=ConfigReader.getInt(context, "CONSOLE_GAME_CHANNEL_ID");
		int adChannelId = ConfigReader.getInt(context, "CONSOLE_GAME_AD_CHANNEL_ID");
		switch (channelId) {
			case 1:
			case 3: {
				if (adChannelId == 1){
					sdkApi = new CommonSdkImpl2();
				}else {
					sdkApi = new CommonSdkImpl();
				}
				break;
			}
			case 7: {
				sdkApi = new GameCenterSdkApi();
				break;
			}
			default: {
				sdkApi = new CommonSdkImpl();
			}
		}
		// Every branch assigns sdkApi, so the context is always set on a non-null implementation.
		sdkApi.setContext(context);
	}

	public void initSdk (Activity activity, CommonSDKApiCallBack callback) {
		sdkApi.initSdk(activity, callback);
	}

	public void showMain(Activity activity) {
		sdkApi.showMain(activity);
	}

	public void showAccountManager(Activity activity) {
		sdkApi.showAccountManager(activity);
	}

	
	public void supplyOrder(Activity activity) {
		sdkApi.supplyOrder(activity);
	}

	
	/**
	 * Forwarded to deliverNotice, the name this call has on SdkApi.
	 */
	public void deliveryNotice(Activity activity, String orderId,
							   String secretCode) {
		sdkApi.deliverNotice(activity, orderId, secretCode);
	}

	
	/**
	 * 支付的统一入口
	 */
	public void pay(Activity activity, CommonPayInfoBean payInfoBean) {
		sdkApi.pay(activity, payInfoBean);
	}

	
	public String getChannelSDKVersion() {
		
		return sdkApi.getChannelSdkVersion();
	}

	
	public String getCommonSDKVersion() {
		
		return sdkApi.getCommonSdkVersion();
	}

	
	/**
	 * 上报游戏角色信息接口
	 */
	public void role(Activity activity, CommonRoleBean role, int type) {
		sdkApi.reportRole(activity, role, type);
	}

	
	public void onNewIntent(Intent intent) {
		sdkApi.onNewIntent(intent);
	}

	
	public void onStart(Activity activity) {
		sdkApi.onStart(activity);
	}

	
	public void onStop(Activity activity) {
		sdkApi.onStop(activity);
	}

	
	public void onPause(Activity activity) {
		sdkApi.onPause(activity);
	}

	
	public void onResume(Activity activity) {
		sdkApi.onResume(activity);
	}

	
	public void onDestroy(Activity activity) {
		sdkApi.onDestroy(activity);
	}

	
	public void onActivityResult(Activity activity, int requestCode,
								 int resultCode, Intent data){
		sdkApi.onActivityResult(activity, requestCode, resultCode, data);
	}

	
	public void onRequestPermissionsResult(Activity context, int requestCode,
										   String[] permissions, int[] grantResults) {
		sdkApi.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
	}

	
	public void share(Activity activity, CommonShareInfoBean shareInfoBean) {
		sdkApi.share(activity, shareInfoBean);
	}

	
	/**
	 * Maps to setNetHostType, passing the host selector through unchanged.
	 */
	public void setHost(Activity activity, int netHost) {
		sdkApi.setNetHostType(activity, netHost);
	}

	
	public void setDebug(boolean debug) {
		sdkApi.setLogEnabled(debug);
	}

	
	/**
	 * Maps to exitGame on the chosen implementation.
	 */
	public void showExitView(Activity activity) {
		sdkApi.exitGame(activity);
	}


	public void showScene(Activity activity, String scene) {
		sdkApi.showScene(activity, scene);
	}

	
	public String getUserId() {
		return sdkApi.getUserId();
	}

	
	public void showAd(Activity activity, String id, int x, int y, int width, int height) {
		sdkApi.showAd(activity, id, x, y, width, height);
	}

	
	public void closeAd(Activity activity, String id) {
		sdkApi.closeAd(activity, id);
	}
}
