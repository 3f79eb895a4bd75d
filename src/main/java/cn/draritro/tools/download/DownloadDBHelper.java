/*
 * Opens the SQLite database used for download records, creating the download_info table on first
 * use and dropping and recreating it when the schema version changes.
 */
package cn.draritro.tools.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载文件时的数据库
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "kkk_tools_download.db";
    private static final int VERSION = 1;
    /**
     * Each row holds a thread id, a URL, a byte range from start_pos to end_pos, and the completed
     * size.
     */
    private static final String SQL_CREATE = "create table download_info(_id integer primary key autoincrement, thread_id integer, url text, start_pos integer, end_pos integer, compelete_size integer)";
    private static final String SQL_DROP = "drop table if exists download_info";

    public DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored rows, so any saved progress is lost after a version bump.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }
}
