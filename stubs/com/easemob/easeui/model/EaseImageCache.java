// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: a memory cache of decoded images.
package com.easemob.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

public class EaseImageCache {
    private static final EaseImageCache instance = new EaseImageCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static EaseImageCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public Bitmap put(String key, Bitmap image) {
        return cache.put(key, image);
    }
}
