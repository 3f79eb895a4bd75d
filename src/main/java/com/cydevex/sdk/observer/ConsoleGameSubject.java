/*
 * Process-wide broadcaster that forwards each of the five SDK events to every attached
 * ConsoleGameObserver, in the order they were attached.
 */
package com.cydevex.sdk.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道SDK事件的主题（单例），把事件通知给所有观察者
 */
public class ConsoleGameSubject {
    /**
     * Created eagerly; despite its name, newInstance returns this same object on every call.
     */
    private static final ConsoleGameSubject INSTANCE = new ConsoleGameSubject();

    /**
     * Observers are never removed and duplicates are kept, so attaching one twice makes it receive
     * each event twice.
     */
    private final List<ConsoleGameObserver> observers = new ArrayList<ConsoleGameObserver>();

    public static ConsoleGameSubject newInstance() {
        return INSTANCE;
    }

    public void attach(ConsoleGameObserver observer) {
        observers.add(observer);
    }

    public void changeAccount(String result) {
        // Iterating over a copy lets an observer attach another during a broadcast without a
        // ConcurrentModificationException; the newcomer only hears later events.
        for (ConsoleGameObserver observer : new ArrayList<ConsoleGameObserver>(observers)) {
            observer.changeAccount(result);
        }
    }

    public void changeServer(String result) {
        for (ConsoleGameObserver observer : new ArrayList<ConsoleGameObserver>(observers)) {
            observer.changeServer(result);
        }
    }

    public void startGame(String result) {
        for (ConsoleGameObserver observer : new ArrayList<ConsoleGameObserver>(observers)) {
            observer.startGame(result);
        }
    }

    public void shareSuccess(String result) {
        for (ConsoleGameObserver observer : new ArrayList<ConsoleGameObserver>(observers)) {
            observer.shareSuccess(result);
        }
    }

    public void exchangeGift(String result) {
        for (ConsoleGameObserver observer : new ArrayList<ConsoleGameObserver>(observers)) {
            observer.exchangeGift(result);
        }
    }
}
