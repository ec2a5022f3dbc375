/*
 * Trims the app's external cache directories to a size limit taken from the settings, or, when the
 * intent asks for it, empties them. onHandleIntent walks each cache root. In trim mode it gathers
 * every regular file through collectFiles, sorts the files newest first and deletes files once
 * their running size total reaches the limit. It then calls deleteEmptyDirs on the top-level
 * folders. Every run ends by making sure each cache root holds a .nomedia file.
 */
package cv.x.file.manager.fileexplorer.system.internalsystem;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.file.FileBrowserUtils;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Keeps the external cache directories within the configured cache size, or
 * clears them on request.
 */
public class CacheManagerService extends IntentService {

	public CacheManagerService() {
		super("CacheManagerService");
	}

	/**
	 * Deletes each empty child directory and recurses into the non-empty ones, in a single pass. A
	 * directory that is emptied during this pass is removed only on a later run. Any exception,
	 * such as listFiles returning null, ends the walk silently.
	 */
	private static void deleteEmptyDirs(File rootDir) throws IOException {

		try {
			if (rootDir != null) {
				if (!rootDir.isFile()) {
					for (File f : rootDir.listFiles()) {
						if (f.isDirectory() && !(f.listFiles().length == 0))
							deleteEmptyDirs(f);
						else if (f.isDirectory() && f.listFiles().length == 0)
							f.delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the trees iteratively with a stack and returns only regular files, in no particular
	 * order. A directory that cannot be listed is skipped, because the exception from its null
	 * listing is swallowed.
	 */
	public List<File> collectFiles(List<File> path) {
		List<File> files = new ArrayList<File>();
		Stack<File> stack = new Stack<File>();
		stack.addAll(path);

		while (!stack.isEmpty()) {
			File f = stack.pop();

			if (f != null && f.isDirectory()) {
				try {
					File[] listFiles = f.listFiles();
					stack.addAll(Arrays
							.asList(listFiles));
				} catch (Exception e) {
				}
			} else if (f != null && f.isFile())
				files.add(f);
		}

		return files;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// While FileBrowserUtils.isFileManagerServiceRunning reports true, the run is skipped and
		// the cache is left untouched.
		if (FileBrowserUtils.isFileManagerServiceRunning(this))
			return;

		boolean deleteAll = false;

		if (intent != null) {
			deleteAll = intent.getBooleanExtra(
					"ES_DELETE_ALL_CACHE", false);

		}

		// Each external cache root is handled on its own, so a failure in one is printed and the
		// next root is still processed.
		File[] caches = ContextCompat.getExternalCacheDirs(this);
		for (int i = 0; i < caches.length; i++) {
			if (deleteAll) {
				try {
					// Top-level files are deleted and subdirectories are emptied but kept. The
					// temp directory is left alone so that its contents survive.
					File[] listFiles = caches[i].listFiles();
					for (File f : listFiles) {
						if (f.isFile())
							f.delete();
						else if (f.isDirectory()
								&& !f.getAbsolutePath()
										.equals(
												FileBrowserUtils
														.getTempDirectory())) {
							FileUtils.cleanDirectory(f);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					List<File> files = new ArrayList<File>(Arrays.asList(caches[i].listFiles()));
					List<File> cachedFiles = collectFiles(files);
					// newest first, so the oldest files are the ones removed
					Collections.sort(cachedFiles,
							LastModifiedFileComparator.LASTMODIFIED_REVERSE);

					// The limit is in bytes and defaults to 50 MB (52428800).
					long cacheSizeLimit = AppConfig.getInstance().getSettings()
							.getLong("CACHE_SIZE", 50 * 1024 * 1024);

					long totalSize = 0;
					for (int k = 0; k < cachedFiles.size(); k++) {
						File file = cachedFiles.get(k);
						if (file.isFile()) {
							// A single file as large as the limit is deleted without being
							// counted. Otherwise the total grows and every file from the one that
							// reaches the limit onward, the older ones, is deleted. With a 50 MB
							// limit and files of 30, 15, 10 and 5 MB, the totals are 30, 45, 55
							// and 60, so the 10 MB and 5 MB files go.
							if (file.length() >= cacheSizeLimit)
							{
								file.delete();
							}
							else
							{
								totalSize += file.length();
								if (totalSize >= cacheSizeLimit)
									file.delete();
							}
						}
					}
					// Only folders directly under the cache root are passed on, and the temp
					// directory is skipped again.
					for (File f : files)
						if (f.isDirectory()
								&& !f.getAbsolutePath()
										.equals(
												FileBrowserUtils
														.getTempDirectory())) {
							deleteEmptyDirs(f);

						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The .nomedia marker tells the media scanner to ignore these directories. It is recreated
		// here if a deletion above removed it.
		for (File f : caches) {
			File noMedia;
			try {
				noMedia = new File(f, ".nomedia");
				if (!noMedia.exists())
					noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
