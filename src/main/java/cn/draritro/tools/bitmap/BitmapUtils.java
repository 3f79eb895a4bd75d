/*
 * Decodes bitmaps from streams, encodes them as JPEG at quality 90, and shrinks a bitmap step by
 * step until its JPEG encoding fits a size limit. imageCompressL measures size with bitmap2Bytes,
 * so the limit applies to exactly the bytes that method produces.
 */
package cn.draritro.tools.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @desc 图片工具类
 * 
 */
public class BitmapUtils {

	/** bitmap2Bytes与压缩时计算大小用同一种格式和质量 */
	private static final Bitmap.CompressFormat FORMAT = Bitmap.CompressFormat.JPEG;
	private static final int QUALITY = 90;

	/**
	 * @desc 从输入流读取图片，读完关闭输入流
	 */
	public static Bitmap getBitmap(InputStream inputStream) {
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			// 关闭失败不影响已读取的图片
		}
		return bitmap;
	}

	/**
	 * @desc 按比例缩小图片，直到bitmap2Bytes的结果不超过maxSize（KB）；
	 *       总是返回一张新的图片，原图不变
	 */
	public static Bitmap imageCompressL(Bitmap bitmap, double maxSize) {
		// Copying first lets the loop recycle each intermediate bitmap without touching the
		// caller's bitmap.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		double size = bitmap2Bytes(result).length / 1024.0;
		while (size > maxSize && (result.getWidth() > 1 || result.getHeight() > 1)) {
			// 面积与大小大致成正比，边长按平方根缩小，每次至少缩小1像素
			double scale = Math.sqrt(size / maxSize);
			// The min with width-1 forces progress when scale is close to 1, and the max with 1
			// keeps the size valid. The loop stops at 1x1 even if the result is still over the
			// limit.
			int width = Math.max(1, Math.min(result.getWidth() - 1, (int) (result.getWidth() / scale)));
			int height = Math.max(1, Math.min(result.getHeight() - 1, (int) (result.getHeight() / scale)));
			Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
			result.recycle();
			result = scaled;
			size = bitmap2Bytes(result).length / 1024.0;
		}
		return result;
	}

	/**
	 * @desc 图片转字节数组
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(FORMAT, QUALITY, baos);
		return baos.toByteArray();
	}
}
