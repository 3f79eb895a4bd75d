package com.soulgame.sgsdk.tgsdklib.ad;

/** Stand-in for TGSDK's ad listener (the ad SDK is not available). */
public interface ITGADListener {
    void onShowSuccess(String scene);

    void onShowFailed(String scene, String error);

    void onADComplete(String scene);

    void onADClick(String scene);

    void onADClose(String scene);
}
