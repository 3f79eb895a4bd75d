package cn.draritro.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * @desc 图片缓存管理类
 * 
 */
public class BitmapCacheManager {
	private Context mContext;
	private MemoryCache mMemoryCache;
	private LocalCache mLocalCache;
	private NetCache mNetCache;

	/**
	 * @desc 图片缓存管理类 构造函数
	 * @param context
	 * @param cachePath
	 *            缓存文件路径
	 */
	public BitmapCacheManager(Context context, String cachePath) {
		mContext = context;
		mMemoryCache = new MemoryCache();
		mLocalCache = new LocalCache(cachePath);
		mNetCache = new NetCache(mLocalCache, mMemoryCache);
	}

	/**
	 * @desc 图片缓存管理类 构造函数
	 * @param context
	 */
	public BitmapCacheManager(Context context) {
		mContext = context;
		mMemoryCache = new MemoryCache();
		mLocalCache = new LocalCache();
		mNetCache = new NetCache(mLocalCache, mMemoryCache);
	}

	/**
	 * @desc 通过缓存机制获取图片
	 * @param imgView
	 *            ImageView控件
	 * @param url
	 *            图片路径URL
	 * @param isCompress
	 *            是否压缩
	 */
	public void loadImage(ImageView imgView, String url, boolean isCompress) {
		// Lookup order is memory, then the local file, then the network; a local hit is copied
		// into memory so the next call stops at the first level.
		Bitmap bitmap = mMemoryCache.getBitmapFromMemory(url);
		if (bitmap != null) {// 从内存中获取图片
			imgView.setImageBitmap(bitmap);
		} else {
			bitmap = mLocalCache.getBitmapFromLocal(url);
			if (bitmap != null) {// 从本地获取图片
				imgView.setImageBitmap(bitmap);
				mMemoryCache.saveBitmapToMemory(url, bitmap);// 保存Bitmap到内存
			} else {// 本地无图片，开启异步线程获取网络图片
				// Returns at once; the view is set later on the main thread, and only if the
				// download decodes to a non-null bitmap.
				mNetCache.loadBitmapFromNet(imgView, url, isCompress);
			}
		}
	}
    
	/***
	 * @desc 通过缓存机制获取图片
	 * @param imgView
	 * @param url
	 */
	public void loadImage(ImageView imgView, String url) {
		// The two-argument form always asks for the compressed decode.
		loadImage(imgView, url, true);
	}
}
