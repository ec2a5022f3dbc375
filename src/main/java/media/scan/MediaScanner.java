/*
 * Queues local files and folders for the Android media scanner and feeds them to it from one
 * background thread. scheduleScan runs purgeMediaEntry for directories, then enqueues the entry,
 * creating a new ScanThread when none exists or the last one has disconnected. A ScanThread
 * connects in its constructor but starts itself only when the connection callback arrives, so
 * entries queued before then wait. The thread disconnects and ends after 20 seconds without work,
 * and the next scheduleScan starts a fresh one.
 */
package media.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.entry.FileInfo;
import mime.MimeResolver;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class MediaScanner {
    private static MediaScanner instance;
    private ScanThread scanThread;

    private class ScanThread extends Thread implements MediaScannerConnection.MediaScannerConnectionClient {
        final MediaScanner owner;
        private final int idleTimeoutMs;
        private final LinkedBlockingQueue<FileInfo> queue;
        private MediaScannerConnection scanner;
        private MimeResolver typeResolver;
        /**
         * Set true as soon as connect is called, and false only by disconnectScanner.
         * ensureThreadRunning reads it to decide whether to replace the thread.
         */
        boolean connected;

        ScanThread(MediaScanner mediaScanner) {
            this.owner = mediaScanner;
            this.idleTimeoutMs = 20000;
            this.queue = new LinkedBlockingQueue<>();
            this.typeResolver = MimeResolver.getInstance();
            this.scanner = new MediaScannerConnection(AppConfig.getContext(), this);
            this.scanner.connect();
            this.connected = true;
        }

        private void disconnectScanner() {
            this.scanner.disconnect();
            this.connected = false;
        }

        /**
         * notify wakes the run loop if it is waiting on the queue monitor.
         */
        public void enqueue(FileInfo entry) {
            synchronized (this.queue) {
                this.queue.add(entry);
                this.queue.notify();
            }
        }

        boolean isConnected() {
            return this.connected;
        }

        /**
         * Recurses into directories and scans only the files inside them, never a directory
         * itself. A directory whose listing is null throws inside the try and is skipped.
         */
        void scanDirectory(File entry) throws Exception {
            if (entry != null) {
                File dir = new File(entry.getPath());
                if (dir.isDirectory()) {
                    try {
                        File[] children = dir.listFiles();
                        for (File file : children) {
                            scanDirectory(file);
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                this.scanner.scanFile(dir.getAbsolutePath(), null);
            }
        }

        /**
         * The entry itself is scanned first because scanDirectory never scans a directory; its
         * contents follow.
         */
        void scanItemNow(FileInfo entry) throws Exception {
            this.scanner.scanFile(entry.getPath(), null);
            scanDirectory(new File(entry.getPath()));
        }

        /**
         * The state check keeps a second callback from calling start on a thread already started,
         * which would throw.
         */
        public void onMediaScannerConnected() {
            if (getState().equals(Thread.State.NEW)) {
                start();
            }
        }

        public void onScanCompleted(String path, Uri uri) {
        }

        public void run() {
            do {
                try {
                    if (this.queue.isEmpty()) {
                        synchronized (this.queue) {
                            // Waits up to 20 seconds; the notify in enqueue ends the wait early.
                            this.queue.wait(this.idleTimeoutMs);
                        }
                    }
                    if (!this.queue.isEmpty()) {
                        FileInfo entry = null;
                        synchronized (this.queue) {
                            entry = this.queue.poll();
                        }
                        if (entry != null) {
                            // Entries that scanFile marked for subfolders are walked recursively.
                            // All others are scanned alone, with a MIME type from the resolver.
                            if (entry.getExtra("scanContent", null) != null) {
                                scanItemNow(entry);
                            } else {
                                String mimeType = this.typeResolver.getMimeType(entry);
                                this.scanner.scanFile(entry.getPath(), mimeType);
                            }
                        }
                    } else {
                        // The queue is still empty after the wait, so the thread disconnects and
                        // ends, and isConnected turns false.
                        disconnectScanner();
                        return;
                    }
                } catch (Exception e) {
                }
            } while (!isInterrupted());
            disconnectScanner();
        }
    }

    /**
     * Inserts and then deletes a dummy image row under the folder, and finally removes the a.jpg
     * that this may have created there. A folder that holds a user's own a.jpg is left alone, as
     * deleting that row would delete the user's file.
     */
    private void purgeMediaEntry(FileInfo entry) {
        File tempFile = new File(entry.getPath(), "a.jpg");
        boolean existed = tempFile.exists();
        try {
            if (existed) return;
            ContentValues values = new ContentValues();
            values.put("_data", tempFile.getAbsolutePath());
            ContentResolver contentResolver = AppConfig.getContext().getContentResolver();
            Uri mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (mediaUri != null) {
                contentResolver.delete(mediaUri, null, null);
            }
        } catch (Exception e) {
        } finally {
            // The early return for an existing file still passes through here, and the check keeps
            // that file.
            if (!existed) tempFile.delete();
        }
    }


    private void ensureThreadRunning() {
        if (this.scanThread == null || !this.scanThread.isConnected()) {
            this.scanThread = new ScanThread(this);
        }
    }

    public void scheduleScan(FileInfo entry) {
        // Entries that are not local are ignored.
        if (entry.isLocal()) {
            if (entry.isDirectory()) {
                purgeMediaEntry(entry);
            }
            ensureThreadRunning();
            this.scanThread.enqueue(entry);
        }
    }

    /**
     * Only directories get the scanContent marker; for a file, includeSubfolders has no effect.
     */
    public void scanFile(FileInfo entry, boolean includeSubfolders) {
        if (entry.isDirectory() && includeSubfolders) {
            entry.putExtra("scanContent", "y");
        }
        scheduleScan(entry);
    }

    /**
     * Lazily creates one shared instance under the class lock.
     */
    public static synchronized MediaScanner getInstance() {
        MediaScanner mediaScanner;
        synchronized (MediaScanner.class) {
            if (instance == null) {
                instance = new MediaScanner();
            }
            mediaScanner = instance;
        }
        return mediaScanner;
    }
}
