/*
 * Builds a zip archive from the files of a queued CompressTask, optionally with AES-256
 * encryption, while running as a foreground service. A caller stores the task in the static tasks
 * map under an id and starts the service with that id as COMPRESS_ID. onHandleIntent removes the
 * task and runs runCompress, which counts the bytes, creates the target file and streams each
 * entry through compressEntry. Progress, cancel, done and failure all travel as EventBus events
 * that this same service subscribes to: they update or replace the notification. A bound viewer
 * gets the same progress through ProgressListener, with the latest value kept in lastProgress.
 * Cancelling sets the shared cancelled flag, which every loop checks.
 */
package cv.x.file.manager.fileexplorer.system.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.file.FileBrowserUtils;
import app.file.ListItem;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.exception.ESException;

import app.entry.FileInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.ExtractDoneEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CancellationException;


import app.apps.ResourceUtils;

import app.browse.source.FileSource;

import net.lingala.zip4j.io.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;

import net.lingala.zip4j.util.Zip4jConstants;

public class CompressService extends IntentService {
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	String channelId = "filemanager.fileexplorer.manager";
	String channelName = "PasteService";

	int NOTIFICATION_ID = 12131;
	int notificationId;
	PendingIntent viewIntent;
	PendingIntent openFolderIntent;
	private int totalFiles;
	private long totalBytes;

	public static class CompressTask {
		public CompressTask(List<FileInfo> files, FileSource source,
				FileSource target, FileInfo targetFolder, String password,
				String name) {
			super();
			this.files = files;
			this.source = source;
			this.target = target;
			this.targetFolder = targetFolder;
			this.password = password;
			this.name = name;
		}

		public FileInfo targetFolder;
		public String name;
		public FileSource source;
		public List<FileInfo> files;
		public String password;
		public FileSource target;
	}

	/**
	 * taskCount is read when the event is created. Because onHandleIntent removes a task before
	 * running it, the count covers only the tasks still waiting.
	 */
	public static class CompressProgressEvent {
		CompressProgressEvent(int id, String name, FileInfo targetFolder,
				int progress) {
			super();
			this.name = name;
			this.file = targetFolder;
			this.id = id;
			this.taskCount = getTasks().size();
			this.progress = progress;
		}

		public String name;
		public FileInfo file;
		public int taskCount;
		public int id;
		public int progress;
	}

	public static class CompressDoneEvent {
		CompressDoneEvent(FileInfo targetFolder, int filesCompleted,
				int filesTotal) {
			super();
			this.target = targetFolder;
			this.filesDone = filesCompleted;
			this.filesTotal = filesTotal;
			this.taskCount = getTasks().size();
		}

		public FileInfo target;
		int filesDone;
		int filesTotal;
		public int taskCount;

	}

	public static class CompressFailedEvent {
		public FileInfo target;
		public boolean cancelled;

		CompressFailedEvent(FileInfo targetFolder, boolean cancelled,
				String message) {
			target = targetFolder;
			this.cancelled = cancelled;
			taskCount = CompressService.getTasks().size();
			this.message = message;
		}

		public int taskCount;
		public String message;
	}

	public static class CompressCancelEvent {
	}

	/**
	 * The static map is shared between the code that queues tasks and the worker thread. It is
	 * created lazily on the first getTasks call.
	 */
	private static HashMap<Integer, CompressTask> tasks;

	public static HashMap<Integer, CompressTask> getTasks() {
		if (tasks == null)
			tasks = new HashMap<Integer, CompressTask>();

		return tasks;
	}

	public CompressService() {
		super("CompressService");
	}

	/**
	 * A single builder is reused, so each call overwrites the text and the progress. The progress
	 * is determinate on a 0–100 scale.
	 */
	private Notification buildNotification(String text, int progress) {
		notificationBuilder
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(
						this.getString(R.string.compressing))
				.setContentText(text).setOngoing(true).setOnlyAlertOnce(true).setProgress(100,
						progress, false);
		notificationBuilder.setContentIntent(viewIntent);

		return notificationBuilder.build();
	}

