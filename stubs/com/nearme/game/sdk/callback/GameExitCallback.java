package com.nearme.game.sdk.callback;

/** Stand-in for the OPPO game center SDK's exit callback (the SDK is not available). */
public interface GameExitCallback {
    void exitGame();
}
