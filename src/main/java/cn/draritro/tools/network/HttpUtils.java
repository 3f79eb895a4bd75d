/*
 * Runs an HTTP GET on a shared thread pool and delivers the body or the error to a
 * ResponseCallBackListener on the main thread. doGetRequest checks connectivity first. The worker
 * then opens the connection with 10-second connect and read timeouts, treats any status other than
 * 200 as an error, and reads the whole body as UTF-8. Each path posts a single callback through a
 * main-looper Handler, either onFinish or onError.
 */
package cn.draritro.tools.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.draritro.tools.device.DeviceInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求工具类
 */
public class HttpUtils {

    /**
     * Both timeouts are in milliseconds, so 10 seconds each.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * A cached pool creates threads as needed, reuses idle ones, and is shared by every request.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 异步GET请求，在子线程请求，结果回到主线程
     */
    public static void doGetRequest(final Context context, final String url, final ResponseCallBackListener listener) {
        // Bound to the main looper, so both callbacks run on the UI thread whichever thread calls
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Without a connection no worker is started, and the error is still posted rather than
        // called directly, so the listener never runs inside this call.
        if (!DeviceInfoUtils.isConnected(context)) {
            postError(handler, listener, new IOException("no network"));
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Any other code, including other 2xx codes such as 204, becomes an
                        // IOException so it takes the same catch path.
                        throw new IOException("response code " + code);
                    }
                    final String response = readString(conn.getInputStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (Exception e) {
                    // Catches everything, including malformed URLs, timeouts and read failures,
                    // and reports it on the main thread.
                    postError(handler, listener, e);
                } finally {
                    if (conn != null) {
                        // Runs after success or failure; conn is null only when building the URL
                        // or opening the connection threw.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Wraps onError in a Runnable on the given handler, so errors reach the listener on the same
     * thread as successes.
     */
    private static void postError(Handler handler, final ResponseCallBackListener listener, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }

    /**
     * Reads to end of stream in 4 KB chunks and decodes the collected bytes as UTF-8 only once at
     * the end, so a multi-byte character split across two chunks is still decoded intact.
     */
    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
