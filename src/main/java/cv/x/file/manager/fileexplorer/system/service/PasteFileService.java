/*
 * Runs a queued copy, move or delete as a foreground service and reports its progress through
 * notifications and EventBus events. A caller stores a PasteSession in the static sessions map
 * under an id and starts the service with that id in the "PASTE_ID" extra. onHandleIntent then
 * removes the session, counts files and bytes, calls pasteFiles, and posts a sticky PasteDoneEvent
 * or PasteFailedEvent. The onPasteProgress callback turns byte progress into ProgressEvents, which
 * the service itself subscribes to in order to update the notification and a bound
 * ProgressListener. Cancelling goes from the "copycancel" broadcast to a PasteCancelEvent, which
 * sets the inherited cancelled flag that the counting and progress code check.
 */
package cv.x.file.manager.fileexplorer.system.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.browse.source.BasePasteService;
import app.browse.source.FileSource;
import app.browse.source.RootFileSystem;
import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import app.file.ListItem;
import app.storage2.FileManagerDatabase;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class PasteFileService extends BasePasteService {
    /**
     * Session being processed by the current onHandleIntent call; the progress handler reads its
     * moving flag, and onDestroy releases its caches.
     */
    PasteSession session = null;
    /**
     * Shared between the code that queues work and the service, keyed by paste id; created lazily
     * by getSessions.
     */
    private static HashMap<Integer, PasteSession> sessions;
    String channelId = "filemanager.fileexplorer.manager";
    String channelName = "PasteService";
    /**
     * Overwritten in the constructor, so this literal is never used for a notification.
     */
    int notificationId = 121345;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    PendingIntent contentIntent = null;
    PendingIntent openFolderIntent = null;

    int pasteId;
    int actionTitleRes;
    /**
     * Time of the last notification update; the ProgressEvent handler uses it to throttle updates
     * to one per 250 ms.
     */
    private long lastNotifyTime = 0;
    /**
     * -1 means no progress has been seen yet, so the first onPasteProgress call adds no bytes.
     */
    double lastPercent = -1;
    private String lastPath = null;
    /**
     * Holds the real destination path while destFolder is temporarily redirected for a delete or a
     * skipTraverse paste.
     */
    private String targetPath;

    public PasteFileService() {
        super("PasteService");
        // Each service instance gets its own notification id from the time seed, and the done and
        // failed events copy it.
        notificationId = FileBrowserUtils.getTimeSeed();
    }

    public void onCreate() {
        super.onCreate();
        // Registration lets the onEvent methods receive the events this service posts itself,
        // including ProgressEvent, PasteDoneEvent and PasteFailedEvent.
        EventBus.getDefault().register(this);
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The process viewer's cancel button sends "copycancel".
        registerReceiver(cancelReceiver, new IntentFilter("copycancel"));
    }

    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Clears the caches of the last session handled, if any; releaseStreams returns at once on
        // null.
        releaseStreams(session);
    }

    public IBinder onBind(Intent intent) {
        // LocalBinder hands out the enclosing instance, so only callers in the same process can
        // use it.
        return new LocalBinder();
    }

    /** Lets the process viewer reach the running service. */
    public class LocalBinder extends Binder {
        public PasteFileService getService() {
            return PasteFileService.this;
        }
    }

    /** Receives the progress of the running paste as a ListItem (see ProcessViewerFragment). */
    public interface ProgressListener {
        /**
         * Called from the PasteDoneEvent handler right after a final onProgress whose item is
         * marked selected.
         */
        void onFinished();

        void onProgress(ListItem item);
    }

    /**
     * Only one listener is held: each setProgressListener call replaces it, and null means
     * progress goes only to the notification.
     */
    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Turns the broadcast into a PasteCancelEvent, so it is handled by the same subscriber as
     * cancels posted in-process.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new PasteCancelEvent());
        }
    };

    /**
     * Waits on the calling thread; an interruption is printed and the wait ends early.
     */
    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * keptFiles holds the conflicting entries chosen in the conflict dialogs; skipTraverse skips
     * counting and pastes into the parent of destFolder.
     */
    public static class PasteSession {
        public ArrayList<FileInfo> files;
        public FileInfo destFolder;
        public FileSource destSystem;
        public FileSource sourceSystem;
        public boolean moving = false;
        public boolean deleting = false;
        public boolean skipTraverse = false;
        public ArrayList<FileInfo> keptFiles;
    }

    public static HashMap<Integer, PasteSession> getSessions() {
        if (sessions == null) sessions = new HashMap<>();
        return sessions;
    }

    /**
     * Title depends on moving; the message shows the preparing text with the progress bar at 0.
     */
    private Notification buildStartNotification(int pasteId, FileInfo destination, boolean moving) {
        String title = getString((moving)? R.string.moving : R.string.copying);
        String message = getString(R.string.message_preparing);
        return buildNotification(pasteId, destination, title, message, 0);
    }

    /**
     * Produces "uploaded/total", for example 1.5 MB done of 10 MB gives "1.5 MB/10 MB". A total of
     * zero or less is shown as the literal "0".
     */
    public static String formatProgress(Context context, ProgressEvent event) {
        String progressText;
        long total = event.totalSize;
        if (total > 0)  {
            progressText = android.text.format.Formatter.formatFileSize(context, total);
        } else {
            progressText = "0";
        }
        progressText = android.text.format.Formatter.formatFileSize(context, event.uploaded) + "/" + progressText;
        return progressText;
    }

    /**
     * index is zero-based, so index 2 with totalCount 7 gives "<title> 3/7 <files>".
     */
    public static String formatCount(Context context, ProgressEvent event) {
        return context.getString(event.titleRes) +
                " " + (event.index + 1) + "/" + event.totalCount + " " + context.getString(R.string.files);
    }

    /**
     * Reuses the single builder, so each call replaces the previous title, text and progress. The
     * bar is determinate out of 100, and the content intent stays null until prepareOpenIntents
     * has run.
     */
    private Notification buildNotification(int pasteId, FileInfo destination, String title, String message, int progress) {
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, false);
        notificationBuilder.setContentIntent(contentIntent);
        return notificationBuilder.build();
    }

    /**
     * Called only on API 26 and up, where NotificationChannel exists. Creating a channel that
     * already exists with the same id leaves it unchanged.
     */
    private void startChannelForeground(Notification notification) {
        // With IMPORTANCE_LOW, foreground and progress notifications on this channel are shown
        // without a sound (IMPORTANCE_NONE would block them).
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
        startForeground(notificationId, notification);
    }

    /**
     * Each cache is cleared in its own try block, so a failure on the source, including a null
     * system, still lets the destination be cleared.
     */
    public void releaseStreams(PasteFileService.PasteSession session) {
        if (session == null) return;
        try {
            session.sourceSystem.cache.clearAll();
        } catch (Exception ignored){}
        try {
            session.destSystem.cache.clearAll();
        } catch (Exception ignored){}
    }

    /**
     * Depth-first walk with an explicit stack. listAndCache fills the source cache as it goes, and
     * a directory that cannot be listed is silently skipped. Every file adds its size to
     * totalBytes and increments failedCount, which later serves as the total file count. A cancel
     * stops the walk and leaves partial totals.
     */
    public void countFiles(PasteFileService.PasteSession session) {
        Stack<FileInfo> stack = new Stack<>();
        stack.addAll(session.files);
        for (; !stack.isEmpty();) {
            if (cancelled) return;
            FileInfo item = stack.pop();
            if ((item != null) && item.isDirectory()) {
                try {
                    ArrayList<FileInfo> children = session.sourceSystem.listAndCache(item);
                    stack.addAll(children);
                } catch (Exception error) {
                }
            } else {
                if ((item != null) && item.isFile()) {
                    totalBytes += item.getSize();
                    failedCount++;
                }
            }
        }
    }

    @Override
    public boolean handlePasteError(PasteFileService.PasteSession session) {
        try {
            postStartEvent(session);
            // A root source performs the operation itself; otherwise the destination does.
            FileSource destination = session.sourceSystem;
            if (!(destination instanceof RootFileSystem)) {
                destination = session.destSystem;
            }
            for (FileInfo fileInfo : session.files) {
                boolean done;
                if (session.moving) {
                    done = destination.copyFile(fileInfo, session.destFolder);
                } else {
                    done = destination.canPaste(fileInfo, session.destFolder);
                }
                if (!done) return false;
            }
            // onHandleIntent posts the PasteDoneEvent once this returns true.
            return true;
        } catch (RootNotPermittedException error) {
            errorMessage = getString(R.string.access_denied);
        } catch (Exception error) {
        }
        return false;
    }

    @Subscribe
    public void onEvent(ProgressEvent event) {
        // The first event always shows, because lastNotifyTime starts at 0. For events at 0, 100
        // and 300 ms, only those at 0 and 300 update the notification and the listener.
        long runDiff = System.currentTimeMillis() - lastNotifyTime;
        if (runDiff > 250) {
            notificationManager.notify(notificationId, buildNotification(event.pasteId, event.file, formatCount(this, event), formatProgress(this, event), event.percentDone));
            lastNotifyTime = System.currentTimeMillis();
            if (progressListener != null) {
                // ListItem fields carry progress values: duration is the total size, timestamp is
                // the bytes done, sortOrder is the 1-based file index, pageIndex is the file
                // count, and pinned is the moving flag.
                ListItem item = new ListItem();
                item.setTitle(event.title);
                item.setDuration(event.totalSize);
                item.setTimestamp(event.uploaded);
                item.setSortOrder(event.index + 1);
                item.setPageIndex(event.totalCount);
                item.setPinned(session != null && session.moving);
                progressListener.onProgress(item);
            }
        }
    }

    @Subscribe
    public void onEvent(PasteCancelEvent event) {
        // Raising the flag makes countFiles and onPasteProgress stop. Exceptions from stopSelf are
        // ignored.
        cancelled = true;
        try {
            stopSelf();
        } catch (Exception ignored) {
        }
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Counters are reset per intent so totals from an earlier paste on this instance do
            // not carry over.
            cancelled = false;
            totalBytes = 0;
            failedCount = 0;
            pastedCount = 0;
            pendingBytes = 0;
            lastPercent = -1;
            lastPath = null;
            // With a missing extra the id is -1, no session is found and the method returns
            // without starting the foreground.
            pasteId = intent.getIntExtra("PASTE_ID", -1);
            // The process viewer measures the elapsed time from here.
            ListItem.nextId = System.currentTimeMillis();
            PasteSession session = getSessions().get(pasteId);
            this.session = session;
            if (session == null) return;
            // The session is removed before work starts, so queueSize in the events counts only
            // sessions still waiting.
            getSessions().remove(pasteId);
            // Caches are cleared before counting so that listAndCache starts fresh.
            releaseStreams(session);
            // Must run before any notification is built, because buildNotification uses
            // contentIntent.
            prepareOpenIntents(session.destSystem);

            if (session.deleting) {
                actionTitleRes = R.string.delete;
            } else {
                if (session.moving) {
                    actionTitleRes = R.string.moving;
                } else {
                    actionTitleRes = R.string.copying;
                }
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startChannelForeground(buildStartNotification(pasteId, session.destFolder, session.moving));
            } else {
                startForeground(notificationId, buildStartNotification(pasteId, session.destFolder, session.moving));
            }
            // totalBytes becomes the denominator in onPasteProgress; with skipTraverse the totals
            // stay 0.
            if (!session.skipTraverse) countFiles(session);
            // Deleting moves the files into the recycle bin.
            if (session.deleting) {
                targetPath = session.destFolder.getPath();
                session.destFolder.setPath(FileBrowserUtils.recycleBinPath);
            }
            if (session.skipTraverse) {
                targetPath = session.destFolder.getPath();
                session.destFolder.setPath(session.destFolder.getParentDirectory());
            }
            logMessage("Total files: " + failedCount + "; Total size: " + android.text.format.Formatter.formatFileSize(this, totalBytes));
            // On success of a delete, the recycle-bin entries are recorded and destFolder gets its
            // original path back before the done event is posted.
            if (pasteFiles(session, session.files, session.destFolder, session.keptFiles)) {
                logMessage("Paste successful");
                if (session.deleting) {
                    FileManagerDatabase db = new FileManagerDatabase(this);
                    for (FileInfo fileInfo : session.files) {
                        // An entry whose path equals the recycle bin path gets targetPath back
                        // before it is stored in the database.
                        if (fileInfo.getPath().equals(FileBrowserUtils.recycleBinPath)) {
                            fileInfo.setPath(targetPath);
                        }
                        db.insertRecycleItem(fileInfo);
                    }
                    session.destFolder.setPath(targetPath);
                }
                // Pauses briefly, then releases the caches before the final event.
                pause(500);
                releaseStreams(session);
                // Posted sticky so a subscriber that registers later still receives the result.
                EventBus.getDefault().postSticky(new PasteDoneEvent(pasteId, session, session.moving, session.files.size()));
            } else {
                logMessage("Paste not successful");
                logMessage("Canceled by user: " + cancelled);
                pause(1000);
                releaseStreams(session);
                // cancelled tells the failure handler whether to show a notification, and
                // errorMessage becomes its text.
                EventBus.getDefault().postSticky(new PasteFailedEvent(pasteId, session.destFolder, session.moving, cancelled, errorMessage));
            }
            // Removes the ongoing progress notification when the work ends, whatever the outcome.
            stopForeground(true);
        }
    }

    /**
     * Both PendingIntents use request code 0 and the same activity, but only the second has an
     * action, so they stay distinct. Each one captures the intent as it was when created, so
     * setting the action afterward does not change openFolderIntent.
     */
    public void prepareOpenIntents(FileSource source) {
        Intent folderOpen = new Intent(this, MainActivity.class);
        folderOpen.putExtra("OPEN_FOLDER_PATH", source);
        openFolderIntent = PendingIntent.getActivity(this, 0, folderOpen, PendingIntent.FLAG_MUTABLE);

        folderOpen.setAction("COPY_PROCESS_VIEW");
        contentIntent = PendingIntent.getActivity(this, 0, folderOpen, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onPasteProgress(String file, double fileProgress, long fileSize) {
        try {
            if (cancelled) {
                // Re-posting the cancel event calls stopSelf again for as long as the paste keeps
                // reporting.
                EventBus.getDefault().post(new PasteCancelEvent());
                return;
            }
            double progress = FileBrowserUtils.roundTo(fileProgress, 2);
            // Drops a repeat report for the same path at the same rounded progress.
            if ((lastPercent == progress) && TextUtils.equals(lastPath, file)) {
                return;
            }
            long size = 0;
            if (lastPercent >= 0) {
                double diff = progress - lastPercent;
                size = (long)(diff * fileSize);
            }
            // A new file starting at 0 after the previous one ended at 1.0 gives a negative
            // difference, which is ignored here.
            if (size > 0) {
                pendingBytes += size;
            }
            double doneFraction = FileBrowserUtils.roundTo((double)pendingBytes / (double)totalBytes, 2);
            int percent = (int)(doneFraction * 100);
            ProgressEvent e = new ProgressEvent(pasteId, file, session.destFolder);
            e.totalCount = failedCount;
            long total = totalBytes;
            if (total < 0) {
                total = 0;
            }
            e.totalSize = total;
            e.index = pastedCount;
            e.percentDone = (percent >= 0)? percent : 0;
            e.uploaded = (pendingBytes >= 0) ? pendingBytes : 0;
            e.percent = (progress >= 0)? progress : 0.0;
            e.fileSize = fileSize;
            e.titleRes = actionTitleRes;
            // Clamps uploaded so the text and bar never exceed the total.
            if (e.uploaded > total) {
                e.uploaded = total;
            }
            EventBus.getDefault().post(e);
            logMessage("Count: " + pastedCount + " of " + failedCount);
            logMessage("Total - size: " + totalBytes + ", uploaded: " + pendingBytes + ", progress: " + percent);
            logMessage("File - size: " + fileSize + ", uploaded: " + pendingBytes + ", progress: " + progress);
            // Remembered for the difference on the next call.
            lastPercent = progress;
            lastPath = file;
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(PasteFailedEvent event) {
        stopForeground(true);
        String title = getString((event.moved)? R.string.moving_failed : R.string.copying_failed);
        String message = event.reason;
        if (message == null) message = getString(R.string.open_folder);
        notificationManager.cancel(notificationId);
        if (!event.canceled) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(PasteFileService.this, channelId);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);
            builder.setContentIntent(openFolderIntent);
            notificationManager.notify(FileBrowserUtils.getTimeSeed(), builder.build());
        }
    }

    @Subscribe
    public void onEvent(PasteDoneEvent event) {
        // Notifies the listener with a selected item, which marks completion, before onFinished. A
        // success notification follows only when the run was not cancelled.
        stopForeground(true);
        notificationManager.cancel(notificationId);
        if (progressListener != null) {
            ListItem item = new ListItem();
            item.setSelected(true);
            item.setPinned(event.moved);
            progressListener.onProgress(item);
            progressListener.onFinished();
        }
        if (!cancelled) {
            String title = getString((event.moved)? R.string.files_moved : R.string.copy_complete);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(PasteFileService.this, channelId);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(getString(R.string.open_folder))
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);
            builder.setContentIntent(openFolderIntent);
            notificationManager.notify(FileBrowserUtils.getTimeSeed(), builder.build());
        }
    }

    public void logMessage(String message) {
        // Logs at error level under the class name.
        Log.e(PasteFileService.class.getSimpleName(), message);
    }

    public void postStartEvent(PasteSession session) {
        String title = getString((session.moving)? R.string.moving : R.string.copying);
        ProgressEvent e = new ProgressEvent(pasteId, title, session.destFolder);
        // Counts top-level items here, not traversed files; totalBytes may still be 0 for
        // skipTraverse sessions.
        e.totalCount = session.files.size();
        long total = totalBytes;
        if (total < 0) {
            total = 0;
        }
        e.totalSize = total;
        e.index = 0;
        e.percentDone = 0;
        e.percent = 0.0;
        e.fileSize = 0;
        e.titleRes = actionTitleRes;
        e.uploaded = 0;
        EventBus.getDefault().post(e);
    }

    /**
     * An inner class, so each event refers to this service. queueSize is the number of sessions
     * still waiting when the event was created.
     */
    public class ProgressEvent {
        public int pasteId;
        public int percentDone;
        public int index;
        public int totalCount;
        public long totalSize;
        public String title;
        public long uploaded;
        public FileInfo file;
        public double percent;
        public long fileSize;
        /**
         * Both places that create a ProgressEvent overwrite this default with actionTitleRes.
         */
        public int titleRes = R.string.copying_file;
        public int queueSize;

        public ProgressEvent(int pasteId, String title, FileInfo file) {
            this.pasteId = pasteId;
            this.title = title;
            this.file = file;
            queueSize = getSessions().size();
        }
    }

    /**
     * notificationId and queueSize are captured in the constructor from the service at posting
     * time.
     */
    public class PasteDoneEvent {
        public int pasteId;
        public boolean moved;
        public int count;
        public PasteSession session;
        public int notificationId;
        public int queueSize;

        public PasteDoneEvent(int pasteId, PasteSession session, boolean moved, int count) {
            this.pasteId = pasteId;
            this.session = session;
            this.moved = moved;
            this.count = count;
            notificationId = PasteFileService.this.notificationId;
            queueSize = getSessions().size();
        }
    }

    /**
     * canceled decides whether the failure handler shows a notification; reason becomes its text.
     */
    public class PasteFailedEvent {
        public int pasteId;
        public boolean moved;
        public boolean canceled;
        public FileInfo file;
        public String reason;
        public int notificationId;
        public int queueSize;

        public PasteFailedEvent(int pasteId, FileInfo file, boolean moved, boolean canceled, String reason) {
            this.pasteId = pasteId;
            this.file = file;
            this.moved = moved;
            this.canceled = canceled;
            this.reason = reason;
            notificationId = PasteFileService.this.notificationId;
            queueSize = getSessions().size();
        }
    }

    /**
     * Has no payload; only the type matters to the subscriber.
     */
    public static class PasteCancelEvent {}
}
