package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the OPPO game center SDK's app helper (the SDK is not available). */
public class AppUtil {

    /** Ends the game: finishes the game's activity. */
    public static void exitGameProcess(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
