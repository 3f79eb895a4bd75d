package com.cydevex.common.sdk.core;

public interface CommonSDKApiCallBack {
	/**
	 * 通知游戏兑换礼包
	 */
	public void exchangeGift(String obj);
	/**
	 *初始化完成
	 */
	public void initFinish(String obj);
	/**
	 * 支付回调完成
	 */
	public void payComplete(String obj);
	/**
	 * 切换账号回调
	 */
	public void changeAccount(String obj);
	/**
	 * 游戏中切换服务器的回调
	 */
	public void changeServer(String obj);
	/**
	 * 启动游戏
	 */
	public void startGame(String obj);

	/**
	 * 分享成功
	 */
	public void shareSuccess(String obj);

	/**
	 * 发放广告奖励
	 */
	public void adAwardSuccess(String obj);
}
