package com.soulgame.sgsdk.tgsdklib;

import java.util.Map;

/** Stand-in for TGSDK's init result callback (the ad SDK is not available). */
public interface TGSDKServiceResultCallBack {
    void onSuccess(Object result, Map<String, String> info);

    void onFailure(Object result, String error);
}
