/*
 * Receiver side of five SDK events, each delivered with one result string by ConsoleGameSubject.
 */
package com.cydevex.sdk.observer;

/**
 * 渠道SDK事件的观察者
 */
public interface ConsoleGameObserver {
    void changeAccount(String result);

    void changeServer(String result);

    void startGame(String result);

    void shareSuccess(String result);

    void exchangeGift(String result);
}
