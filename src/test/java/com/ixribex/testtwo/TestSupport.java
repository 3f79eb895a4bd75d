package com.ixribex.testtwo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Runs the main looper until a condition holds: requests answer on a worker thread, then post back. */
public final class TestSupport {

    private TestSupport() {
    }

    private static gameserver.GameServer server;
    private static wechatapi.WeChatSignIn wechat;
    private static SSLContext trusting;

    /**
     * The game's server stand-in, started once (per test class loader), set as the JVM's HTTP proxy; and
     * WeChat's sign-in stand-in, set as its HTTPS proxy, its certificate trusted besides the JDK's own.
     */
    public static synchronized gameserver.GameServer server() {
        // Started only once; later calls only reapply the settings below.
        if (server == null) {
            server = gameserver.GameServer.start();
            wechat = wechatapi.WeChatSignIn.start();
            try {
                // The JDK's default trust store, opened without a password, so the JDK's own CAs
                // stay trusted.
                KeyStore trust = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
                // The WeChat server's certificate is trusted under the alias of the host it
                // answers for.
                trust.setCertificateEntry("api.weixin.qq.com", wechat.getCertificate());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                trusting = SSLContext.getInstance("TLS");
                trusting.init(null, tmf.getTrustManagers(), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, since tests change these properties (one sets the proxy port to 1).
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(wechat.getPort()));
        // Every HttpsURLConnection opened after this uses the trust store above.
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        return server;
    }

    /** WeChat's sign-in stand-in (started with the server). */
    public static synchronized wechatapi.WeChatSignIn wechat() {
        server();
        return wechat;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds, after which the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs callbacks that worker threads posted to the main looper, which may make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass so work posted together with the result also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
