/*
 * Runs downloads one intent at a time on the IntentService worker thread. A caller stores a
 * DownloadTask in the static task map under an id and starts the service with that id in
 * "DOWNLOAD_ID". onHandleIntent removes the task, moves into the foreground with a progress
 * notification, and copies each entry from the task's source to its local file. Progress, finish
 * and failure go out as EventBus events. This service also subscribes to those events, so it
 * updates or replaces its own notification from them. A CancelDownloadEvent sets a flag that the
 * copy loop checks before each read.
 */
package cv.x.file.manager.fileexplorer.system.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import app.entry.FileInfo;
import app.files.DownloadLauncher;
import app.browse.source.FileSource;
import app.file.FileBrowserUtils;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.exception.ESException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadService extends IntentService {


	/**
	 * Bundles the source that entries are read from with the list of entries that downloadFiles
	 * copies.
	 */
	public static class DownloadTask {
		public FileSource source;
		public ArrayList<FileInfo> files;
		public FileInfo fileInfo;

		public DownloadTask(FileSource source, ArrayList<FileInfo> files,FileInfo fileInfo) {
			this.source = source;
			this.files = files;
			this.fileInfo=fileInfo;
		}
	}

	String channelId = "filemanager.fileexplorer.manager";
	String channelName = "PasteService";
	// The id of the ongoing notification.
	int myNotificationId = 12131;
	PendingIntent openFolderIntent, processViewIntent;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager notificationManager;

	/**
	 * Shared between callers and the service and keyed by download id. An entry is removed when
	 * its intent starts, so the tasksCount each event records is the number of tasks still
	 * waiting.
	 */
	private static HashMap<Integer, DownloadTask>  tasks;
	/**
	 * Reset at the start of each intent and set by the CancelDownloadEvent handler. The read loop
	 * and the failure event both read it.
	 */
	private boolean cancelled = false;
	/**
	 * Id of the intent being handled; onDestroy uses the last one.
	 */
	int downloadId;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);

		mBuilder = new NotificationCompat.Builder(this, channelId);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// values().remove removes one entry of the launcher's map whose value equals the last
		// handled download id, after boxing the int.
		DownloadLauncher.downloadIds.values().remove(downloadId);
	}

	/**
	 * Creates the map lazily, so callers and event constructors always get a non-null map.
	 */
	public static HashMap<Integer, DownloadTask> getTasks() {
		if (tasks == null)
			tasks = new HashMap<>();
		return tasks;
	}

	/**
	 * Every call reuses the single mBuilder, so the title, text and progress replace the previous
	 * ones. Progress is on a 0 to 100 scale and is determinate.
	 */
	private Notification buildNotification(int downloadId,DownloadTask downloadTask,String title, String text, int progress) {
		mBuilder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(title)
				.setContentText(text).setOngoing(true).setOnlyAlertOnce(true)
				.setProgress(100, progress, false);
		mBuilder.setContentIntent(processViewIntent);
		return mBuilder.build();
	}

	private void startForegroundWithChannel(Notification notification) {
		// IMPORTANCE_LOW shows the ongoing progress notification without a sound; recreating a channel
		// with an existing id does not change the settings it already has.
		NotificationChannel notificationChannel =
				new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_LOW);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);
		// The fixed myNotificationId makes later notify calls with the same id update this
		// foreground notification.
		startForeground(myNotificationId, notification);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			cancelled = false;
			downloadId = intent.getIntExtra("DOWNLOAD_ID", -1);
			// An unknown id returns before going foreground, so nothing is shown for it.
			DownloadTask downloadTask = getTasks().get(downloadId);
			if (downloadTask == null)
				return;
			getTasks().remove(downloadId);


			// Must run before the first buildNotification, which attaches processViewIntent.
			prepareIntents(downloadTask.source);
			final String action = intent.getStringExtra("ACTION");

			// Channels exist only from API 26, so older versions call startForeground directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundWithChannel(buildNotification(downloadId,downloadTask,getString(R.string.downloading), getString(R.string.message_preparing), 0));
			} else
				startForeground(myNotificationId, buildNotification(downloadId,downloadTask,getString(R.string.downloading), getString(R.string.message_preparing), 0));


			// Cache-backed sources are not copied here; they are reported as a failure carrying a
			// file-not-found error.
			if (!downloadTask.source.isCacheBacked()) {

				ArrayList<File> result = downloadFiles(downloadTask, downloadTask.files);
				// A null result means the copy was cancelled, and an empty one means no entry was
				// copied. Both cases post a failure, and its cancelled flag decides whether a
				// notification is shown. Both outcomes wait 600 ms before posting.
				if (result == null || result.size() <= 0) {
					FileBrowserUtils.sleepQuietly(600);
					EventBus.getDefault().post(new DownloadFailedEvent(downloadId,downloadTask,cancelled,myNotificationId,null));
				} else {
					FileBrowserUtils.sleepQuietly(600);
					EventBus.getDefault().post(new DownloadFinishedEvent(downloadId, result, action,downloadTask,myNotificationId,downloadTask.files));
				}
			} else {
				EventBus.getDefault().post(new DownloadFailedEvent(downloadId, downloadTask,cancelled,myNotificationId, ESException.fileNotFound("")));
			}
			// Sticky, so a subscriber that registers later still receives the last idle signal.
			EventBus.getDefault().postSticky(new ServiceIdleEvent());
			// The finished or failed handlers have already run by this point, because @Subscribe
			// without a threadMode delivers on the posting thread.
			stopForeground(true);
		}


	}

	/**
	 * Copies the entries in order and returns their local files. An entry that already exists
	 * locally is counted as done without being copied. An entry that throws is skipped and the
	 * loop goes on. Cancellation returns null.
	 */
	private ArrayList<File> downloadFiles(DownloadTask downloadTask, ArrayList<FileInfo> downloadFiles) {
		EventBus bus = EventBus.getDefault();
		ArrayList<File> result = new ArrayList<>();
		if (downloadFiles == null)
			return result;
		long doneBytes = 0;
		long totalBytes = 0;
		double percent = 0;
		double lastPercent = 0d;
		int index = 0;
		long lastProgressUpdate = 0;

		// The grand total is summed first, so percent covers all files and not just the current
		// one.
		for (FileInfo downloadFile : downloadFiles) {
			try {
				// If getSize throws, the error is logged and that entry adds nothing to the total.
				totalBytes = totalBytes + downloadFile.getSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (FileInfo downloadFile : downloadFiles) {
			index++;
			InputStream inputStream = null;
			OutputStream outStream = null;
			try {
				int progress = 0;

				// The existing local file is reused. The progress event still fires, with percent
				// 0, so the index advances in the notification.
				if (downloadTask.source.exists(downloadFile)) {
					File file = (File) downloadTask.source.getLocalFile(downloadFile);
					result.add(file);
					doneBytes = doneBytes + downloadFile.getSize();
					bus.post(new DownloadProgressEvent(downloadId, index, downloadFiles.size(), doneBytes, totalBytes, progress,
							downloadFile.getFileName(),downloadTask));
					continue;
				}

				inputStream = downloadTask.source.openStream(downloadFile);

				//create output file
				File persistentKey = (File) downloadTask.source.getLocalFolder(downloadFile);
				final String destinationFolder = persistentKey.getAbsolutePath();
				File dir = new File(destinationFolder);
				// Creates the whole folder chain when it is missing.
				if (!dir.exists())
					dir.mkdirs();

				File destinationFile = (File) downloadTask.source.getLocalFile(downloadFile);
				// The buffer size comes from FileBrowserUtils.getBufferSize().
				byte[] buffer = new byte[FileBrowserUtils.getBufferSize()];

				File destination = new File(destinationFile.getAbsolutePath());

				outStream = new FileOutputStream(destination);

				// Posted at the start of each file with percent 0, so the notification shows the
				// new index and name right away.
				bus.post(new DownloadProgressEvent(downloadId, index, downloadFiles.size(), doneBytes, totalBytes, progress,
						downloadFile.getFileName(),downloadTask));

				// progress holds the byte count of each read here. The flag is checked before each
				// read, so a cancel takes effect at the next buffer.
				while (!cancelled && (progress = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, progress);
					doneBytes = doneBytes + progress;
					// Example: 5,000 bytes done of 20,000 gives 25.0.
					percent = doneBytes / (double) totalBytes * 100d;

					percent = FileBrowserUtils.roundTo(percent, 2);

					long timeSinceUpdate = System.currentTimeMillis() - lastProgressUpdate;
					// Throttles events: one is posted only when the rounded percent has changed
					// and more than 250 ms have passed. lastProgressUpdate starts at 0, so the
					// first change posts at once.
					if (percent != lastPercent && timeSinceUpdate > 250) {

						bus.post(new DownloadProgressEvent(downloadId, index, downloadFiles.size(), doneBytes, totalBytes, (int) percent,
								downloadFile.getFileName(),downloadTask));
						lastPercent = percent;
						lastProgressUpdate = System.currentTimeMillis();
					}
				}

				closeQuietly(inputStream);
				try {
					outStream.close();
					closeQuietly(inputStream);
					// Returning null drops the files already collected in result, and
					// onHandleIntent then posts a failure whose cancelled flag is true.
					if (cancelled) {
						// a cancelled download leaves no partial file behind
						destination.delete();
						return null;
					}
				} catch (Exception e) {
					// If close fails, the destination is deleted and left out of the result.
					e.printStackTrace();
					destination.delete();
					continue;
				}
				result.add(destination);
			} catch (Exception e) {
				// Any other error while opening or copying skips this entry. The input is closed
				// quietly.
				e.printStackTrace();
				closeQuietly(inputStream);
				continue;
			}
		}
		return result;

	}

	/**
	 * The first PendingIntent is created before setAction, so it has no action while the second
	 * carries "DOWNLOAD_PROCESS_VIEW". Differing by action, they stay separate despite sharing
	 * request code 0.
	 */
	public void prepareIntents(FileSource folder) {
		Intent openFolder = new Intent(this, MainActivity.class);
		openFolder.putExtra("OPEN_FOLDER_PATH", folder);
		openFolderIntent = PendingIntent.getActivity(this, 0, openFolder, PendingIntent.FLAG_UPDATE_CURRENT);
		openFolder.setAction("DOWNLOAD_PROCESS_VIEW");
		processViewIntent = PendingIntent.getActivity(this, 0, openFolder, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Close Input stream quietly
	 *
	 * @param stream
	 */
	public void closeQuietly(InputStream stream) {
		// A null stream throws inside the try and is ignored.
		try {
			stream.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Updates the ongoing notification with the download progress.
	 *
	 * @param e progress event.
	 */
	@Subscribe
	public void onEvent(DownloadProgressEvent e) {
		// Example: file 2 of 5 appends "2", File.separator and "5" to the downloading string.
		String title = getString(R.string.downloading) + e.fileIndex + File.separator + e.fileCount;
		// Done and total sizes are formatted for display and joined with File.pathSeparator.
		String message = Formatter.formatFileSize(this, e.doneBytes) + File.pathSeparator + Formatter.formatFileSize(this, e.totalBytes);
		// Uses the foreground notification's id, so the progress bar updates in place.
		notificationManager.notify(myNotificationId, buildNotification(e.downloadId,e.task,title, message, e.percent));
	}

	/**
	 * Marks the download as cancelled and stops the service.
	 *
	 * @param e
	 */
	@Subscribe
	public void onEvent(DownloadService.CancelDownloadEvent e) {
		// The copy loop sees the flag at its next read.
		cancelled = true;
		try {
			stopSelf();
		} catch (Exception ignored) {

		}
	}

	@Subscribe
	public void onEvent(DownloadFinishedEvent e) {
		// Drops the progress notification. Unless the download was cancelled, it then posts a
		// completion notification under the same id that opens openFolderIntent when tapped.
		stopForeground(true);
		notificationManager.cancel(myNotificationId);
		if (!cancelled) {
			NotificationCompat.Builder n = new NotificationCompat.Builder(this, channelId);
			n.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(R.string.downloading_completed))
					.setContentText(getString(R.string.open_folder)).setOnlyAlertOnce(true)
					.setAutoCancel(true);
			n.setContentIntent(openFolderIntent);
			notificationManager.notify(myNotificationId, n.build());
		}
	}

	/**
	 * Shows a failure notification unless the download was cancelled.
	 */
	@Subscribe
	public void onEvent(DownloadFailedEvent e) {
		stopForeground(true);
		notificationManager.cancel(myNotificationId);
		if (!e.cancelled) {
			NotificationCompat.Builder n = new NotificationCompat.Builder(this, channelId);
			n.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(R.string.downloading_failed))
					.setContentText(getString(R.string.open_folder)).setOnlyAlertOnce(true)
					.setAutoCancel(true);
			n.setContentIntent(openFolderIntent);
			// The id comes from getTimeSeed and not from myNotificationId, so the cancel call
			// above does not apply to it.
			notificationManager.notify(FileBrowserUtils.getTimeSeed(), n.build());
		}

	}

	public static class DownloadFinishedEvent {
		public int downloadId;
		public ArrayList<File> files;
		public String action;
		public int notificationId;
		public int tasksCount;
		public ArrayList<FileInfo> fileInfos;
		DownloadTask task;

		public DownloadFinishedEvent(int downloadId, ArrayList<File> files, String action,DownloadTask task,int notificationId,ArrayList<FileInfo> fileInfos) {
			this.downloadId = downloadId;
			this.files = files;
			this.action = action;
			this.task=task;
			this.notificationId=notificationId;
			// tasksCount is read when the event is built: the tasks still queued at that moment.
			tasksCount=getTasks().size();
			this.fileInfos=fileInfos;
		}
	}

	public static class DownloadFailedEvent {
		public int downloadId;
		public boolean cancelled;
		public int notificationId;
		public int tasksCount;
		public Exception error;
		DownloadTask task;
		public DownloadFailedEvent(int downloadId,DownloadTask task ,boolean cancelled,int notificationId,Exception e) {
			this.downloadId = downloadId;
			this.task = task;
			this.cancelled = cancelled;
			this.notificationId=notificationId;
			tasksCount=getTasks().size();
			error=e;
		}
	}



	public static class DownloadProgressEvent {
		public int downloadId;
		public int fileIndex;
		public int fileCount;
		public long doneBytes;
		public long totalBytes;
		public int percent;
		public String fileName;
		public int tasksCount;
		public DownloadTask task;

		public DownloadProgressEvent(int downloadId, int fileIndex, int fileCount, long doneBytes, long totalBytes, int percent, String fileName,DownloadTask task) {
			this.downloadId = downloadId;
			this.fileIndex = fileIndex;
			this.fileCount = fileCount;
			this.doneBytes = doneBytes;
			this.totalBytes = totalBytes;
			this.percent = percent;
			this.fileName = fileName;
			this.task=task;
			tasksCount=getTasks().size();
		}


	}

	public static class ServiceIdleEvent {
	}

	public static class CancelDownloadEvent {
	}

}
