/*
 * Downloads a URL into a freshly created local file by splitting it into byte ranges, one thread
 * per range, without saving progress. download runs start on a background thread. start deletes
 * any old file and probes the server with an open-ended Range request; only on a 206 with a known
 * length does it preallocate the file and start the PartThreads. The threads share two counters:
 * total bytes written, which feeds progress callbacks, and threads still running, whose last
 * decrement triggers the end callback. All callbacks are posted to the main looper.
 */
package cn.draritro.tools.download;

import android.os.Handler;
import android.os.Looper;

import cn.draritro.tools.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载（不保存进度），按线程数分段下载
 */
public class MultipartThreadDownload {

    private static final int TIMEOUT = 10 * 1000;

    private String url;
    private String localDir;
    private String localFile;
    private int threadCount;
    private OnDownloadListener onDownloadListener;
    /**
     * Bound to the main looper, so callbacks reach the listener on the UI thread whichever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public MultipartThreadDownload(String url, String localDir, String localFile, int threadCount) {
        this.url = url;
        this.localDir = localDir;
        this.localFile = localFile;
        this.threadCount = threadCount;
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * 开始下载，在子线程中执行
     */
    public void download() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from start, such as a network failure during the probe, is
                    // only logged, and no listener callback reports it.
                    start();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }).start();
    }

    private void start() throws Exception {
        File dir = new File(localDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, localFile);
        if (file.exists()) {
            // Deleting the old file first means setLength below starts from an empty file, not
            // from earlier content.
            file.delete();
        }
        // The probe asks for bytes=0-. A server that honours ranges answers 206 with the full
        // length as Content-Length; any other response, such as 200, ends the download in the else
        // branch.
        HttpURLConnection conn = open(0, -1);
        int code = conn.getResponseCode();
        int fileSize = conn.getContentLength();
        if (code == HttpURLConnection.HTTP_PARTIAL && fileSize > 0) {
            //支持分段下载：先占好文件大小，再分段
            conn.disconnect();
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.setLength(fileSize);
            raf.close();
            postStart(fileSize);
            // Example: fileSize 5 with threadCount 8 gives count 5, one byte per thread. A
            // threadCount of 0 or less becomes 1.
            int count = Math.max(1, Math.min(threadCount, fileSize));
            // With fileSize 10 and count 3, block is 3 and the ranges are 0-2, 3-5 and 6-9.
            int block = fileSize / count;
            AtomicInteger total = new AtomicInteger();
            // Starts at the thread count, so only the thread that finishes last sees zero.
            AtomicInteger running = new AtomicInteger(count);
            for (int i = 0; i < count; i++) {
                int startPos = i * block;
                int endPos = i == count - 1 ? fileSize - 1 : startPos + block - 1;
                new PartThread(file, startPos, endPos, total, running).start();
            }
        } else {
            conn.disconnect();
            LogUtils.e("下载失败，响应码" + code + "：" + url);
        }
    }

    /** 打开连接，endPos小于0时请求从startPos到结尾 */
    private HttpURLConnection open(int startPos, int endPos) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // An empty end gives an open-ended range such as bytes=0-, which the server reads as
        // running to the end of the file.
        conn.setRequestProperty("Range", "bytes=" + startPos + "-" + (endPos < 0 ? "" : endPos));
        return conn;
    }

    /** 从startPos起写入文件，每读一段通知一次进度 */
    private void save(HttpURLConnection conn, File file, int startPos, AtomicInteger total) throws Exception {
        InputStream in = conn.getInputStream();
        // Each thread opens its own RandomAccessFile, so separate file pointers let the ranges be
        // written in parallel.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(startPos);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            raf.write(buffer, 0, len);
            //各线程按累加的顺序发送进度
            synchronized (total) {
                // Holding the lock across addAndGet and the post keeps the posted totals in
                // increasing order, so the listener never sees progress go backwards.
                postProgress(total.addAndGet(len));
            }
        }
        raf.close();
        in.close();
    }

    private class PartThread extends Thread {
        private File file;
        private int startPos;
        private int endPos;
        private AtomicInteger total;
        private AtomicInteger running;

        PartThread(File file, int startPos, int endPos, AtomicInteger total, AtomicInteger running) {
            this.file = file;
            this.startPos = startPos;
            this.endPos = endPos;
            this.total = total;
            this.running = running;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = open(startPos, endPos);
                // A thread that gets anything other than 206, or that throws, returns without
                // decrementing running, and then downloadEnd is never posted.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    LogUtils.e("分段下载失败，响应码" + conn.getResponseCode() + "：" + url);
                    return;
                }
                save(conn, file, startPos, total);
                //最后一个完成的线程通知下载完成
                if (running.decrementAndGet() == 0) {
                    postEnd();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    // 回调时才读取监听，download()之后再设置的监听也能收到
    private void postStart(final int fileSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.downloadStart(fileSize);
                }
            }
        });
    }

    private void postProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // progress is the running total over all threads, not a per-chunk delta.
                if (onDownloadListener != null) {
                    onDownloadListener.downloadProgress(progress);
                }
            }
        });
    }

    private void postEnd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.downloadEnd();
                }
            }
        });
    }
}
