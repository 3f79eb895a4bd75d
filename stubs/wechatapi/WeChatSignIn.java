/*
 * Stand-in for WeChat's sign-in API at https://api.weixin.qq.com (not reachable here): the two routes
 * ConsoleGameSDKBaseActivity calls, sns/oauth2/access_token (code -> access_token, refresh_token, openid)
 * and sns/userinfo (access_token + openid -> nickname, unionid). It is reached as the JVM's HTTPS proxy
 * (https.proxyHost=127.0.0.1, https.proxyPort=getPort()): it accepts CONNECT api.weixin.qq.com:443 and
 * answers inside the tunnel over TLS with a certificate for that host that keytool makes at start
 * (getCertificate(), for the run to trust). code() plays the WeChat app handing out a code. A code and a
 * token are good once; an unknown or used one gets {"errcode","errmsg"}. State is kept in memory.
 */
package wechatapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start() creates the key and loopback listener, accept() hands each connection to tunnel(), and
 * tunnel() passes the one request target to answer(), which is synchronized so the code, token and
 * user maps change under one lock.
 */
public class WeChatSignIn {
    private static final String HOST = "api.weixin.qq.com";
    private static final char[] PASS = "changeit".toCharArray();

    private ServerSocket proxy;
    private SSLContext tls;
    private X509Certificate certificate;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "wechat-signin");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> codes = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();      // access_token -> openid
    private final Map<String, String[]> users = new HashMap<>();     // openid -> {nickname, unionid}

    public static WeChatSignIn start() {
        WeChatSignIn s = new WeChatSignIn();
        try {
            File store = File.createTempFile("wechat", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                    "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS);
            }
            s.certificate = (X509Certificate) keys.getCertificate("api");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            s.tls = SSLContext.getInstance("TLS");
            s.tls.init(kmf.getKeyManagers(), null, null);
            s.proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.pool.execute(s::accept);
        return s;
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** The WeChat app's part: the user allowed the sign-in, and the app hands the game a code. */
    public synchronized String code() {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.add(code);
        return code;
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket socket = proxy.accept();
                pool.execute(() -> tunnel(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT api.weixin.qq.com:443, then one HTTP request over TLS inside the tunnel. */
    private void tunnel(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String[] connect = readHead(in).split(" ");
            if (!"CONNECT".equals(connect[0]) || !(HOST + ":443").equals(connect[1])) {
                s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, HOST, 443, true);
            ssl.setUseClientMode(false);
            byte[] bytes = answer(readHead(ssl.getInputStream()).split(" ")[1]).toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8"
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
            ssl.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The request (or CONNECT) line; the header lines up to the blank line are read and left. */
    private static String readHead(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        String first = reader.readLine();
        for (String line = first; line != null && !line.isEmpty(); ) {
            line = reader.readLine();
        }
        if (first == null) {
            throw new IOException("no request");
        }
        return first;
    }

    private synchronized JSONObject answer(String target) {
        String path = target.split("\\?")[0];
        Map<String, String> q = new HashMap<>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            switch (path) {
                case "/sns/oauth2/access_token":
                    // Any non-empty appid and secret pass here, since nothing registers an app;
                    // WeChat rejects an unknown appid or a wrong secret.
                    if (!"authorization_code".equals(q.get("grant_type")) || isEmpty(q.get("appid")) || isEmpty(q.get("secret"))) {
                        return error(40013, "invalid appid, secret or grant_type");
                    }
                    if (!codes.remove(q.get("code"))) {
                        return error(40029, "invalid code");
                    }
                    // Each code gets a new random openid, so one user signing in twice gets two
                    // openids; WeChat keeps one openid per user and app.
                    String token = UUID.randomUUID().toString(), openid = "o" + UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, openid);
                    // This reply has no expires_in or scope, which WeChat includes. The
                    // refresh_token is random, and its refresh route falls to the default 40066
                    // error, while WeChat accepts it at sns/oauth2/refresh_token.
                    return new JSONObject().put("access_token", token).put("refresh_token", UUID.randomUUID().toString())
                            .put("openid", openid);
                case "/sns/userinfo":
                    // The token is removed on its first userinfo call, while a WeChat access_token
                    // stays usable until it expires.
                    String owner = tokens.remove(String.valueOf(q.get("access_token")));
                    if (owner == null || !owner.equals(q.get("openid"))) {
                        return error(40001, "invalid credential, access_token is invalid or not latest");
                    }
                    String[] user = users.computeIfAbsent(owner, o -> new String[] {
                            "微信用户" + o.substring(1, 7), "u" + UUID.randomUUID().toString().replace("-", "")});
                    return new JSONObject().put("openid", owner).put("nickname", user[0]).put("unionid", user[1]);
                default:
                    return error(40066, "invalid url");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }
}
