/*
 * Downloads one URL into a local file using several threads, each fetching its own byte range and
 * saving its completed byte count to the download_info table, so a later init and startDownload
 * resume from the saved offsets. init must run on a worker thread, and startDownload needs infos
 * from an init that returned true. pause flips a shared volatile state that each DownloadThread
 * checks between reads. Progress reaches the Handler as deltas through sendProgress, which also
 * keeps a running total so resumed bytes are not announced twice; compelete clears the URL's rows
 * so the next init starts fresh.
 */
package cn.draritro.tools.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import cn.draritro.tools.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点续传下载任务，每个线程的进度保存在download_info表中
 * 进度通过Handler发送，Message.arg1为距上一条消息新完成的字节数
 */
public class DownloadTask {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;

    private static final int STATE_INIT = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSE = 2;

    private int threadCount;
    private String url;
    private String localDir;
    private String localFile;
    private Context context;
    private Handler mHandler;
    /**
     * volatile because worker threads read it in their loop while pause writes it from another
     * thread.
     */
    private volatile int state = STATE_INIT;
    /**
     * Set in init from the last range's endPos rather than from an HTTP header, so a resumed task
     * knows the size without a network request.
     */
    private int fileSize;
    /**
     * Filled by init, either from the database or from a fresh split. Each entry is then updated
     * in place by its own DownloadThread.
     */
    private List<ThreadInfo> infos;
    /**
     * Holds the threads started by startDownload; init joins all of them before re-reading
     * progress.
     */
    private List<Thread> threads = new ArrayList<Thread>();
    //已通知给Handler的字节数，每个字节只通知一次
    private int reported;
    private DownloadDBHelper dbHelper;

    // 构造方法在主线程中调用，这里不做任何IO
    public DownloadTask(int threadCount, String url, String localDir, String localFile, Context context, Handler handler) {
        this.threadCount = threadCount;
        this.url = url;
        this.localDir = localDir;
        this.localFile = localFile;
        this.context = context;
        this.mHandler = handler;
    }

