package cn.draritro.tools.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * @desc 内存图片缓存类
 * 
 */
public class MemoryCache {
	// Every BitmapCacheManager makes its own MemoryCache, but the LRU is static and shared by all
	// of them; it holds up to an eighth of the heap, counted in KB.
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are counted in KB to match the capacity. A 100x100 ARGB_8888 bitmap is 40000
			// bytes, so it counts as 39. Bitmaps under 1 KB count as 0.
			return bitmap.getByteCount() / 1024;
		}
	};

	/**
	 * @desc 从内存获取图片，没有时返回null
	 * @param url
	 *            图片路径
	 */
	public Bitmap getBitmapFromMemory(String url) {
		return sCache.get(url);
	}

	/**
	 * @desc 保存图片到内存
	 * @param url
	 *            图片路径
	 * @param bitmap
	 *            图片bitmap
	 */
	public void saveBitmapToMemory(String url, Bitmap bitmap) {
		// Putting an existing url replaces the old entry; nothing here recycles the replaced or
		// evicted bitmap.
		sCache.put(url, bitmap);
	}
}