	/**
	 * NotificationChannel exists only from API 26, which is why onHandleIntent calls this method
	 * only on those versions. Creating a channel with an id that already exists does not add a
	 * second channel.
	 */
	private void showForeground(Notification notification) {
		NotificationChannel serviceChannel = new NotificationChannel(channelId,
				channelName, NotificationManager.IMPORTANCE_LOW);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannel(serviceChannel);
		startForeground(notificationId, notification);
	}

	/**
	 * Adds to totalBytes and totalFiles, which onHandleIntent resets for each task.
	 */
	public void countFiles(CompressTask task) {
		// Walks the selection depth-first with a stack and lists directories through the source.
		// Only files add to the totals, so an empty folder counts for nothing. A listing that
		// fails is skipped.
		Stack<FileInfo> stack = new Stack<FileInfo>();
		stack.addAll(task.files);
		while (!stack.isEmpty() && !cancelled) {
			FileInfo f = stack.pop();

			if (f != null && f.isDirectory()) {
				try {
					List<FileInfo> list = task.source.listAndCache(f);
					stack.addAll(list);
				} catch (Exception e) {
				}
			} else if (f != null && f.isFile()) {
				totalBytes += f.getSize();
				totalFiles += 1;
			}

		}
	}

	public ZipParameters createZipParameters(String password) {
		ZipParameters parameters = new ZipParameters();
		// deflate compression, normal level
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

		if (!TextUtils.isEmpty(password)) {
			// AES encryption with a 256 bit key
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(password);

		}
		return parameters;
	}

