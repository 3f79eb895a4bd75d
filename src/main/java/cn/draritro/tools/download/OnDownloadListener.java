package cn.draritro.tools.download;

/**
 * 下载回调，都在主线程回调
 */
public interface OnDownloadListener {

    /** 开始下载，fileSize为文件总大小（字节） */
    void downloadStart(int fileSize);

    /** 下载进度，progress为已下载的总字节数 */
    void downloadProgress(int progress);

    /** 下载完成 */
    void downloadEnd();
}
