/*
 * Runs a list of bitmap transforms on a decoded source image, then hands the result to
 * post-processors before reporting it through BitmapCallback. onCompleted receives the source. If
 * this task is still the one registered under bitmapKey in the loader's pending map, the work
 * moves to the shared bitmap executor, which repeats the same check before transforming.
 */
package app.imageloader;

import android.graphics.Bitmap;

import com.koushikdutta.async.future.FutureCallback;
import imaging.BitmapInfo;
import imaging.BitmapPostProcessor;
import imaging.BitmapTransform;

import java.util.ArrayList;

class BitmapTransformTask extends BitmapCallback implements FutureCallback<BitmapInfo> {
    ArrayList<BitmapTransform> transformers;
    String key;
    ArrayList<BitmapPostProcessor> callbacks;

    public BitmapTransformTask(ImageLoader loader, String key,
                               String secondaryKey, ArrayList<BitmapTransform> transformers, ArrayList<BitmapPostProcessor> callbacks) {
        super(loader, key, true);
        this.transformers = transformers;
        this.key = secondaryKey;
        this.callbacks = callbacks;
    }


    @Override
    public void onCompleted(Exception e, final BitmapInfo fromSource) {
        if (e != null) {
            report(e, null);
            return;
        }

        // check for cancellation
        Object obj = loader.pendingBitmaps.tag(bitmapKey);
        // If another task, or none, is registered under this key, the request was replaced or
        // cancelled, so nothing is reported.
        if (obj != this)
            return;

        ImageLoader.getBitmapExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Checked again because the task may be cancelled while it waits in the executor
                // queue.
                Object obj = loader.pendingBitmaps.tag(bitmapKey);
                if (obj != BitmapTransformTask.this)
                    return;

                try {
                    Bitmap bitmap = fromSource.bitmap;

                    // Transforms chain in list order, each taking the previous output. A null
                    // result aborts with an error.
                    for (BitmapTransform transform : transformers) {
                        bitmap = transform.transform(bitmap);
                        if (bitmap == null)
                            throw new Exception("failed to transform bitmap");
                    }

                    BitmapInfo transformed = new BitmapInfo(bitmapKey, fromSource.mimeType, bitmap, fromSource.originalSize);
                    transformed.servedFrom = fromSource.servedFrom;

                    if (callbacks != null) {
                        for (BitmapPostProcessor c : callbacks) {
                            c.process(transformed);
                        }
                    }
                    report(null, transformed);
                } catch (OutOfMemoryError oom) {
                    report(new Exception(oom), null);
                } catch (Exception e) {
                    report(e, null);
                }
            }
        });
    }
}
