/*
 * Coordinates two download paths for one URL and local file: a resumable multi-threaded path run
 * by DownloadTask and a plain multi-threaded path run by MultipartThreadDownload. For the
 * resumable path, initialization runs on a background thread, then the file size is reported and
 * downloading starts. Progress then arrives as handler messages whose arg1 amounts are summed
 * until they reach the file size. The listener must be set before starting to receive the start
 * callback.
 */
package cn.draritro.tools.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.draritro.tools.LogUtils;

/**
 * 多线程断点续传下载工具类
 */
public class DownloadManager {

    private DownloadTask mDownloadTask;
    private MultipartThreadDownload mMultipartThreadDownload;
    //文件大小
    private int mFileSize;
    //已完成大小
    private int completeSize;

    public DownloadManager(Context context, int threadCount, String localDir, String localFile, String targetUrl) {
        // Thread counts outside 1..10 fall back to 5; e.g. 0 and 12 both become 5.
        if(threadCount <= 0 || threadCount > 10){
            threadCount =5;
        }
        // mHandler is set by a field initializer, which Java runs before this constructor body, so
        // it is already non-null here.
        mDownloadTask = new DownloadTask(threadCount, targetUrl, localDir, localFile, context, mHandler);
        mMultipartThreadDownload = new MultipartThreadDownload(targetUrl, localDir, localFile, threadCount);
    }

    /**
     * A no-argument Handler binds to the looper of the thread constructing this manager, so that
     * thread needs a looper, and these callbacks run on it.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int finishCount = msg.arg1;
            // 累加已完成大小，并通知当前进度
            synchronized (this){
                // Running total of the amounts reported by all messages.
                completeSize = completeSize + finishCount;
            }
            if (onDownloadListener != null) {
                onDownloadListener.downloadProgress(completeSize);
            }
            // Completion fires once the total reaches or passes mFileSize, which onPostExecute
            // sets before downloading starts.
            if(completeSize >= mFileSize){
                mDownloadTask.compelete();
                if (onDownloadListener != null) {
                    onDownloadListener.downloadEnd();
                }
            }
        }

    };

    /**
     * 多线程断点续传下载
     */
    public void multiparThreadResumeDownload() {
        new AsyncTask<Void, Void, Boolean> (){

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // init runs off the main thread; a false result is treated as a download already
                // in progress, and nothing starts.
                return mDownloadTask.init();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    mFileSize = mDownloadTask.getFileSize();
                    if (onDownloadListener != null) {
                        onDownloadListener.downloadStart(mFileSize);
                    }
                    mDownloadTask.startDownload();
                }else{
                    LogUtils.d("正在下载中!");
                }
            }
        }.execute();
    }

    /**
     * 暂停多线程断点续传下载
     */
    public void pauseMultiparThreadResumeDownload() {
        mDownloadTask.pause();
    }

    /**
     * 多线程下载
     */
    public void multiparThreadDownload(){
        // This path reports through the listener handed over in setOnDownloadListener, not through
        // mHandler.
        mMultipartThreadDownload.download();
    }

    /** 下载回调 */
    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        mMultipartThreadDownload.setOnDownloadListener(onDownloadListener);
    }

    private OnDownloadListener onDownloadListener;


}
