/*
 * Lists media files from the Android MediaStore as virtual folders, grouping files by their
 * MediaStore bucket and building FileInfo entries from cursor rows. listBuckets turns a content
 * URI into one directory entry per bucket, and listFilesInBucket and listFilesByType query file
 * rows. readFiles turns those rows into file entries, dropping rows whose file is gone from disk.
 * When the parent's create calls fail, they fall back to the document-file resolver, and writes go
 * through only when the paste target is a photos or video source. The last folder given to
 * pushHistory is kept as the root that deleteContents refuses to delete.
 */
package app.browse.source;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.apps.ResourceUtils;
import app.saf.DocumentFileResolver;
import app.entry.FileInfo;
import app.entry.VirtualFileInfo;
import org.greenrobot.eventbus.EventBus;
import app.explorer.ui.MediaCategoryLoader;
import app.file.FileBrowserUtils;
import app.files.ProgressListener;
import app.core.StorageLocation;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.DeleteService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import media.scan.MediaScanner;

public class MediaFileSource extends FallbackFileSource
{
	/**
	 * Columns used by listFilesInBucket, listFilesByType and RecentFilesSource; readFiles looks
	 * each one up by name, so their order here does not matter.
	 */
	public String [] fileColumns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
	/**
	 * Supplies the content URI for an integer media type, plus the selection and sort order that
	 * RecentFilesSource uses.
	 */
	public MediaCategoryLoader queryHelper = new MediaCategoryLoader(AppConfig.getContext());
	/**
	 * Most recently pushed history folder; deleteContents refuses any entry equal to it.
	 */
	private FileInfo rootEntry;
	/**
	 * Locale-dependent formatter for the file count in formatFolderSummary.
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();
	
	public MediaFileSource(StorageLocation location)
	{
		super(location);
	}

	// Returns {file count, total size} of the given bucket
	private  static long [] bucketStats(Uri uri, String bucketId) {
		final String [] projection =  null;
		final String [] bucketSelectionArgs = {bucketId};
		final String selection = MediaStore.MediaColumns.BUCKET_ID + "=?";
		Cursor bucketCursor =  AppConfig.getContext().getContentResolver().query(uri, projection,  selection,
						bucketSelectionArgs, null);
		long [] results = {0,0};
		if(bucketCursor != null && bucketCursor.moveToFirst()) {
			do{
				results[1] += bucketCursor.getLong(bucketCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
			}while (bucketCursor.moveToNext());
		}

		// The count is read only after a second moveToFirst confirms there are rows.
		results[0] = bucketCursor !=null && bucketCursor.moveToFirst() ? bucketCursor.getCount() : 0;
		if(bucketCursor != null)
			bucketCursor.close();
		return results;
	}
	@Override
	public boolean mkdir(FileInfo entry) throws Exception
	{
		// Tries the parent first; any other failure falls through to creating the directory with
		// DocumentFileResolver, refreshing entry from disk and scheduling a media scan. An
		// exception from that fallback propagates; otherwise the result is true.
		try
		{
			return super.mkdir(entry);
		}
		catch (Exception exp)
		{
			// An existing target is reported as it is rather than retried through the resolver.
			if (exp instanceof ESException.FileAlreadyExist)
				throw exp;
			DocumentFileResolver.getInstance().createDirectory(entry);
			// Refills the caller's entry from the created directory so its attributes match disk.
			LocalFileSystem.fillFileInfo(new File(entry.getPath()), entry.getStorage(), entry);
			MediaScanner.getInstance().scheduleScan(entry);
		}
		return true;
	}

	@Override
	public boolean touch(FileInfo entry) throws Exception
	{
		// Same fallback as mkdir, but the resolver creates a regular file.
		try
		{
			return super.touch(entry);
		}
		catch (Exception exp)
		{
			if (exp instanceof ESException.FileAlreadyExist)
				throw exp;
			DocumentFileResolver.getInstance().createFile(entry);
			LocalFileSystem.fillFileInfo(new File(entry.getPath()), entry.getStorage(), entry);
			MediaScanner.getInstance().scheduleScan(entry);
		}
		return true;
	}

	@Override
	public void pushHistory(FileInfo path)
	{
		super.pushHistory(path);
		// Keeps the pushed folder so deleteContents can block it; subclass constructors push their
		// root here, and later pushes replace it.
		rootEntry = path;
	}

	@Override
	public FileInfo writeStream(PasteFileService.PasteSession paste, InputStream source, FileInfo sourcePath, FileInfo destination, ProgressListener listener) throws Exception
	{
		// Only a paste whose destination source is a PhotosSource or VideoStorage reaches the
		// parent write; every other destination is refused.
		if (paste.destSystem instanceof PhotosSource || paste.destSystem instanceof VideoStorage)
		return	super.writeStream(paste, source, sourcePath, destination,listener);
		throw  ESException.operationNotAllowed();
	}

	/**
	 * Walks the cursor from its first row, reading DATA, SIZE and DATE_MODIFIED by column name.
	 * Each kept row becomes a FILE entry that copies extension, parent directory and storage from
	 * currentFolder. The cursor is then passed to closeCursor.
	 */
	public ArrayList<FileInfo> readFiles(Cursor query, FileInfo currentFolder) throws Exception
	{
		ArrayList<FileInfo> resultFiles = new ArrayList<>();
		if(query != null&&query.getCount()>0&&query.moveToFirst()){
			do{
				int pathColIndex = query.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				String path = query.getString(pathColIndex);
				int subIndex = query.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
				// MediaStore keeps DATE_MODIFIED in seconds; multiplying by 1000 gives
				// milliseconds, so 1700000000 becomes 1700000000000.
				long lastModifiedDate = query.getLong(subIndex) * 1000;
				int sizIndex = query.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
				long size = query.getLong(sizIndex);
				File file = new File(path);
				// Skips rows whose path is missing or is not a regular file; continue inside
				// do-while still runs moveToNext, so the loop advances.
				if (!file.exists()||!file.isFile())
				{
					continue;
				}
				app.entry.FileInfo fileInfo = new VirtualFileInfo();
				// The file path serves as the entry key as well as its path.
				fileInfo.setKey(path)
						.setExtension(currentFolder.getExtension())
						.setParentDirectory(currentFolder.getParentDirectory())
						.setPath(path)
						.setFileName(FileBrowserUtils.getFileName(path))
						.setSize(size)
						.setModifiedTime(lastModifiedDate)
						.setStorage(currentFolder.getStorage())
						.setType(FileInfo.FileType.FILE)
						.setIncludeHidden(file.isHidden());
				resultFiles.add(fileInfo);

			}while (query.moveToNext());
		}
	closeCursor(query);
		return resultFiles;
	}

