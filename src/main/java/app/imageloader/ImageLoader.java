package app.imageloader;

import android.util.LruCache;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import imaging.BitmapInfo;

/**
 * Keeps the bitmap loads in flight (one task per key), the loaded bitmaps, and the executor that
 * transforms bitmaps off the main thread.
 */
public class ImageLoader {
    /**
     * One thread for all loaders: transforms run one at a time, in the order submitted.
     */
    private static final Executor bitmapExecutor = Executors.newSingleThreadExecutor();
    public final PendingBitmaps pendingBitmaps = new PendingBitmaps();
    /**
     * sizeOf is not overridden, so the limit is 64 entries, not 64 bytes.
     */
    public final LruCache<String, BitmapInfo> bitmapCache = new LruCache<>(64);

    public static Executor getBitmapExecutor() {
        return bitmapExecutor;
    }

    /** The task registered for each key. */
    public static class PendingBitmaps {
        private final HashMap<String, Object> tags = new HashMap<>();

        public synchronized Object tag(String key) {
            return tags.get(key);
        }

        synchronized void tag(String key, Object task) {
            tags.put(key, task);
        }

        synchronized void remove(String key, Object task) {
            // Compared by identity, so a stale task cannot drop a newer one.
            if (tags.get(key) == task) tags.remove(key);
        }
    }
}
