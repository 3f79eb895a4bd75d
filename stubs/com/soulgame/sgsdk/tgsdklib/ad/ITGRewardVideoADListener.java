package com.soulgame.sgsdk.tgsdklib.ad;

/** Stand-in for TGSDK's rewarded-video listener (the ad SDK is not available). */
public interface ITGRewardVideoADListener {
    void onADAwardSuccess(String scene);

    void onADAwardFailed(String scene, String error);
}