	public String formatFolderSummary(long size, long count) {
		try {
			// For a count of 1234 in an English locale this gives "1,234" followed by the
			// localized files label; the size text is joined after three spaces.
			String num = numberFormat.format(count) + " " + ResourceUtils.getStringRes(R.string.files);
			String sizeStr = android.text.format.Formatter.formatFileSize(AppConfig.getContext(), size);
			return String.format("%s   %s", num, sizeStr);
		} catch (Exception ignored) {
			return "";
		}
	}

	@Override
	public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception
	{
		// After this refusal only files are handled; a directory passed here is left alone without
		// error.
		if(file.equals(rootEntry))throw ESException.operationNotAllowed();
		if (file.isFile())
		{
			// A progress event with value 0 naming the file is posted before the delete is
			// delegated.
			EventBus.getDefault().post(new DeleteService.DeleteProgressEvent(0,file.getFileName(), rootEntry));
			super.deleteContents(file, updateMedia, allowDelete);
		}
	}

	/**
	 * Builds one DIRECTORY entry per MediaStore bucket of uri, optionally keeping only buckets
	 * whose display name contains filterString. Each entry's key is the bucket id and its path is
	 * the folder of a file in the bucket. Its size is the summed bytes and its total size the file
	 * count, and the FOLDER_SIZE extra carries formatFolderSummary's text.
	 */
	ArrayList<FileInfo> listBuckets(Uri uri, FileInfo folderInfo, String filterString) throws Exception {
		ArrayList<FileInfo> buckets = new ArrayList<>();
		String [] bucketProjection;
		// Before Android Q the GROUP BY in the selection lets a single aggregated query return
		// each bucket's count and total size.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
			// The filter is wrapped in % wildcards, so "cam" matches any bucket name containing
			// "cam".
			String filter = !TextUtils.isEmpty(filterString) ?
					" and bucket_display_name like ?" :
					"";
			String [] filterArgs = !TextUtils.isEmpty(filterString) ?
					new String[]{"%" + filterString + "%"} :
					null;
			bucketProjection = new String[]{
							MediaStore.MediaColumns.BUCKET_ID,
							MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
							MediaStore.MediaColumns.DATA,
							"datetaken",
							MediaStore.MediaColumns.DATE_MODIFIED,
							"MAX(" + MediaStore.MediaColumns.DATE_MODIFIED + ")",
							"COUNT(*) AS images_count",
							"SUM(_size) AS totalSize"
			};
			// The selection closes the WHERE clause early to append a GROUP BY
			Cursor query = AppConfig.getContext().getContentResolver().query(uri, bucketProjection, "0==0 " + filter + ") GROUP BY (" + MediaStore.MediaColumns.BUCKET_ID, filterArgs, null);
			if (query != null && query.getCount() > 0 && query.moveToFirst()) {
				do {
					String bucket_idCol = query.getString(query.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
					String pathCol = query.getString(query.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					String bucketNameCol = query.getString(query.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
					// A null display name becomes "" so setFileName never gets null.
					bucketNameCol = bucketNameCol != null ? bucketNameCol : "";
					int subIndex = query.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
					long lastModifiedDate = query.getLong(subIndex) * 1000;
					int sizIndex = query.getColumnIndexOrThrow("totalSize");
					int bucketCountIndex = query.getColumnIndexOrThrow("images_count");
					long size = query.getLong(sizIndex);
					long bucketCount = query.getLong(bucketCountIndex);
					// The folder is DATA cut at its last slash:
					// "/storage/emulated/0/DCIM/Camera/a.jpg" gives
					// "/storage/emulated/0/DCIM/Camera".
					String FolderName = pathCol.substring(0, pathCol.lastIndexOf("/"));
					File folder = new File(FolderName);
					// Buckets whose folder is no longer on disk are left out.
					if (!folder.exists())
					{
						continue;
					}
					VirtualFileInfo bucketFileInfo = new VirtualFileInfo();
					// TotalSize carries the file count, while setSize below holds the summed
					// bytes.
					bucketFileInfo.setTotalSize(bucketCount);
					// The alias keeps the full path of the file row the bucket was read from.
					bucketFileInfo.setKey(bucket_idCol)
									.setExtension(folderInfo.getExtension())
									.setParentDirectory(folderInfo.getParentDirectory())
									.setPath(FolderName)
									.setFileName(bucketNameCol)
									.setSize(size)
									.setModifiedTime(lastModifiedDate)
									.setStorage(folderInfo.getStorage())
									.setType(FileInfo.FileType.DIRECTORY)
									.setAlias(pathCol)
									.setIncludeHidden(folder.isHidden())
									.putExtra("FOLDER_SIZE", formatFolderSummary(size, bucketCount));
					buckets.add(bucketFileInfo);
				} while (query.moveToNext());
			}
			closeCursor(query);
			return buckets;
		}else{
			bucketProjection = new String[]{
					MediaStore.MediaColumns.BUCKET_ID,
					MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
					MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.DATE_MODIFIED
			};
			// From Android Q each cursor row is a single file, so a bucket appears once per file;
			// processedKeys records bucket ids already handled.
			List<String> processedKeys = new ArrayList<>();
			ArrayList<FileInfo> bucketList = new ArrayList<>();
			// The same name filter as before Android Q, without the GROUP BY.
			Cursor query = AppConfig.getContext().getContentResolver().query(uri, bucketProjection,
					!TextUtils.isEmpty(filterString) ? "bucket_display_name like ?" : null,
					!TextUtils.isEmpty(filterString) ? new String[]{"%" + filterString + "%"} : null, null);
			if (query != null && query.moveToFirst()) {
				do {
					String bucket_idCol = query.getString(query.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
					String pathCol = query.getString(query.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					String bucketNameCol = query.getString(query.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
					bucketNameCol = bucketNameCol != null ? bucketNameCol : "";
					int subIndex = query.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
					long lastModifiedDate = query.getLong(subIndex) * 1000;
					// Only a bucket's first row builds its entry, so its modified time and alias
					// come from that row; bucketStats then runs one more query for the bucket's
					// count and total size.
					if(!processedKeys.contains(bucket_idCol)){
						long[] stats = bucketStats(uri, bucket_idCol);
						long bucketCount = stats[0];
						long size = stats[1];
						// The id is recorded before the folder check, so a bucket whose folder is
						// missing is skipped for all of its later rows as well.
						processedKeys.add(bucket_idCol);
						String FolderName = pathCol.substring(0, pathCol.lastIndexOf("/"));
						File folder = new File(FolderName);
						if (!folder.exists())
						{
							continue;
						}
						VirtualFileInfo bucketFileInfo = new VirtualFileInfo();
						bucketFileInfo.setTotalSize(bucketCount);
						bucketFileInfo.setKey(bucket_idCol)
										.setExtension(folderInfo.getExtension())
										.setParentDirectory(folderInfo.getParentDirectory())
										.setPath(FolderName)
										.setFileName(bucketNameCol)
										.setSize(size)
										.setModifiedTime(lastModifiedDate)
										.setStorage(folderInfo.getStorage())
										.setType(FileInfo.FileType.DIRECTORY)
										.setAlias(pathCol)
										.setIncludeHidden(folder.isHidden())
										.putExtra("FOLDER_SIZE",formatFolderSummary(size, bucketCount));
						bucketList.add(bucketFileInfo);
					}
				}while(query.moveToNext());
			}
			if(query!=null)
			query.close();
			// Sorts ascending by modified time, so the bucket whose first-seen file is oldest
			// comes first.
			Collections.sort(bucketList, new Comparator<FileInfo>() {
				@Override
				public int compare(FileInfo a, FileInfo b) {
					return new Date(a.getModifiedTime()).compareTo(new Date(b.getModifiedTime()));
				}
			});
			return bucketList;
		}
	}

	ArrayList<FileInfo> listFilesInBucket(Uri uri, FileInfo directoryInfo) throws Exception
	{
		// Matches rows whose BUCKET_ID equals the entry's key, which listBuckets set to the bucket
		// id.
		String selection = MediaStore.MediaColumns.BUCKET_ID + "=='" + directoryInfo.getKey()+'\'';
		Cursor listQuery = AppConfig.getContext().getContentResolver().query(uri, fileColumns,  selection, null, null);
		return readFiles(listQuery, directoryInfo);
	}

	/**
	 * Queries every row of the content URI for type, with no selection or sort order, and converts
	 * them through readFiles against currentFolder.
	 */
	public ArrayList<FileInfo> listFilesByType(int type, FileInfo currentFolder)
					throws Exception
	{
		ContentResolver resolver = AppConfig.getContext().getContentResolver();
		Cursor query = resolver.query(queryHelper.getContentUri(type),
						fileColumns,
						null,
						null,
						null);
		return readFiles(query, currentFolder);
	}

	@Override
	public FileInfo getRootFile()
	{
		// Returns a new, empty VirtualFileInfo on each call.
		return new VirtualFileInfo();
	}
}
