package imaging;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.imageloader.LoadSource;

/**
 * A decoded bitmap with its cache key, MIME type, size before scaling and where it was loaded from.
 */
public class BitmapInfo {
    public final String key;
    public final String mimeType;
    public final Bitmap bitmap;
    /**
     * The size before scaling; the bitmap itself may be smaller.
     */
    public final Point originalSize;
    /**
     * Not final: it is set after construction, once the source is known.
     */
    public LoadSource servedFrom;

    public BitmapInfo(String key, String mimeType, Bitmap bitmap, Point originalSize) {
        this.key = key;
        this.mimeType = mimeType;
        this.bitmap = bitmap;
        this.originalSize = originalSize;
    }
}
