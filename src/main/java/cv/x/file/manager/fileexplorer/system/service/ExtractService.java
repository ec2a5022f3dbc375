/*
 * Extracts archives one intent at a time. A caller stores an ExtractTask in the static map under
 * an id and starts the service with "EXTRACT_ID". onHandleIntent removes the task, goes
 * foreground, picks an extractor by file extension and runs it with an ExtractProgressMonitor. The
 * monitor feeds publishProgress, which posts throttled EventBus events that this service handles
 * to update its notification. It also reports to a ProgressListener that a bound client can set
 * through LocalBinder. Password problems post ExtractPasswordRequiredEvent and other errors a
 * sticky ExtractFailedEvent. Cancelling only sets the flag that the monitor reports through
 * isCancelled.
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

import androidx.core.app.NotificationCompat;

import app.entry.FileInfo;
import app.extract.ArchiveExtractor;
import extract.RarExtractor;
import app.extract.TarArchiveExtractor;
import app.extract.ZipExtractor;
import app.browse.source.FileSource;
import app.file.FileBrowserUtils;
import app.file.ListItem;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.exception.ESException;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;

import org.apache.commons.compress.PasswordRequiredException;

import events.ExtractDoneEvent;
import event.ExtractPasswordRequiredEvent;

import errors.ErrorMessages;

public class ExtractService extends IntentService {

	public static class ExtractTask {
		public FileInfo archive;
		public FileSource source;
		public FileInfo destination;
		public String password;

		public ExtractTask(FileInfo archive, FileInfo destination, FileSource source,String password) {
			this.archive = archive;
			this.source = source;
			this.destination = destination;
			this.password=password;
		}
	}


	String channelId = "filemanager.fileexplorer.manager";
	String channelName = "ExtractService";
	int myNotificationId = 12131;
	PendingIntent openFolderIntent, processViewIntent;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager notificationManager;

	/**
	 * Keyed by extract id, created lazily by getTasks, and emptied one entry per handled intent.
	 */
	private static HashMap<Integer, ExtractTask>  tasks;
	/**
	 * Reset for each intent. ExtractProgressMonitor.isCancelled returns it to the extractor.
	 */
	private boolean cancelled = false;
	// Also used as the id of this extraction's notification.
	int extractId;

	public ExtractService() {
		super("ExtractService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/** Lets the process viewer reach the running service. */
	public class LocalBinder extends Binder {
		public ExtractService getService() {
			return ExtractService.this;
		}
	}

	/** Receives the progress of the running extraction as a ListItem (see ProcessViewerFragment). */
	public interface ProgressListener {
		void onFinished();

		void onProgress(ListItem item);
	}

	/**
	 * Null unless a bound client sets it. It is called from the worker thread in publishProgress
	 * and from the finished-event handler.
	 */
	private ProgressListener progressListener;

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Turns the broadcast into a CancelExtractEvent, so every cancel goes through the same
	 * handler.
	 */
	private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EventBus.getDefault().post(new CancelExtractEvent());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);

		mBuilder = new NotificationCompat.Builder(this, channelId);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The process viewer's cancel button sends "excancel".
		registerReceiver(cancelReceiver, new IntentFilter("excancel"));
	}

	@Override
	public void onDestroy() {
		// Undoes the receiver and EventBus registrations made in onCreate.
		unregisterReceiver(cancelReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public static HashMap<Integer, ExtractTask> getTasks() {
		if (tasks == null)
			tasks = new HashMap<>();
		return tasks;
	}

	/**
	 * The title stays fixed and the text shows the entry currently being extracted. mBuilder is
	 * reused on every call.
	 */
	private Notification buildNotification( String text, int progress) {
		mBuilder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.extracting))
				.setContentText(text).setOngoing(true).setOnlyAlertOnce(true)
				.setProgress(100, progress, false);

		mBuilder.setContentIntent(processViewIntent);
		return mBuilder.build();
	}

	private void startForegroundWithChannel(Notification notification) {
		NotificationChannel notificationChannel =
				new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_LOW);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);
		// extractId doubles as the foreground id, so the notify calls keyed by extractId update
		// this notification.
		startForeground(extractId, notification);
	}




	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			cancelled = false;
			extractId = intent.getIntExtra("EXTRACT_ID", -1);
			// The process viewer measures the elapsed time from here.
			ListItem.nextId = System.currentTimeMillis();
			ExtractTask extractTask = getTasks().get(extractId);
			// An unknown id returns before going foreground.
			if (extractTask == null)
				return;
			getTasks().remove(extractId);


			// Also pushes the destination onto the shared source's history, so openFolderIntent
			// opens that folder.
			prepareIntents(extractTask);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundWithChannel(buildNotification(getString(R.string.message_preparing), 0));
			} else
				startForeground(extractId, buildNotification(getString(R.string.message_preparing), 0));

			// After the preparing notification is shown, extraction starts only after a one-second
			// pause.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// On success it posts a sticky finished event and then an ExtractDoneEvent. The sticky
			// event's handler runs first on this thread.
			try {
				extractArchive(extractTask);
				EventBus.getDefault().postSticky(new ExtractFinishedEvent(extractTask.destination,0,0));
				EventBus.getDefault().post(new ExtractDoneEvent());

			}catch (ESException.RequestPwdException e) {
				// A password request posts a prompt event and no failure notification.
				EventBus.getDefault().post(new ExtractPasswordRequiredEvent(extractTask));

			} catch (ZipException ze) {
				// code 5: the archive needs a password
				if (ze.getCode() == ZipExceptionConstants.WRONG_PASSWORD){
					EventBus.getDefault().post(new ExtractPasswordRequiredEvent(extractTask));

				}else{
					// Other zip errors become a sticky failure with a readable message.
					EventBus.getDefault().postSticky(new ExtractFailedEvent(extractTask.destination, cancelled,ErrorMessages.getMessage(ze)));
				}
			}
			catch (PasswordRequiredException e) {
				// Commons Compress signals an encrypted entry the same way, so it also gets a
				// password prompt.
				EventBus.getDefault().post(new ExtractPasswordRequiredEvent(extractTask));
			} catch (Exception e) {
				// Also covers the unsupported-type exception thrown by extractArchive.
				EventBus.getDefault().postSticky(new ExtractFailedEvent(extractTask.destination,cancelled,ErrorMessages.getMessage(e)));
				EventBus.getDefault().post(new ExtractDoneEvent());
			}
			// The sticky event handlers have already called stopForeground by now.
			stopForeground(true);
		}
	}

	/**
	 * Passed to the extractor. doneBytes accumulates over all entries of one archive, and percent
	 * is computed against totalBytes.
	 */
	public class ExtractProgressMonitor extends app.files.ProgressListener{

		String fileName;
		long doneBytes=0,totalBytes=0;
		ExtractTask task;

		public ExtractProgressMonitor(ExtractTask task) {
			this.task = task;
		}

		@Override
		public long getTotalBytes() {
			return totalBytes;
		}

		@Override
		public void onProgress(double progress) {

		}

		/**
		 * Reads the outer service's flag, which a cancel event may change during extraction.
		 */
		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * Each call adds to the running count and requests a throttled progress update.
		 */
		public void addBytes(long bytes) {
			this.doneBytes += bytes;
			publishProgress(fileName, doneBytes, totalBytes, task);
		}

		/**
		 * Publishes too, so a new entry name can reach the notification.
		 */
		public void setFileName(String name) {
			this.fileName = name;
			publishProgress(name, doneBytes, totalBytes, task);
		}

		/**
		 * Publishes nothing by itself.
		 */
		public void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}
	}

	/**
	 * Shared by every publishProgress call and not reset per intent. Starting at 0 lets the very
	 * first call post.
	 */
	long lastProgressUpdate=0;
	public void publishProgress(String fileName,long doneBytes,long totalBytes,ExtractTask task){

		// Example: 3,000,000 of 12,000,000 bytes gives 25. With totalBytes 0, float division gives
		// NaN for 0 done bytes, which casts to 0, and infinity otherwise, which casts to
		// Integer.MAX_VALUE.
		int percentCompleted = (int) (doneBytes * 100.0f / totalBytes);
		// Posts at most one event per 500 ms; calls in between are dropped.
		if (System.currentTimeMillis()-lastProgressUpdate>500) {
			EventBus.getDefault().post(new ExtractProgressEvent(extractId, fileName, task.destination, percentCompleted));
			lastProgressUpdate = System.currentTimeMillis();
			if (progressListener != null) {
				// The ListItem carries total bytes as its duration and done bytes as its
				// timestamp.
				ListItem item = new ListItem();
				item.setTitle(fileName);
				item.setDuration(totalBytes);
				item.setTimestamp(doneBytes);
				progressListener.onProgress(item);
			}
		}
	}

	public void prepareIntents(ExtractTask extractTask) {
		Intent openFolder = new Intent(this, MainActivity.class);
		extractTask.source.history.push(extractTask.destination);
		openFolder.putExtra("OPEN_FOLDER_PATH", extractTask.source);
		openFolderIntent = PendingIntent.getActivity(this, 0, openFolder, PendingIntent.FLAG_UPDATE_CURRENT);
		// The action makes this PendingIntent distinct from openFolderIntent, although both use
		// request code 0.
		openFolder.setAction("EXTRACT_PROCESS_VIEW");
		processViewIntent = PendingIntent.getActivity(this, 0, openFolder, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void extractArchive(ExtractTask task) throws Exception{
		FileInfo archive = task.archive;
		ExtractProgressMonitor progressMonitor = new ExtractProgressMonitor(task);
		ArchiveExtractor extractor = null;
		// The match uses the lowercased name, so "Backup.TAR.GZ" ends with ".tar.gz" and goes to
		// TarArchiveExtractor. ".zip", ".jar" and ".apk" go to ZipExtractor and ".rar" to
		// RarExtractor.
		if (archive.getFileName().toLowerCase().endsWith(".zip")||archive.getFileName().toLowerCase().endsWith(".jar")||archive.getFileName().toLowerCase().endsWith(".apk")) {
			extractor=new ZipExtractor(task);
		}
		else if (archive.getFileName().toLowerCase().endsWith(".rar")) {
			extractor=new RarExtractor(task);
		}
		else if (archive.getFileName().toLowerCase().endsWith(".tar")||archive.getFileName().toLowerCase().endsWith(".tar.gz")) {
			extractor = new TarArchiveExtractor(task);
		}
		if (extractor!=null) {
			extractor.extract(progressMonitor);
		}else {
			// Any other extension throws, and onHandleIntent reports it as a failure.
			throw ESException.unsupportedFileType();
		}
	}

	@Subscribe
	public void onEvent(ExtractProgressEvent e) {
		// Uses extractId, the foreground id, so the progress notification updates in place.
		notificationManager.notify(extractId, buildNotification(e.fileName, e.percent));
	}

	@Subscribe
	public void onEvent(CancelExtractEvent e) {
		// Only sets the flag; the service keeps running until the extractor returns.
		cancelled = true;
	}

	@Subscribe
	public void onEvent(ExtractFinishedEvent e) {
		// The listener gets a selected ListItem and then onFinished. The progress notification is
		// removed, and no completion notification is posted.
		stopForeground(true);
		if (progressListener != null) {
			ListItem item = new ListItem();
			item.setSelected(true);
			progressListener.onProgress(item);
			progressListener.onFinished();
		}
		notificationManager.cancel(extractId);
	}

	/**
	 * Shows a failure notification unless the extraction was cancelled.
	 */
	@Subscribe
	public void onEvent(ExtractFailedEvent e) {
		stopForeground(true);
		notificationManager.cancel(extractId);
		if (!e.cancelled) {
			NotificationCompat.Builder n = new NotificationCompat.Builder(this, channelId);
			n.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(R.string.extracting_failed))
					.setContentText(getString(R.string.open_folder)).setOnlyAlertOnce(true)
					.setAutoCancel(true);
			n.setContentIntent(openFolderIntent);
			// The getTimeSeed id keeps this notification apart from the extractId notification
			// cancelled above.
			notificationManager.notify(FileBrowserUtils.getTimeSeed(), n.build());
		}

	}

	public static class ExtractFinishedEvent {
		public FileInfo destination;
		int doneBytes;
		int totalBytes;
		public int tasksCount;
		ExtractFinishedEvent(FileInfo destination,int doneBytes,int totalBytes) {
			this.destination = destination;
			this.doneBytes = doneBytes;
			this.totalBytes = totalBytes;
			// Snapshot of the tasks still queued when the event is built; the byte counts passed
			// here are 0.
			this.tasksCount=	getTasks().size();
		}
	}

	public static class ExtractFailedEvent {
		public FileInfo destination;
		public boolean cancelled;
		public int tasksCount ;
		public String message;

		ExtractFailedEvent(FileInfo destination, boolean cancelled,String message) {
			this.destination = destination;
			this.cancelled = cancelled;
			this.tasksCount = getTasks().size();
			this.message=message;
		}
	}

	public static class ExtractProgressEvent {
		public int extractId;
		public String fileName;
		public FileInfo destination;
		public int tasksCount ;
		public int percent;

		ExtractProgressEvent(int extractId,String fileName, FileInfo destination,int percent) {
			this.fileName = fileName;
			this.destination = destination;
			this.extractId=extractId;
			this.tasksCount=getTasks().size();
			this.percent=percent;
		}
	}



	public static class CancelExtractEvent {
	}

}
