/*
 * Converts a picked image Uri into a filesystem path.
 */
package com.ixribex.testtwo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Util {

    /**
     * 选取图片的Uri转为文件路径：file直接取路径，content查询MediaStore的DATA列
     */
    public static String getPath(Context context, Uri uri) {
        // Other schemes, a null cursor, an empty result or a missing path all end at the final
        // null, so callers must check for it.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // Runs on every exit from the try, including the early return, so the cursor
                    // is closed before the path is handed back.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
