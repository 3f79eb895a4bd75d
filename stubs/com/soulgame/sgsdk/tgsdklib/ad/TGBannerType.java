package com.soulgame.sgsdk.tgsdklib.ad;

/** Stand-in for TGSDK's banner types (the ad SDK is not available). */
public enum TGBannerType {
    TGBannerNormal
}
