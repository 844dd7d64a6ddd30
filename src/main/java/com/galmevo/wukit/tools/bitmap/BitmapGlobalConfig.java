package com.galmevo.wukit.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * BitmapUtil's shared settings: the bitmap cache, kept in memory and sized to an eighth of the
 * app's heap.
 */
public class BitmapGlobalConfig {
    private static final int MEMORY_CACHE_PART = 8;

    private final BitmapCache mBitmapCache = new BitmapCache(
            (int) (Runtime.getRuntime().maxMemory() / MEMORY_CACHE_PART));

    public BitmapGlobalConfig(Context context) {
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    /**
     * The cache is kept in memory only, so this clears the memory cache.
     */
    public void clearCache() {
        clearMemoryCache();
    }

    public void clearCache(String uri) {
        clearMemoryCache(uri);
    }

    public void clearMemoryCache() {
        mBitmapCache.clearCache();
    }

    public void clearMemoryCache(String uri) {
        mBitmapCache.removeBitmap(uri);
    }

    /**
     * Bitmaps by uri, least recently used ones dropped first once their bytes pass the limit.
     */
    public static class BitmapCache {
        private final LruCache<String, Bitmap> mMemCache;

        BitmapCache(int maxBytes) {
            mMemCache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }

        public void addBitmapToMemoryCache(String uri, BitmapDisplayConfig config, Bitmap bitmap) {
            if (uri != null && bitmap != null) {
                mMemCache.put(uri, bitmap);
            }
        }

        public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
            return uri == null ? null : mMemCache.get(uri);
        }

        public boolean containsKey(String uri) {
            return uri != null && mMemCache.get(uri) != null;
        }

        public void removeBitmap(String uri) {
            if (uri != null) {
                mMemCache.remove(uri);
            }
        }

        public void clearCache() {
            mMemCache.evictAll();
        }

        /**
         * Bytes of the bitmaps held now.
         */
        public int getCacheSize() {
            return mMemCache.size();
        }
    }
}
