/*
 * Fetches an image over HTTP on an AsyncTask and, on success, shows it in the given ImageView and
 * stores it in both the LocalCache and the MemoryCache passed to the constructor.
 * loadBitmapFromNet starts the task; doInBackground downloads and decodes off the UI thread, then
 * onPostExecute runs on the UI thread to display and store the result. A failed or non-200
 * download yields null, so nothing is shown or cached.
 */
package cn.draritro.tools.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.draritro.tools.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc 获取网络图片
 * 
 */
public class NetCache {
	private LocalCache mLocalCache;
	private MemoryCache mMemoryCache;
	/** 连接超时 */
	private static final int CONNECT_TIMEOUT = 5;
	/** 读取超时 */
	private static final int READE_TIMEOUT = 5;

	public NetCache(LocalCache localCache, MemoryCache memoryCache) {
		this.mLocalCache = localCache;
		this.mMemoryCache = memoryCache;
	}

	/**
	 * @desc 从网络获取Bitmap对象
	 * @param imageView
	 *            图片展示ImageView
	 * @param imgUrl
	 *            图片链接
	 * @param isCompress
	 *            是否压缩
	 */
	public void loadBitmapFromNet(ImageView imageView, String imgUrl,
			boolean isCompress) {
		// The arguments must stay in this order and these types (ImageView, String, Boolean)
		// because doInBackground casts them by position.
		new BitmapTask().execute(imageView, imgUrl, isCompress);
	}

	/**
	 * @desc 从网络获取Bitmap对象
	 * @param imgUrl
	 *            图片链接
	 * @return
	 */
	private Bitmap downLoadBitmap(String imgUrl, boolean isCompress) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imgUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are in seconds: 5 * 1000 = 5000 ms.
			conn.setConnectTimeout(CONNECT_TIMEOUT * 1000);
			conn.setReadTimeout(READE_TIMEOUT * 1000);
			conn.setRequestMethod("GET");
			// Any status other than 200 leaves bitmap null without reading the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (isCompress) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Sample size 2 halves both sides, so an 800x600 image decodes to 400x300, a
					// quarter of the pixels, and ARGB_4444 stores two bytes per pixel instead of
					// four.
					options.inSampleSize = 2;
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					bitmap = BitmapFactory.decodeStream(conn.getInputStream(),
							null, options);
				} else {
					bitmap = BitmapFactory.decodeStream(conn.getInputStream());
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * @desc 异步线程下载Bitmap
	 * 
	 */
	class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
		/**
		 * These are set in doInBackground and read in onPostExecute, which AsyncTask runs
		 * afterwards, so they are filled before use.
		 */
		private ImageView imageView;
		private String url;
		private boolean isCompress;

		@Override
		protected Bitmap doInBackground(Object[] params) {
			imageView = (ImageView) params[0];
			url = (String) params[1];
			isCompress = (Boolean) params[2];
			return downLoadBitmap(url, isCompress);
		}

		@Override
		protected void onProgressUpdate(Void[] values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
				mLocalCache.saveBitmapToLocal(url, result);
				mMemoryCache.saveBitmapToMemory(url, result);
			}
		}
	}
}
