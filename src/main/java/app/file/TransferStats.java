package app.file;

/**
 * Running count of the bytes copied by FileCopier.
 */
public class TransferStats {
    /**
     * Static, so there is one count for the whole process, shared by every copy.
     */
    public static long copiedBytes;
}
