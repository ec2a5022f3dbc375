package app.imageloader;

import imaging.BitmapInfo;

/**
 * A bitmap load registered under its key until it reports; a successful result is kept in the
 * loader's cache when put is set.
 */
class BitmapCallback {
    final ImageLoader loader;
    final String bitmapKey;
    final boolean put;

    BitmapCallback(ImageLoader loader, String bitmapKey, boolean put) {
        this.loader = loader;
        this.bitmapKey = bitmapKey;
        this.put = put;
        // Registering replaces any earlier task under the same key.
        loader.pendingBitmaps.tag(bitmapKey, this);
    }

    void report(Exception e, BitmapInfo info) {
        // Removes the key only while this callback still owns it, so a newer load keeps its entry.
        loader.pendingBitmaps.remove(bitmapKey, this);
        if (e == null && info != null && put) loader.bitmapCache.put(bitmapKey, info);
    }
}
