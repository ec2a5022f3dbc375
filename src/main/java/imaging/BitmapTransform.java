package imaging;

import android.graphics.Bitmap;

/**
 * One step of a transform chain: returns the changed bitmap, or null when it fails.
 */
public interface BitmapTransform {
    /**
     * Returns null when this step fails, rather than throwing.
     */
    Bitmap transform(Bitmap bitmap);
}
