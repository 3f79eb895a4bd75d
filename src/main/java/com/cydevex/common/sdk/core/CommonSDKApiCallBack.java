/*
 * Callback interface the SDK uses to report events to the game, each carrying one String message.
 * AdWebView calls adAwardSuccess with null, so implementations should accept a null message.
 */
package com.cydevex.common.sdk.core;

public interface CommonSDKApiCallBack {
	/**
	 * 通知游戏兑换礼包
	 */
	public void exchangeGift(String message);
	/**
	 *初始化完成
	 */
	public void initFinish(String message);
	/**
	 * 支付回调完成
	 */
	public void payComplete(String message);
	/**
	 * 切换账号回调
	 */
	public void changeAccount(String message);
	/**
	 * 游戏中切换服务器的回调
	 */
	public void changeServer(String message);
	/**
	 * 启动游戏
	 */
	public void startGame(String message);

	/**
	 * 分享成功
	 */
	public void shareSuccess(String message);

	/**
	 * 发放广告奖励
	 */
	public void adAwardSuccess(String message);
}