    /**
     * 初始化（在子线程调用）：第一次下载时获取文件大小、创建文件、分配各线程的下载区间；
     * 已有记录时读取记录继续下载
     *
     * @return 正在下载中或初始化失败时返回false
     */
    public boolean init() {
        // A second init during a download is rejected, so two sets of threads never write the same
        // ranges.
        if (state == STATE_DOWNLOADING) {
            return false;
        }
        try {
            //等上一次开始的线程停下，再读它们保存的进度
            for (Thread thread : threads) {
                // join waits until paused threads leave their loop, so their last completeSize
                // update is in the database before queryInfos reads it.
                thread.join();
            }
            threads.clear();
            SQLiteDatabase db = getDb();
            infos = queryInfos(db);
            // No rows for this URL means a fresh download; otherwise the saved ranges and sizes
            // are reused unchanged.
            if (infos.isEmpty()) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                //只有200的响应才是要下载的文件，错误页不算
                int size = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
                conn.disconnect();
                if (size <= 0) {
                    LogUtils.e("下载失败，获取不到文件大小：" + url);
                    return false;
                }
                File dir = new File(localDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                RandomAccessFile raf = new RandomAccessFile(new File(dir, localFile), "rw");
                // Preallocating the full length lets each thread seek to its own offset and write
                // without the file growing under it.
                raf.setLength(size);
                raf.close();
                // Example: size 10 with 3 threads gives block 3 and ranges 0-2, 3-5 and 6-9, with
                // the last range taking the remainder. If threadCount exceeds size, block is 0 and
                // every range but the last is empty. A threadCount of 0 divides by zero, which is
                // logged, and init returns false.
                int block = size / threadCount;
                for (int i = 0; i < threadCount; i++) {
                    int startPos = i * block;
                    int endPos = i == threadCount - 1 ? size - 1 : startPos + block - 1;
                    ThreadInfo info = new ThreadInfo(i, startPos, endPos, 0);
                    ContentValues values = new ContentValues();
                    values.put("thread_id", i);
                    values.put("url", url);
                    values.put("start_pos", startPos);
                    values.put("end_pos", endPos);
                    values.put("compelete_size", 0);
                    db.insert("download_info", null, values);
                    infos.add(info);
                }
            }
            //最后一段的结束位置就是文件的最后一个字节
            fileSize = infos.get(infos.size() - 1).endPos + 1;
            state = STATE_DOWNLOADING;
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * 开始下载：先发送之前已完成而还没通知过的字节数，再由各线程下载剩下的区间
     */
    public void startDownload() {
        // The sum of completeSize over all ranges is the number of bytes already on disk from
        // earlier runs.
        int done = 0;
        for (ThreadInfo info : infos) {
            done += info.completeSize;
        }
        // reported lives in this object, so bytes announced before a pause are not sent again on
        // resume. A new DownloadTask starts at 0 and sends the whole saved amount once.
        if (done > reported) {
            sendProgress(done - reported);
        }
        for (ThreadInfo info : infos) {
            // A range whose next offset is past endPos is finished, or empty, and gets no thread.
            if (info.startPos + info.completeSize <= info.endPos) {
                Thread thread = new DownloadThread(info);
                threads.add(thread);
                thread.start();
            }
        }
    }

    /** 暂停，已下载的进度留在数据库中 */
    public void pause() {
        state = STATE_PAUSE;
    }

    /** 下载完成，删除该url的进度记录 */
    public void compelete() {
        state = STATE_INIT;
        // Deletes only this URL's rows, on the calling thread. With state back at INIT, the next
        // init fetches the size again.
        getDb().delete("download_info", "url=?", new String[]{url});
    }

    // 各线程共用一个数据库连接
    private synchronized SQLiteDatabase getDb() {
        // Synchronized so that two threads calling at the same moment cannot each create a helper.
        if (dbHelper == null) {
            dbHelper = new DownloadDBHelper(context);
        }
        return dbHelper.getWritableDatabase();
    }

    private List<ThreadInfo> queryInfos(SQLiteDatabase db) {
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        // Ordered by thread_id so the last entry is the final range, which init relies on for
        // fileSize.
        Cursor cursor = db.query("download_info", new String[]{"thread_id", "start_pos", "end_pos", "compelete_size"},
                "url=?", new String[]{url}, null, null, "thread_id");
        while (cursor.moveToNext()) {
            list.add(new ThreadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return list;
    }

    /**
     * synchronized keeps reported and the order of messages consistent when several
     * DownloadThreads report at once.
     */
    private synchronized void sendProgress(int count) {
        reported += count;
        Message msg = mHandler.obtainMessage();
        // Only arg1 is filled in; what stays at the default from obtainMessage.
        msg.arg1 = count;
        mHandler.sendMessage(msg);
    }

    /**
     * Mutable record of one thread's range. startPos and endPos are inclusive byte offsets, and
     * completeSize counts the bytes written from startPos.
     */
    private static class ThreadInfo {
        int threadId;
        int startPos;
        int endPos;
        int completeSize;

        ThreadInfo(int threadId, int startPos, int endPos, int completeSize) {
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.completeSize = completeSize;
        }
    }

    private class DownloadThread extends Thread {
        private ThreadInfo info;

        DownloadThread(ThreadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                // The range resumes at startPos+completeSize, so a thread restarted after a pause
                // fetches only its unfinished bytes.
                conn.setRequestProperty("Range", "bytes=" + (info.startPos + info.completeSize) + "-" + info.endPos);
                // Anything but 206 means the server ignored the range; the thread exits without
                // writing, and its row stays unchanged.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    LogUtils.e("分段下载失败，响应码" + conn.getResponseCode() + "：" + url);
                    return;
                }
                InputStream in = conn.getInputStream();
                // With "rwd", each chunk's content is written to storage synchronously before the
                // database row is updated for it.
                RandomAccessFile raf = new RandomAccessFile(new File(localDir, localFile), "rwd");
                raf.seek(info.startPos + info.completeSize);
                SQLiteDatabase db = getDb();
                byte[] buffer = new byte[8192];
                int len;
                // state is checked before each read, so a pause stops a thread after its current
                // chunk, and that chunk is written and saved first.
                while (state == STATE_DOWNLOADING && (len = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    info.completeSize += len;
                    //保存本线程的进度，暂停或退出后可以继续
                    ContentValues values = new ContentValues();
                    values.put("compelete_size", info.completeSize);
                    // Updating after each chunk of up to 8192 bytes keeps the saved size in step
                    // with what has been written.
                    db.update("download_info", values, "url=? and thread_id=?", new String[]{url, String.valueOf(info.threadId)});
                    sendProgress(len);
                }
                raf.close();
                in.close();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
