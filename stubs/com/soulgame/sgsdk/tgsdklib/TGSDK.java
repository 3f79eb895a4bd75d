package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;

import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.soulgame.sgsdk.tgsdklib.ad.TGBannerType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TGSDK ad SDK (not available). initialize succeeds, every scene can show an ad,
 * and a shown ad plays through at once in its scene's format, which is the ad network's own setting:
 * a video reports show, complete, reward and close to the registered listeners; a banner reports
 * loaded, and close when the banner is closed. The lifecycle hooks do nothing.
 */
public class TGSDK {

    private static ITGRewardVideoADListener rewardListener;
    private static ITGADListener adListener;
    private static ITGBannerADListener bannerListener;
    /** The banner scenes among those the server stand-in hands out (S101 video, S104 banner). */
    private static final Set<String> BANNER_SCENES = Collections.singleton("S104");
    /** Banner placements (x, y, width, height) set for the banner scenes, by scene. */
    public static final Map<String, int[]> bannerConfigs = new HashMap<>();

    public static void initialize(Activity activity, String appId, TGSDKServiceResultCallBack callBack) {
        callBack.onSuccess(appId, new HashMap<String, String>());
    }

    /**
     * Loads nothing, unlike TGSDK.
     */
    public static void preloadAd(Activity activity) {
    }

    public static void setDebugModel(boolean debug) {
    }

    public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardListener = listener;
    }

    public static void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public static void setBannerADListener(ITGBannerADListener listener) {
        bannerListener = listener;
    }

    /**
     * Always true, unlike TGSDK, which answers whether the scene's ad is ready.
     */
    public static boolean couldShowAd(String scene) {
        return true;
    }

    /**
     * type and interval are ignored here, while TGSDK uses them.
     */
    public static void setBannerConfig(String scene, TGBannerType type, int x, int y, int width, int height, int interval) {
        if (BANNER_SCENES.contains(scene)) {
            bannerConfigs.put(scene, new int[]{x, y, width, height});
        }
    }

    public static void showAd(Activity activity, String scene) {
        if (BANNER_SCENES.contains(scene)) {
            if (bannerListener != null) {
                bannerListener.onBannerLoaded(scene, "loaded");
            }
            return;
        }
        if (adListener != null) {
            adListener.onShowSuccess(scene);
            adListener.onADComplete(scene);
        }
        if (rewardListener != null) {
            rewardListener.onADAwardSuccess(scene);
        }
        if (adListener != null) {
            adListener.onADClose(scene);
        }
    }

    public static void closeBanner(Activity activity, String scene) {
        if (bannerListener != null) {
            bannerListener.onBannerClose(scene, "closed");
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
