package imaging;

/**
 * Runs on a finished (transformed) bitmap before it is reported.
 */
public interface BitmapPostProcessor {
    /**
     * May throw; the bitmap in info has already been transformed.
     */
    void process(BitmapInfo info) throws Exception;
}
