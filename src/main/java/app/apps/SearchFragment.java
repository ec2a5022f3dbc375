/*
 * Runs a file search inside a retained fragment and streams the results to a host that must
 * implement SearchListener. onCreate reads the path, the search entry, the open mode and the flags
 * from the arguments, then starts a SearchTask at once. In the background the task takes one of
 * two routes. It can walk directories recursively through DirectoryReader and publish each
 * matching entry as it is found. Or it can query MediaStore once and publish the whole result list
 * as a single progress item. The activity and listener fields are set in onAttach and cleared in
 * onDetach, so the helpers and task callbacks check them for null first.
 */
package app.apps;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.core.DirectoryReader;
import app.core.RootFileEntry;
import app.explorer.ui.HistoryEntry;
import app.explorer.ui.MediaCategoryLoader;
import app.explorer.ui.SqlEscaper;
import app.file.FileKind;
import model.FileGroup;

import cv.x.file.manager.fileexplorer.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class SearchFragment extends Fragment {
    /**
     * Supplies the search name, the target type and the deepSearch flag that choose the route
     * taken in doInBackground.
     */
    private HistoryEntry searchBean;
	private String path;
	private FileKind openMode;
	private SearchListener listener;
	/**
	 * Replaced by a new task on each startSearch call.
	 */
	public SearchTask currentTask;
	private boolean rootMode;
    private boolean regex;
    private boolean matches;
    MainActivity activity;

	//Search Helpers
	private ArrayList<RootFileEntry> queryBucket(int category, String where) {
		ArrayList<RootFileEntry> buckets = new ArrayList<>();
		if (activity == null) {
			return buckets;
		}
        MediaCategoryLoader helper = activity.getMediaCategoryLoader();
		// SQL expression that extracts the file name from the full path
		String filenameExpression = "replace("+ MediaStore.MediaColumns.DATA+", rtrim("+ MediaStore.Files.FileColumns.DATA+", replace("+ MediaStore.Files.FileColumns.DATA+", '" + File.separator + "', '' ) ), '')";
		Uri contentUri = helper.getContentUri(category);
		String[] columns = {filenameExpression + " AS NAME", MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
		Cursor cursor = activity.getContentResolver().query(contentUri, columns,
				helper.buildLikeClause(category, where), null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
		if (cursor != null) {
			buckets.addAll(readCursor(cursor, category, true));
		}
		return buckets;
	}

	/**
	 * Searches the whole external Files table rather than one media category. It returns an empty
	 * list when the fragment is detached or no cursor comes back.
	 */
	private ArrayList<RootFileEntry> searchMediaStore(String firstpart, String searchName) {
		// SQL expression that extracts the file name from the full path
		String filenameExpression = "replace("+ MediaStore.MediaColumns.DATA+", rtrim("+ MediaStore.Files.FileColumns.DATA+", replace("+ MediaStore.Files.FileColumns.DATA+", '" + File.separator + "', '' ) ), '')";
		if (activity == null) {
			return new ArrayList<>();
		}
		Uri uri = MediaStore.Files.getContentUri("external");
		String selection;
		String[] selectionArgs = null;
		// With no path, only the title is matched. With no name, any path containing firstpart
		// matches. With both, the path must start with firstpart and the file name must match.
		// firstpart goes in as a parameter, its LIKE wildcards escaped.
		if (TextUtils.isEmpty(firstpart)) {
			selection = MediaStore.MediaColumns.TITLE + " LIKE  '" + MediaCategoryLoader.toLikePattern(searchName);
		} else if (TextUtils.isEmpty(searchName)) {
			selection = MediaStore.Files.FileColumns.DATA + " LIKE ? escape '/'";
			// For firstpart "/sdcard" the pattern is "%/sdcard_%". It matches any path containing
			// "/sdcard" followed by at least one more character.
			selectionArgs = new String[]{"%" + SqlEscaper.escapeLike(firstpart) + "_%"};
		} else {
			selection = MediaStore.Files.FileColumns.DATA + " LIKE ? escape '/'" + " AND " + filenameExpression + " LIKE   '" + MediaCategoryLoader.toLikePattern(searchName);
			// With no leading %, the path must begin with firstpart and carry at least one more
			// character.
			selectionArgs = new String[]{SqlEscaper.escapeLike(firstpart) + "_%"};
		}
		String[] columns = {filenameExpression + " AS NAME",
				MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};

		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(uri, columns, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
		// Category -1 is passed because these rows span every media type.
		return cursor != null ? readCursor(cursor, -1, true) : new ArrayList<>();
	}

	/**
	 * "/sdcard/x.mp3" gives "x.mp3". A string with no slash gives "".
	 */
	public static String getFileName(String s) {
		if (s == null) return "";
		int ls = s.lastIndexOf("/");
		if (ls != -1) return s.substring(ls + 1, s.length());
		else return "";
	}

	/**
	 * Parses firstpart as an integer and remaps it to the loader's category numbers. For example,
	 * "2" gives 0, "4" gives 2, "10" stays 10, and an unlisted value such as "7" falls to 3. A
	 * non-numeric string throws NumberFormatException.
	 */
	public int mapCategory(String firstpart) {
		int category = Integer.parseInt(firstpart);
		switch (category) {
			case 0:
				//IMAGES
				category = 5;
				break;
			case 1:
				category = 1;
				break;
			case 2:
				//AUDIO
				category = 0;
				break;
			case 3:
				category = 4;
				break;
			case 4:
				//APK
				category = 2;
				break;
			case 5:
				category = 8;
				break;
			case 6:
				category = 9;
				break;
			case 10:
				//DOCUMENT
				category = 10;
				break;
			default:
				category = 3;
		}
		return category;
	}

	/**
	 * Reads DATA, size, date and the column aliased NAME by name, so the cursor must carry that
	 * alias as both queries here build it. getColumnIndexOrThrow fails otherwise. Each entry gets
	 * the NAME value as its custom name and is marked FILE mode. Whether it is a directory is
	 * checked on disk.
	 */
	public ArrayList<RootFileEntry> readCursor(Cursor cursor, int category, boolean simple) {
		ArrayList<RootFileEntry> entries = new ArrayList<>();

		// The count check returns an empty list for a cursor with no rows.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				String file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
				boolean isDirectory = new File(file).isDirectory();
				RootFileEntry entry = new RootFileEntry(file, "", date, size, isDirectory);
				entry.setCustomName(name);
				entry.setMode(FileKind.FILE);
				entries.add(entry);
			} while (cursor.moveToNext());
		}
		// The cursor is closed here, so callers must not use it afterwards.
		cursor.close();
		return entries;
	}

	//file filters
	public interface FileFilter {
		public boolean accept(String name);
	}

	/**
	 * Uses the same numeric keys as mapCategory. Keys 5, 6 and any unlisted number accept every
	 * name, and a non-numeric string throws NumberFormatException.
	 */
	public FileFilter getFilter(String firstpart) {
		int category = Integer.parseInt(firstpart);
		switch (category) {
			case 0:
				//IMAGES
				return new ImageFilter();
			case 1:
				//VIDEO
				return new VideoFilter();
			case 2:
				//AUDIO
				return new AudioFilter();
			case 3:
				return new ArchiveFilter();
			case 4:
				//APK
				return new ApkFilter();
			case 5:
				return new AcceptAllFilter();
			case 6:
				return new AcceptAllFilter();
			case 10:
				//DOCUMENT
				return new DocumentFilter();
			default:
				return new AcceptAllFilter();
		}
	}

	public class AcceptAllFilter implements FileFilter {
		//default filter implementation allowing all files
		@Override
		public boolean accept(String name) {
			return true;
		}
	}

	public void startSearch() {
		// A fresh task is built each time because an AsyncTask can be executed only once. path is
		// its single parameter.
		currentTask = new SearchTask();
		currentTask.execute(path);
	}

	/**
	 * onSearchProgress receives either one RootFileEntry from a directory walk or an ArrayList of
	 * entries from a MediaStore query.
	 */
	public interface SearchListener {
		void onSearchStart();

		void onSearchCancel();

		void onSearchProgress(Object file);

		void onSearchFinish();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (MainActivity) getActivity();
		// The host context must implement SearchListener, or this cast throws ClassCastException.
		listener = (SearchListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the fragment, and so its running task, across activity re-creation. onAttach then
		// points activity and listener at the new host.
		setRetainInstance(true);
		if (getArguments() != null) {
			path = getArguments().getString("path");
			searchBean = (HistoryEntry) getArguments().getSerializable("search_bean");
			openMode = FileKind.fromOrdinal(getArguments().getInt("open_mode"));
			rootMode = getArguments().getBoolean("root_mode");
			regex = getArguments().getBoolean("regex");
			matches = getArguments().getBoolean("matches");
		}
		// The search starts as soon as the fragment is created, so the arguments, including
		// search_bean, must be set before it is added.
		startSearch();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that task callbacks arriving after detach reach no listener.
		listener = null;
		activity = null;
	}

	public class ImageFilter implements FileFilter {

		/**
		 * A name matches when its upper-cased form ends with any entry. The suffix is compared
		 * without a leading dot.
		 */
		private final String[] extensions = {"ANI", "BMP", "CAL", "FAX", "GIF", "IMG", "JBG", "JPE", "JPEG",
				"JPG", "MAC", "PBM", "PCD", "PCX", "PCT", "PGM", "PNG", "PPM", "PSD", "RAS", "TGA", "TIFF", "WMF"};

		@Override
		public boolean accept(String name) {
			if (TextUtils.isEmpty(name)) return false;
			for(String regex: extensions) {
				if (name.toUpperCase().endsWith(regex.toUpperCase())) return true;
			}
			return false;
		}
	}
	
	public class VideoFilter implements FileFilter {
		
		private final String[] extensions = {"3g2", "3gp", "asf", "asx", "avi", "flv", "mov", "mp4", "mpg", "rm", "swf", "vob", "wmv"};

		@Override
		public boolean accept(String name) {
			if (TextUtils.isEmpty(name)) return false;
			for(String regex: extensions) {
				if (name.toUpperCase().endsWith(regex.toUpperCase())) return true;
			}
			return false;
		}
	}
	
	public class AudioFilter implements FileFilter {

		String[] extensions = {"AIF", "IFF", "M3U", "M4A", "MID", "MP3", "MPA",
				"WAV", "WMA", "OGG", "gsm", "dct", "vox", "raw", "aac", "ra", "ram", "MIDI", "PCM", "AIFF", "FLAC", "ALAC"};

		@Override
		public boolean accept(String name) {
			if (TextUtils.isEmpty(name)) return false;
			for(String regex: extensions) {
				if (name.toUpperCase().endsWith(regex.toUpperCase())) return true;
			}
			return false;
		}
	}
	
	public class ArchiveFilter implements  FileFilter {
        /**
         * The extension list is taken from the loader when each filter is created.
         */
        String[] extensions = MediaCategoryLoader.getArchiveExtensions();
		@Override
		public boolean accept(String name) {
			if (TextUtils.isEmpty(name)) return false;
			for(String type:extensions){
				if (name.toUpperCase().endsWith(type.toUpperCase())) return true;
			}
			return false;
		}
	}
	
	public class DocumentFilter implements FileFilter {

		String[] extensions = MediaCategoryLoader.getDocumentExtensions();

		@Override
		public boolean accept(String name) {
			if (TextUtils.isEmpty(name)) return false;
			for (String type : extensions) {
				if (name.toUpperCase().endsWith(type.toUpperCase())) return true;
			}
			return false;
		}

	}
	
	public class ApkFilter implements FileFilter {

		String [] extensions = {".apk"};
		
		@Override
		public boolean accept(String name) {
			if (TextUtils.isEmpty(name)) return false;
			for(String regex: extensions){
				if (name.toUpperCase().endsWith(regex.toUpperCase())) return true;
			}
			return false;
		}
		
	}
	
	/**
	 * onPreExecute, onProgressUpdate, onPostExecute and onCancelled report to the listener on the
	 * main thread, while doInBackground performs the search off it.
	 */
	public class SearchTask extends AsyncTask<String, Object, Void> {

		@Override
		protected void onCancelled() {
			if (listener != null) {
				listener.onSearchCancel();
			}
		}

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onSearchStart();
			}
		}

		/**
		 * Publishes every file and every directory whose name contains name, ignoring case, and
		 * recurses into every subdirectory, matching or not. A reader that is not a directory is
		 * only logged.
		 */
		private void searchDirectory(DirectoryReader reader, String name) {
			if (reader.isDirectory()) {
				ArrayList<RootFileEntry> files = reader
						.listFiles(rootMode);

				//call when user has stopped task or canceled
				if (isCancelled()) return;
				for (RootFileEntry file : files) {
					//call when user has stopped task or canceled
					if (isCancelled()) return;
					if (file.isDirectory()) {
						if (file.getName().toLowerCase()
								.contains(name.toLowerCase())) {
							publishProgress(file);
						}
						//call when user has stopped task or canceled
						if (isCancelled()) return;
						searchDirectory(file, name);
					} else {
						if (file.getName().toLowerCase()
								.contains(name.toLowerCase())) {
							publishProgress(file);

						}
					}
				}
			} else {
				System.out.println(reader.getPath()
						+ "Permission Denied");
			}
		}

		/**
		 * Recurses into every directory but never publishes one. A file is published only when its
		 * name contains name, ignoring case, and the filter accepts it.
		 */
		private void searchDirectoryWithFilter(DirectoryReader reader, String name, FileFilter filter) {
			if (reader.isDirectory()) {
				ArrayList<RootFileEntry> files = reader
						.listFiles(rootMode);

				//call when user has stopped task or canceled
				if (isCancelled()) return;
				for (RootFileEntry file : files) {
					//call when user has stopped task or canceled
					if (isCancelled()) return;
					if (file.isDirectory()) {
						//call when user has stopped task or canceled
						if (isCancelled()) return;
						searchDirectoryWithFilter(file, name, filter);
					} else {
						if (file.getName().toLowerCase()
								.contains(name.toLowerCase()) && filter.accept(file.getName())) {
							publishProgress(file);
						}
					}
				}
			} else {
				System.out.println(reader.getPath()
						+ "Permission Denied");
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			final String dir = params[0];
			DirectoryReader reader = new DirectoryReader(openMode, dir);
			reader.setContext(getActivity());
			// A deep search walks the file system. Otherwise a single MediaStore query is made
			// through queryByType.
			if (searchBean.deepSearch) {
				final FileKind type = searchBean.type;
				if (type == FileKind.FILE || type == FileKind.UNKNOWN || type == FileKind.SMB) {
					searchDirectory(reader, searchBean.name);
				} else {
					FileFilter filter;
					if (type == FileKind.BUCKET_IMAGE) {
						filter = new ImageFilter();
					} else if (type == FileKind.BUCKET_VIDEO) {
						filter = new VideoFilter();
					} else {
						// Here dir is parsed as an integer, so the path must hold a numeric
						// category key for these types.
						filter = getFilter(dir);
					}
					if (activity == null) {
						// Cancelling makes AsyncTask call onCancelled instead of onPostExecute.
						cancel(true);
						return null;
					}
					// Each storage root is walked in turn, and the reader built from the given
					// path is not used on this route.
					for (FileGroup storage : activity.storageList) {
						searchDirectoryWithFilter(new DirectoryReader(openMode, storage.getPath()), searchBean.name, filter);
					}
					//let us search for file in all storages since we have no where
				}
			} else {
				queryByType(reader, searchBean);

			}
			return null;
		}

		/**
		 * Publishes the whole result list as one progress item. FILE and UNKNOWN search by path
		 * prefix, and the image and video buckets use fixed categories. Any other type parses the
		 * reader's path as a category key through mapCategory.
		 */
		public void queryByType(DirectoryReader reader, HistoryEntry bean) {
			String searchName = bean.name;
			final String first = reader.getPath();
			final FileKind type = bean.type;
			if (type == FileKind.FILE || type == FileKind.UNKNOWN) {
				ArrayList<RootFileEntry> apks = searchMediaStore(first, searchName);
				publishProgress(apks);
			} else if (type == FileKind.BUCKET_IMAGE) {
				ArrayList<RootFileEntry> apks = queryBucket(5, searchName);
				publishProgress(apks);
			} else if (type == FileKind.BUCKET_VIDEO) {
				ArrayList<RootFileEntry> apks = queryBucket(1, searchName);
				publishProgress(apks);
			} else {
				int category =mapCategory(first);
				ArrayList<RootFileEntry> apks = queryBucket(category, searchName);
				publishProgress(apks);
			}

		}

		@Override
		public void onPostExecute(Void param) {
			if (listener != null) {
				listener.onSearchFinish();
			}
			//we have finished the search
		}

		@Override
		public void onProgressUpdate(Object... progress) {
			// Progress items still queued after a cancel are dropped.
			if (isCancelled()) return;
			if (listener != null) {
					listener.onSearchProgress(progress[0]);
			}
		}
	}
	
	
}