	/**
	 * Both PendingIntents use request code 0. They stay distinct because the view intent adds an
	 * action. The source's history gets the target folder pushed, so opening the source lands in
	 * that folder.
	 */
	public void createPendingIntents(CompressTask task) {
		Intent intent = new Intent(this, MainActivity.class);
		task.target.history.push(task.targetFolder);
		intent.putExtra("OPEN_FOLDER_PATH",
				task.target);
		openFolderIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_MUTABLE);
		intent.setAction("COMPRESS_PROCESS_VIEW");
		viewIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_MUTABLE);
	}

	/**
	 * Bridges zip writing to publishProgress. setTotal must be called before the first addBytes,
	 * or the percentage has no denominator. Each addBytes and each setCurrentName publishes, and
	 * publishProgress throttles the result.
	 */
	public class CompressProgressListener extends app.files.ProgressListener {

		public boolean isCancelled() {

			return cancelled;
		}

		String currentName;
		long bytesDone = 0;
		long bytesTotal = 0;
		CompressTask task;

		public CompressProgressListener(CompressTask task) {
			super();
			this.task = task;
		}

		public void addBytes(long bytes) {
			bytesDone += bytes;
			publishProgress(currentName, bytesDone, bytesTotal, task);
		}

		public void setCurrentName(String currentName) {
			this.currentName = currentName;
			publishProgress(currentName, bytesDone, bytesTotal, task);
		}

		public void setTotal(long total) {
			this.bytesTotal = total;
		}

		@Override
		public long getInterval() {
			return 0;
		}

		@Override
		public void onSpeedChanged(double bytesPerSecond) {

		}
	}

	long lastProgressTime = 0;

	public void publishProgress(String currentName, long bytesDone,
			long bytesTotal, CompressTask task) {
		// Updates are sent at most once every 250 ms, so most addBytes calls publish nothing.
		if (System.currentTimeMillis() - lastProgressTime > 250L) {
			CompressProgressEvent event = new CompressProgressEvent(
					notificationId, currentName, task.targetFolder,
					(int) ((bytesDone * 100f) / bytesTotal));

			EventBus.getDefault().post(event);
			lastProgressTime = System.currentTimeMillis();
			// The ListItem carries the progress to the viewer: the title is the current name, the
			// duration is the total bytes, the timestamp is the bytes done and the page index is
			// the file count.
			ListItem item = new ListItem();
			item.setTitle(currentName);
			item.setDuration(bytesTotal);
			item.setTimestamp(bytesDone);
			item.setPageIndex(totalFiles);
			lastProgress = item;
			if (progressListener != null) progressListener.onProgress(item);
		}
	}

	/**
	 * Asks the target source to create the archive file. If the file already exists, the method
	 * falls back to the folder it was given. Any other error propagates and fails the task.
	 */
	public FileInfo resolveTarget(FileInfo target, String name,
			CompressTask task) throws Exception {
		FileInfo result = target;
		try {
			result = task.target.createFile(target, name, true);

		} catch (ESException.FileAlreadyExist e) {
			result = target;

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	public void runCompress(CompressTask task, CompressProgressListener progress)
			throws Exception {

		// The order matters: the target must exist before it is opened, and countFiles must finish
		// before setTotal so that the percentages have their denominator.
		FileInfo target = resolveTarget(task.targetFolder, task.name, task);

		countFiles(task);

		progress.setTotal(totalBytes);
		OutputStream zos = task.target.openOutputStream(target);

		final ZipOutputStream zipOutputStream = new ZipOutputStream(
				zos);

		try {
			// Only the top-level selection is iterated here. The current name therefore shows the
			// selected item, not each nested file.
			for (FileInfo file : task.files) {
				if (cancelled)
					break;
				progress.setCurrentName(file.getFileName());

				compressEntry(task, zipOutputStream, file, "", progress);
			}

		} finally {
			try {
				zipOutputStream.finish();
				zipOutputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				// A zip whose end cannot be written (a full disk) is a failed compression.
				throw e;
			}
		}
		// A cancelled run keeps no cut-short archive and ends as cancelled, not as done.
		if (cancelled) {
			task.target.delete(target, true, true, false);
			throw new CancellationException();
		}

	}

	private void compressEntry(CompressTask task,
			ZipOutputStream zipOutputStream, FileInfo file,
			String prefix, CompressProgressListener progress) throws Exception {

		// A file becomes one zip entry. A directory adds no entry of its own; it only passes its
		// path down as a prefix, so an empty folder leaves nothing in the archive.
		if (!file.isDirectory()) {

			if (cancelled)
				return;
			byte[] ibuffer = new byte[100 * 1024];
			int len;

			InputStream inputStream;
			inputStream = task.source.openStream(file);
			BufferedInputStream fis = new BufferedInputStream(inputStream);

			// The parameters are built fresh for each entry because the entry name is set on them.
			ZipParameters parameters = createZipParameters(task.password);

			// The top-level prefix is empty, so a selected file a.txt is stored as /a.txt, and a
			// file b in selected folder d is stored as /d/b.
			String path = prefix + File.separator + file.getFileName();

			parameters.setFileNameInZip(path);
			// With no File passed to putNextEntry, zip4j takes the entry's data from the write
			// calls below.
			parameters.setSourceExternalStream(true);

			zipOutputStream.putNextEntry(null, parameters);

			// Data is copied in 100 KB chunks. Cancelling stops mid-file; the entry is still
			// closed, and runCompress then deletes the whole archive.
			while ((len = fis.read(ibuffer)) > 0) {
				zipOutputStream.write(ibuffer, 0, len);

				progress.addBytes(len);

				if (cancelled)
					break;
			}

			zipOutputStream.closeEntry();

			fis.close();
		} else {
			List<FileInfo> list = task.source.listAndCache(file);

			for (FileInfo entry : list) {
				compressEntry(task, zipOutputStream, entry,
						prefix + File.separator + file.getFileName(), progress);
			}
		}
	}

	/**
	 * Runs one task on the IntentService worker thread. The per-task counters and the cancel flag
	 * are reset first, because the service instance can outlive one intent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			cancelled = false;
			totalBytes = 0;
			totalFiles = 0;
			notificationId = intent.getIntExtra("COMPRESS_ID", -1);
			// The process viewer measures the elapsed time from here.
			ListItem.nextId = System.currentTimeMillis();
			// A missing id, which defaults to -1, or a task that was already taken, ends the run
			// without a notification.
			CompressTask task = getTasks().get(notificationId);

			if (task == null)
				return;

			getTasks().remove(notificationId);

			createPendingIntents(task);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				showForeground(buildNotification(getString(R.string.message_preparing), 0));
			} else
				startForeground(notificationId,
						buildNotification(getString(R.string.message_preparing), 0));

			try {
				// The preparing notification is held for a second before the work starts.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				runCompress(task, new CompressProgressListener(task));

				EventBus.getDefault().postSticky(
						new CompressDoneEvent(task.targetFolder, 0, 0));

			} catch (Exception e) {
				// Only an ESException supplies its own message. Any other failure, a cancellation
				// included, gets the generic unknown-error text. The cancelled flag is passed on
				// so that the failure handler can suppress its notification.
				String message = null;
				if (e instanceof ESException)
					message = e.getMessage();
				else if (TextUtils.isEmpty(message))
					message = ResourceUtils.getStringRes(R.string.unknown_error);

				EventBus.getDefault().postSticky(
						new CompressFailedEvent(task.targetFolder, (cancelled),
								message));
				
			}
			// ExtractDoneEvent is posted after both success and failure.
			EventBus.getDefault().post(new ExtractDoneEvent());

			// complete the process
			stopForeground(true);
		}
	}

	/**
	 * With the default threading, this runs on the thread that posted the event, which is the
	 * worker thread during compression.
	 */
	@Subscribe
	public void onEvent(CompressService.CompressProgressEvent event) {
		notificationManager.notify(notificationId,
				buildNotification(event.name, event.progress));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);

		notificationBuilder = new NotificationCompat.Builder(
				this, channelId);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The process viewer's cancel button sends "zip_cancel".
		registerReceiver(cancelReceiver, new IntentFilter("zip_cancel"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cancelReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private boolean cancelled = false;

	@Subscribe
	public void onEvent(CompressService.CompressCancelEvent event) {
		cancelled = true;
	}

	/**
	 * Replaces the progress notification. A notification that offers to open the folder is shown
	 * only when the run was not cancelled; its id comes from getTimeSeed, so it stays after the
	 * progress one is cancelled.
	 */
	@Subscribe
	public void onEvent(CompressService.CompressFailedEvent event) {
		stopForeground(true);
		notificationManager.cancel(notificationId);

		if (!event.cancelled) {
			int mId = FileBrowserUtils.getTimeSeed();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this, channelId);
			mBuilder
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(this.getString(R.string.compress_failed))
					.setContentText(this.getString(R.string.open_folder)).setOnlyAlertOnce(true)
					.setAutoCancel(true);

			mBuilder.setContentIntent(openFolderIntent);

			notificationManager.notify(mId, mBuilder.build());
		}
	}

	/**
	 * Clears lastProgress so that getTaskCount drops to 0, then sends the viewer a final item
	 * marked selected before onFinished.
	 */
	@Subscribe
	public void onEvent(CompressService.CompressDoneEvent event) {
		stopForeground(true);
		lastProgress = null;
		if (progressListener != null) {
			ListItem item = new ListItem();
			item.setSelected(true);
			progressListener.onProgress(item);
			progressListener.onFinished();
		}

		notificationManager.cancel(notificationId);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Unlike the other services, this one can be bound, so a viewer can attach through
		// LocalBinder and set a ProgressListener.
		return new LocalBinder();
	}

	/** Lets the process viewer reach the running service. */
	public class LocalBinder extends Binder {
		public CompressService getService() {
			return CompressService.this;
		}
	}

	/** Receives the progress of the running compression as a ListItem (see ProcessViewerFragment). */
	public interface ProgressListener {
		void onFinished();

		void onProgress(ListItem item);
	}

	private ProgressListener progressListener;
	/** The latest progress of the task being compressed, null when none runs. */
	private ListItem lastProgress;

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/** The running tasks whose progress a newly bound viewer replays: the current one, if any. */
	public int getTaskCount() {
		return lastProgress == null ? 0 : 1;
	}

	public ListItem getTask(int index) {
		return lastProgress;
	}

	/**
	 * Turns the zip_cancel broadcast into a CompressCancelEvent on EventBus, so the cancel takes
	 * effect through the same subscriber path as any posted cancel.
	 */
	private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EventBus.getDefault().post(new CompressCancelEvent());
		}
	};

}
