/*
 * Deletes the files of a queued DeleteTask as a foreground service, with an indeterminate
 * notification. Callers place the task in the static tasks map and start the service with its id
 * as DELETE_ID. onHandleIntent removes the task and deletes each file in a way chosen by its
 * source and storage. Local non-audio files go through deleteRecursive, which removes children
 * before their parent. Progress, done, failure and cancel pass through EventBus events that this
 * service also subscribes to, and the shared cancelled flag stops every loop.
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
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.file.FileBrowserUtils;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.exception.ESException;

import app.entry.FileInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.ExtractDoneEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.scan.MediaStoreUtils;

import app.browse.source.FileSource;
import app.browse.source.MediaFileSource;
import app.browse.source.RootFileSystem;

import app.storage.StorageType;

public class DeleteService extends IntentService {
	public static class DeleteTask {
		public DeleteTask(FileSource source, ArrayList<FileInfo> files,
				FileInfo target) {
			super();
			this.source = source;
			this.files = files;
			this.target = target;
		}

		public FileSource source;
		public ArrayList<FileInfo> files;
		public FileInfo target;

	}

	public static class DeleteProgressEvent {
		public DeleteProgressEvent(int taskId, String fileName, FileInfo target) {
			super();
			this.fileName = fileName;
			this.target = target;
			this.taskId = taskId;
			this.taskCount = getTasks().size();
		}

		public String fileName;
		public FileInfo target;
		public int taskId;
		public int taskCount;
	}

	public static class DeleteDoneEvent {
		public FileInfo target;

		DeleteDoneEvent(FileInfo targetFolder, int filesCompleted,
				int filesTotal) {
			super();
			this.target = targetFolder;
			this.processed = filesCompleted;
			this.total = filesTotal;
			this.taskCount = getTasks().size();
		}

		int processed;
		int total;
		public int taskCount;

	}

	public static class DeleteFailedEvent {
		public FileInfo target;
		boolean cancelled;

		DeleteFailedEvent(FileInfo targetFolder, boolean cancelled,
				String message) {
			target = targetFolder;
			this.cancelled = cancelled;
			taskCount = getTasks().size();
			this.message = message;
		}

		public int taskCount;
		public String message;
	}

	public static class DeleteCancelEvent {
	}

	private static HashMap<Integer, DeleteTask> tasks;

	public static HashMap<Integer, DeleteTask> getTasks() {
		if (tasks == null)
			tasks = new HashMap<Integer, DeleteTask>();

		return tasks;
	}

	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	String channelId = "filemanager.fileexplorer.manager";
	String channelName = "DeleteService";
	/**
	 * The initial 12345 is replaced in the constructor by FileBrowserUtils.getTimeSeed, so each
	 * service instance gets its own notification id.
	 */
	private int notificationId = 12345;
	PendingIntent viewIntent;
	PendingIntent openFolderIntent;
	DeleteTask currentTask = null;

	public DeleteService() {
		super("DeleteService");

		notificationId = FileBrowserUtils.getTimeSeed();

		currentTask = null;
		viewIntent = null;
		openFolderIntent = null;

	}

	/**
	 * The progress bar is indeterminate; only the text changes, naming the file being deleted.
	 */
	private Notification buildNotification(String text) {
		notificationBuilder
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(
						this.getString(R.string.deleting_text))
				.setContentText(text).setOngoing(true).setOnlyAlertOnce(true).setProgress(100,
						100, true);
		notificationBuilder.setContentIntent(viewIntent);

		return notificationBuilder.build();
	}

	private void showForeground(Notification notification) {
		NotificationChannel serviceChannel = new NotificationChannel(channelId,
				channelName, NotificationManager.IMPORTANCE_LOW);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannel(serviceChannel);
		startForeground(notificationId, notification);
	}

	/**
	 * Both PendingIntents use request code 0 and stay distinct only through the action added to
	 * the view intent.
	 */
	public void createPendingIntents(FileSource rootFolder) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("OPEN_FOLDER_PATH", rootFolder);
		openFolderIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_MUTABLE);
		intent.setAction("DELETE_PROCESS_VIEW");
		viewIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_MUTABLE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			cancelled = false;
			// A missing id defaults to 0 and is looked up like any other id; if no task is stored
			// under it, nothing happens.
			int deleteId = intent.getIntExtra("DELETE_ID", 0);
			// is_local is passed through only when deleting non-local files.
			boolean isLocal=intent.getBooleanExtra("is_local", false);
			currentTask = getTasks().get(deleteId);
			if (currentTask == null)
				return;
			getTasks().remove(deleteId);
			createPendingIntents(currentTask.source);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				showForeground(buildNotification(getString(R.string.message_preparing)));
			} else
				startForeground(notificationId,
						buildNotification(getString(R.string.message_preparing)));

			FileBrowserUtils.sleepQuietly(600);
			String message = null;
			try {
				int index = 0;
				// index counts the files the loop reached. After a cancel, DeleteDoneEvent is
				// still posted: for example, 2 of 5 gives DeleteDoneEvent(target, 2, 5).
				for (FileInfo file : currentTask.files) {
					if (cancelled)
						break;
					// Media sources delete through their own delete call, with no progress event.
					if (currentTask.source instanceof MediaFileSource)
						currentTask.source.delete(file, true, true, false);
					else if (file.isLocal() && file.getStorage() != StorageType.AUDIO) {
						deleteRecursive(currentTask.source, file, currentTask.target,
								deleteId);

						MediaStoreUtils.deleteEntry(file, true);

					} else if (!file.isLocal()) {

						EventBus.getDefault().post(
								new DeleteProgressEvent(deleteId, file
										.getFileName(), currentTask.target));

						currentTask.source
								.delete(file,
										true, false,isLocal);
					} else {

						EventBus.getDefault().post(
								new DeleteProgressEvent(deleteId, file
										.getFileName(), currentTask.target));

						currentTask.source.delete(file,
								true, false,false);
					}
					index++;
				}

				// The pause before and after deleting keeps the notification visible for at least
				// a moment.
				FileBrowserUtils.sleepQuietly(600);

				EventBus.getDefault().postSticky(
						new DeleteDoneEvent(currentTask.target, index,
								currentTask.files.size()));

				// Tells media listeners to rescan external storage after a successful run.
				MediaStoreUtils.broadcastMediaMounted(Environment
						.getExternalStorageDirectory());

			} catch (Exception e) {

				FileBrowserUtils.sleepQuietly(600);

				// Only an ESException supplies a message; other failures post a null message.
				if (e instanceof ESException)
					message = ((ESException) e).getMessage();

				EventBus.getDefault().postSticky(
						new DeleteFailedEvent(
								currentTask.target, cancelled,message));
			}
			// Only root and media sources trigger ExtractDoneEvent, and they are given a further
			// pause first.
			if (currentTask.source instanceof RootFileSystem
					|| currentTask.source instanceof MediaFileSource) {

				FileBrowserUtils.sleepQuietly(600);
				EventBus.getDefault().post(new ExtractDoneEvent());
			}
			stopForeground(true);
		}
	}

	/**
	 * Deletes depth-first in post-order, so a directory is empty by the time it is deleted. Links
	 * are deleted without descending into their target. The cancel flag is checked before
	 * descending and again before deleting the entry itself.
	 */
	private void deleteRecursive(FileSource source, FileInfo entry,
			FileInfo target, int id) throws Exception {
		if (cancelled)
			return;
		if (entry.isDirectory() && !entry.isLink()) {
			List<FileInfo> files = source.listAndCache(entry);
			if (files != null) {
				for (FileInfo child : files) {
					if (cancelled)
						break;
					deleteRecursive(source, child, target, id);
				}
			}
		}
		if (cancelled)
			return;
		EventBus.getDefault().post(
				new DeleteProgressEvent(id, entry.getFileName(), target));

		source.delete(entry, true, false, false);
	}

	@Subscribe
	public void onEvent(DeleteService.DeleteProgressEvent event) {
		notificationManager.notify(notificationId,
				buildNotification(event.fileName));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);

		notificationBuilder = new NotificationCompat.Builder(
				this, channelId);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private boolean cancelled = false;

	/**
	 * Sets the flag polled by onHandleIntent and deleteRecursive. Files already deleted stay
	 * deleted.
	 */
	@Subscribe
	public void onEvent(DeleteService.DeleteCancelEvent event) {
		cancelled = true;
	}

	/**
	 * The failure notification links to the source folder and is skipped when the run was
	 * cancelled.
	 */
	@Subscribe
	public void onEvent(DeleteService.DeleteFailedEvent event) {
		stopForeground(true);
		notificationManager.cancel(notificationId);

		if (!event.cancelled) {
			int mId = FileBrowserUtils.getTimeSeed();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
			mBuilder.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(this.getString(R.string.delete_failed))
					.setContentText(this.getString(R.string.open_folder))
					.setOnlyAlertOnce(true).setAutoCancel(true);
			mBuilder.setContentIntent(openFolderIntent);

			notificationManager.notify(mId, mBuilder.build());
		}
	}

	@Subscribe
	public void onEvent(DeleteService.DeleteDoneEvent event) {

		stopForeground(true);

		notificationManager.cancel(notificationId);

	}

	/**
	 * Returning null makes the service unbindable, so progress reaches the UI only through
	 * EventBus.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

}
