/*
 * Loads a directory listing on a background thread and hands it to a FileListFragment.
 * doInBackground reads children through a FileListState if one is given. For a plain path it reads
 * the source's cache and falls back to a fresh listing. It then sorts the list by the directory's
 * saved sort setting, drops hidden entries unless FileListFragment.hiddenFilesShown is set, and
 * recounts the fragment's folderCount and fileCount. A result reaches fragment.displayFiles
 * through onPostExecute; a failure is stored and the task cancels itself so that onCancelled
 * reports it.
 */
package app.listing;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import app.browse.source.FileSource;
import app.apps.FileListFragment;
import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.SortUtils;

import cv.x.file.manager.fileexplorer.system.exception.ESException;

import sorting.FileComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import errors.ErrorMessages;

public class ListLoaderTask extends AsyncTask<String, String, ArrayList<FileInfo>> {
	FileListFragment fragment;

	FileInfo path;

	FileSource source;

	FileListState listState;

	private ProgressDialog progressDialog;

	/**
	 * Created on the constructing thread, so the task must be built on a thread with a Looper; it
	 * is only used to drop pending callbacks and messages.
	 */
	private Handler handler = new Handler();
	private Exception exception = null;

	public ListLoaderTask(FileListFragment fragment, FileSource source, FileInfo path, FileListState listState) {
		super();
		this.fragment = fragment;
		this.path = path;
		this.source = source;
		this.listState = listState;
		// requireContext throws if the fragment is not attached, so the task can only be
		// constructed while it is.
		progressDialog = new ProgressDialog(fragment.requireContext());
	}

	/**
	 *
	 * @param list List from where fragment.hiddenfiles items are not filtered.
	 * @return a copy of the list
	 */
	private ArrayList<FileInfo> countItems(ArrayList<FileInfo> list) {

		// Keeps every entry in a new shallow copy; the counters are reset first so that repeated
		// loads do not accumulate.
		ArrayList<FileInfo> filteredList = new ArrayList<>();
		fragment.folderCount = 0;
		fragment.fileCount = 0;
		for (FileInfo fileInfo : list) {

			if (fileInfo.isDirectory()) {
				fragment.folderCount++;
			} else {
				fragment.fileCount++;
			}
			filteredList.add(fileInfo);
		}

		return filteredList;
	}

	private ArrayList<FileInfo> filterItems(ArrayList<FileInfo> list) {

		ArrayList<FileInfo> filteredList = new ArrayList<>();
		// Example with hidden files not shown: three directories, two visible files and one hidden
		// file yield folderCount 3, fileCount 2 and a five-entry list.
		fragment.folderCount = 0;
		fragment.fileCount = 0;
		for (FileInfo fileInfo : list) {

			if(!FileListFragment.hiddenFilesShown && fileInfo.isHidden()){
				// hidden files are skipped
			}else {
				if (fileInfo.isDirectory()) {
					fragment.folderCount++;
				} else {
					fragment.fileCount++;
				}

				filteredList.add(fileInfo);
			}
		}

		return filteredList;
	}

	public static void sortItems(FileInfo dir, List<FileInfo> list) {
		SortUtils.SortSetting sortSetting = SortUtils.loadSortSetting(dir);
		// Sorts in place, so the caller's own list is reordered; doInBackground sorts before
		// filtering so that the kept entries stay in order.
		Collections.sort(list, new FileComparator(0, sortSetting.field, sortSetting.direction));
	}

	/*
	 * cancel this task and stop attempting more actions
	 */
	public void cancelLoad(boolean mayInterruptIfRunning)
	{
		cancel(mayInterruptIfRunning);
		if (source != null) {

			source.onStart();
		}

	}



	@Override
	protected ArrayList<FileInfo> doInBackground(String... strings) {
		ArrayList<FileInfo> filteredList = new ArrayList<>();
		try {
			Thread.currentThread().setName("LIST_LOADER_THREAD");

			ArrayList<FileInfo> list;
			if (listState != null) {
				// The listState branch goes straight to the source and neither reads nor fills the
				// cache.
				list = source.listChildren(listState);
			} else {
				if(path==null){

                    Exception exception=new Exception("path found null in list loader do in background");
                    exception.setStackTrace(Thread.currentThread().getStackTrace());
					throw ESException.unknownError(exception);
				}
				list = source.getCachedList(path);
				// An empty cached list counts as a miss, so an empty directory is listed again on
				// every load.
				if (list == null || list.size() == 0) {
					list = source.listAndCache(path);
				}
			}

			sortItems(path, list);

			if (!FileListFragment.hiddenFilesShown) {
				filteredList = filterItems(list);
			} else {
				filteredList = countItems(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Returning null after cancel(true) makes AsyncTask call onCancelled instead of
			// onPostExecute, and onCancelled is where the stored exception is shown.
			this.exception = e;
			cancel(true);
            return null;
		}
		if (progressDialog.isShowing()) progressDialog.dismiss();
		return filteredList;
	}


	@Override
	public void onProgressUpdate(String... values) {
	}


	/**
	 * Called when loading is complete.
	 */
	@Override
	protected void onPostExecute(ArrayList<FileInfo> filteredList) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (this.isCancelled()) return;

		// Skips the update once the fragment is detached, being removed, or its activity is
		// finishing, so no views of a closed screen are touched.
		if (fragment == null || !fragment.isAdded() || fragment.isRemoving() ||
				fragment.getActivity().isFinishing()) {
			return;
		}
		fragment.viewMode = null;
		fragment.displayFiles(filteredList,path);
		handler.removeCallbacksAndMessages(null);
		fragment.swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Called if the listing was cancelled and {@link #doInBackground(String...)} didn't complete
	 * normally.  This can be because of some error that was raised or
	 * because the user cancelled the task.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (fragment == null || !fragment.isAdded() || fragment.isRemoving() ||
				fragment.getActivity().isFinishing()) {
			return;
		}

		if (fragment.swipeRefreshLayout != null) {
			fragment.swipeRefreshLayout.setRefreshing(false);
		}

		handler.removeCallbacksAndMessages(null);

		// A cancel through cancelLoad leaves exception null, so only failures from doInBackground
		// show a message.
		if (exception != null) {
			ErrorMessages.showError(fragment.getActivity(), exception, source);
		}
	}

	@Override
	protected void onPreExecute() {
		if (fragment != null) {
			if (fragment.swipeRefreshLayout != null) fragment.swipeRefreshLayout.setRefreshing(false);
		}
		handler.removeCallbacksAndMessages(null);
		progressDialog.setMessage("Please wait..");
	}
}
