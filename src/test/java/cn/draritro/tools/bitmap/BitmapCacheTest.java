/*
 * Checks the image cache layers and thumbnail compression. A bitmap read from disk by one
 * BitmapCacheManager must be served from memory to a later manager, and imageCompressL must fit a
 * size limit while leaving its input untouched.
 */
package cn.draritro.tools.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fixed seed 3 gives the same pixels on every run; random noise compresses poorly, so the
     * 400x400 image stays well above 32 KB until it is scaled down.
     */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(3);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to 0xff so every pixel is opaque; nextInt(0xffffff) supplies the
            // colour bits.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void imageFoundByOneManagerIsInMemoryForTheNext() {
        String cachePath = context.getCacheDir().getPath() + "/img";
        String url = "http://img.example/hot_spot.png";
        new LocalCache(cachePath).saveBitmapToLocal(url, noise(20, 10), Bitmap.CompressFormat.PNG);
        ImageView first = new ImageView(context);
        new BitmapCacheManager(context, cachePath).loadImage(first, url);
        Bitmap loaded = ((BitmapDrawable) first.getDrawable()).getBitmap();

        // With the only cached file deleted, the second load can succeed only from memory, and
        // assertSame proves it is the very Bitmap the first manager decoded.
        new File(cachePath).listFiles()[0].delete();
        ImageView second = new ImageView(context);
        new BitmapCacheManager(context, cachePath).loadImage(second, url);
        assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }

    @Test
    public void thumbnailFitsLimitAndIsAlwaysANewBitmap() {
        Bitmap big = noise(400, 400);
        // 32.0 is the limit in kilobytes, checked below against 32 * 1024 bytes.
        Bitmap thumb = BitmapUtils.imageCompressL(big, 32.0);
        assertTrue(BitmapUtils.bitmap2Bytes(thumb).length <= 32 * 1024);
        assertTrue(thumb.getWidth() < 400);
        // The source bitmap must stay usable after compression.
        assertFalse(big.isRecycled());

        Bitmap small = noise(8, 8);
        Bitmap same = BitmapUtils.imageCompressL(small, 32.0);
        // Even when no shrinking is needed, the result is a distinct object that keeps the
        // original 8-pixel width.
        assertNotSame(small, same);
        assertEquals(8, same.getWidth());
    }
}
