package kd.kdApp.kdlib;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Holds the library's shared memory cache of bitmaps.
 */
public class KDLib {

    private static KDLib instance;

    private final LruCache<String, Bitmap> memoryCache;

    private KDLib() {
        // The cache gets an eighth of the memory available to the app, counted in KB
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized KDLib getInstance() {
        if (instance == null)
            instance = new KDLib();
        return instance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null)
            memoryCache.put(key, bitmap);
    }
}
