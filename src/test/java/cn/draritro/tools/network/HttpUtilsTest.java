/*
 * Checks HttpUtils.doGetRequest against a local HTTP server. A 200 body reaches onFinish as UTF-8
 * text on the main thread, any other status goes to onError, and with no active network onError
 * fires without a request being made.
 */
package cn.draritro.tools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixribex.testtwo.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private String response;
    private Exception error;
    private Thread callbackThread;
    /**
     * Counts requests the server received; the no-network case needs it to stay 0.
     */
    private int hits;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            byte[] body = "{\"code\":0,\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
            // Only the path /ok gets 200; every other path gets 500 with the same body, so the
            // status alone decides success.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final ResponseCallBackListener listener = new ResponseCallBackListener() {
        @Override
        public void onFinish(String body) {
            response = body;
            // Each callback records its thread so the tests can check where results are delivered.
            callbackThread = Thread.currentThread();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            callbackThread = Thread.currentThread();
        }
    };

    @Test
    public void bodyArrivesAsUtf8OnMainThread() {
        HttpUtils.doGetRequest(context, base + "/ok?p=1", listener);
        // Polls until the callback has run.
        TestSupport.waitFor(() -> response != null);
        assertEquals("{\"code\":0,\"msg\":\"成功\"}", response);
        // The callback must run on the main looper's thread, not the thread that made the request.
        assertEquals(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void statusOtherThan200IsAnError() {
        HttpUtils.doGetRequest(context, base + "/fail", listener);
        TestSupport.waitFor(() -> error != null);
        // The error message carries the status code 500.
        assertTrue(error.getMessage().contains("500"));
    }

    @Test
    public void noNetworkIsAnErrorWithoutConnecting() {
        // With no active network info, the request must be reported as an error.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HttpUtils.doGetRequest(context, base + "/ok", listener);
        TestSupport.waitFor(() -> error != null);
        // No request reached the server, so the offline case is detected before any connection is
        // opened.
        assertEquals(0, hits);
    }
}
