/*
 * Stores and reads bitmaps as files in one cache directory, each file named by what
 * Md5Utils.encodeByMD5 returns for the image URL, so one URL always maps to the same file. Reads
 * and writes log any exception instead of throwing, so a caller sees a failed read only as a null
 * bitmap.
 */
package cn.draritro.tools.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * @desc 本地图片缓存类
 * 
 */
public class LocalCache {
	private String mCachePath;

	/**
	 * @desc
	 * @param cachePath
	 *            本地图片缓存路径
	 */
	public LocalCache(String cachePath) {
		mCachePath = cachePath;
	}

	/**
	 * @desc 默认的构造函数
	 */
	public LocalCache() {
		// Without a given path, the directory is a "cache" folder at the root of external storage.
		mCachePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/cache";
	}

	/**
	 * @desc 通过URL获取本地缓存图片
	 * @param url
	 *            图片路径
	 * @return
	 */
	public Bitmap getBitmapFromLocal(String url) {
		String fileName = Md5Utils.encodeByMD5(url);
		Bitmap bitmap = null;
		try {
			File file = new File(mCachePath, fileName);
			// A missing file and a file that cannot be decoded both give null, which the caller
			// treats as a cache miss.
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return bitmap;
	}

	/**
	 * @param url
	 *            图片路径
	 * @param bitmap
	 *            图片bitmap
	 * @param compressFormat
	 *            可选择存储的文件格式 注意jpg格式文件会失去透明通道
	 */
	public void saveBitmapToLocal(String url, Bitmap bitmap,
			Bitmap.CompressFormat compressFormat) {
		try {
			String fileName = Md5Utils.encodeByMD5(url);
			File file = new File(mCachePath, fileName);
			File parentFile = file.getParentFile();
			// Creating the directory first lets the first save into a fresh cache path succeed.
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 asks for the least lossy output; with no format given the file is
			// written as JPEG.
			bitmap.compress(compressFormat == null ? Bitmap.CompressFormat.JPEG
					: compressFormat, 100, out);
			out.close();
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * @param url
	 *            图片路径
	 * @param bitmap
	 *            图片bitmap
	 */
	public void saveBitmapToLocal(String url, Bitmap bitmap) {
		saveBitmapToLocal(url, bitmap, null);
	}
}
