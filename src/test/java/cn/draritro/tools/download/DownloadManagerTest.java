/*
 * Runs DownloadManager against a local HTTP server that serves 100000 seeded random bytes, honours
 * Range headers and records each request's range. It then checks the file on disk, the listener's
 * start size and final progress, and which ranges were fetched. The cases cover a plain
 * multi-thread download, resuming from download_info rows with a pause midway, and a first attempt
 * that meets a 404.
 */
package cn.draritro.tools.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixribex.testtwo.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Body served by the fake server, compared byte for byte with the downloaded file.
     */
    private final byte[] data = new byte[100000];
    /**
     * Range header of each request in arrival order, or "null" when none was sent; copy-on-write
     * because server threads add while the test reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * When set, every request gets a small 404 HTML page instead of data.
     */
    private boolean missing;
    /**
     * When non-null, ranged responses pause after 20000 bytes until the latch is counted down.
     */
    private CountDownLatch gate;
    private HttpServer server;
    private String url;
    private File dir;
    /**
     * Starts at -1, so a missing downloadStart call fails the size check.
     */
    private int startSize = -1;
    private int progress;
    private boolean ended;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf turns an absent header into the text null, which the expected lists
            // rely on.
            ranges.add(String.valueOf(range));
            if (missing) {
                byte[] page = "<html>404 Not Found</html>".getBytes();
                exchange.sendResponseHeaders(404, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
                return;
            }
            int from = 0;
            int to = data.length - 1;
            if (range != null) {
                // substring(6) strips the bytes= prefix; the -1 limit keeps an empty end part, so
                // bytes=0- splits into 0 and an empty string meaning up to the last byte.
                String[] parts = range.substring(6).split("-", -1);
                from = Integer.parseInt(parts[0]);
                to = parts[1].isEmpty() ? to : Integer.parseInt(parts[1]);
                // Ranged requests get 206, a Content-Range header and exactly to - from + 1 body
                // bytes, for example 33333 for bytes=0-33332.
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                exchange.sendResponseHeaders(206, to - from + 1);
            } else {
                exchange.sendResponseHeaders(200, data.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                // Only ranged requests are held, so the unranged probe is never stalled by the
                // gate.
                if (gate != null && range != null) {
                    // 先发20000字节，等测试暂停后再发剩下的
                    out.write(data, from, 20000);
                    out.flush();
                    from += 20000;
                    gate.await();
                }
                out.write(data, from, to - from + 1);
            } catch (Exception ignored) {
                // 探测连接只读响应头就断开
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/share.png";
        dir = new File(context.getCacheDir(), "ConsoleGame/ShareIMG");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each callback just stores its argument so the test thread can poll it.
     */
    private final OnDownloadListener listener = new OnDownloadListener() {
        @Override
        public void downloadStart(int fileSize) {
            startSize = fileSize;
        }

        @Override
        public void downloadProgress(int totalProgressSize) {
            progress = totalProgressSize;
        }

        @Override
        public void downloadEnd() {
            ended = true;
        }
    };

    /**
     * Waits for downloadEnd, then requires both start size and final progress to equal 100000 and
     * the file to equal the served bytes.
     */
    private void assertDownloaded() throws Exception {
        TestSupport.waitFor(() -> ended);
        assertEquals(data.length, startSize);
        assertEquals(data.length, progress);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "share.png").toPath()));
    }

    @Test
    public void multipartDownloadReplacesFileAndReportsToListenerSetAfterStart() throws Exception {
        dir.mkdirs();
        // A stale 300000-byte file must end up replaced by exactly 100000 bytes.
        Files.write(new File(dir, "share.png").toPath(), new byte[300000]);
        DownloadManager manager = new DownloadManager(context, 3, dir.getPath(), "share.png", url);
        manager.multiparThreadDownload();
        // The listener is attached only after the download starts, and it must still receive
        // downloadStart.
        manager.setOnDownloadListener(listener);
        assertDownloaded();
        // One unranged probe plus three parts: 100000 / 3 = 33333 bytes each, with the last part
        // running to 99999.
        assertEquals(Arrays.asList("bytes=0-", "bytes=0-33332", "bytes=33333-66665", "bytes=66666-99999"),
                sorted());
    }

    @Test
    public void resumeDownloadsOnlyWhatIsMissingAndClearsItsRows() throws Exception {
        dir.mkdirs();
        // File whose first 50000 bytes are already right and whose rest is zeros.
        byte[] half = Arrays.copyOf(data, data.length);
        Arrays.fill(half, 50000, data.length, (byte) 0);
        Files.write(new File(dir, "share.png").toPath(), half);
        SQLiteDatabase db = new DownloadDBHelper(context).getWritableDatabase();
        // Two thread rows for this url: thread 0 covers 0-49999 and is complete, and thread 1
        // covers 50000-99999 with nothing downloaded.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put("thread_id", i);
            values.put("url", url);
            values.put("start_pos", i * 50000);
            values.put("end_pos", i * 50000 + 49999);
            values.put("compelete_size", i == 0 ? 50000 : 0);
            db.insert("download_info", null, values);
        }

        gate = new CountDownLatch(1);
        DownloadManager manager = new DownloadManager(context, 2, dir.getPath(), "share.png", url);
        manager.setOnDownloadListener(listener);
        manager.multiparThreadResumeDownload();
        // 50000 already done plus the 20000 sent before the gate gives 70000, so the pause lands
        // mid-part.
        TestSupport.waitFor(() -> progress == 70000);
        manager.pauseMultiparThreadResumeDownload();
        gate.countDown();
        // 同一个管理器再次开始：只下载还缺的部分，已完成的字节不再计入
        manager.multiparThreadResumeDownload();
        assertDownloaded();
        // Only two requests in total, both for thread 1: resuming makes no unranged probe and none
        // for the finished thread 0.
        assertEquals(2, ranges.size());
        assertEquals("bytes=50000-99999", ranges.get(0));
        // Rows for a completed download are deleted.
        assertEquals(0, db.query("download_info", null, null, null, null, null, null).getCount());
    }

    @Test
    public void freshResumeDownloadSplitsFileByThreadsAndNeverSavesAnErrorPage() throws Exception {
        missing = true;
        // This manager's unranged probe meets the 404, and nothing else is requested; it has no
        // listener.
        new DownloadManager(context, 2, dir.getPath(), "share.png", url).multiparThreadResumeDownload();
        // Waits for that single request before clearing missing, so the 404 goes only to the first
        // manager.
        TestSupport.waitFor(() -> ranges.size() == 1);
        missing = false;
        DownloadManager manager = new DownloadManager(context, 2, dir.getPath(), "share.png", url);
        manager.setOnDownloadListener(listener);
        manager.multiparThreadResumeDownload();
        assertDownloaded();
        // Sorted, the list shows 100000 split into two halves of 50000, plus two unranged probes,
        // one from each manager.
        assertEquals(Arrays.asList("bytes=0-49999", "bytes=50000-99999", "null", "null"), sorted());
    }

    /**
     * Sorting makes the comparison independent of the order in which parallel threads reach the
     * server.
     */
    private List<String> sorted() {
        String[] copy = ranges.toArray(new String[0]);
        Arrays.sort(copy);
        return Arrays.asList(copy);
    }
}
