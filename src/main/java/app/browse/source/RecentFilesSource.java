/*
 * Lists recently modified media files as a virtual recent-files folder, querying the MediaStore
 * for category 9 and converting rows through readFiles. From Android Q the limit, offset and sort
 * go in a Bundle of query arguments; older versions use MediaCategoryLoader's selection and sort
 * order.
 */
package app.browse.source;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;
import app.explorer.ui.MediaCategoryLoader;
import app.files.FileSearcher;
import app.core.StorageLocation;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.util.ArrayList;

public class RecentFilesSource extends MediaFileSource
{

	public RecentFilesSource(StorageLocation storage)
	{
		super(storage);
		// Pushing the root through the parent makes it the folder MediaFileSource.deleteContents
		// refuses to delete.
		super.pushHistory(new VirtualFileInfo().setPath(storage.getPath()).setKey(storage.getPath()).setFileName(AppConfig.getContext().getString(R.string.recent_files)).setType(FileInfo.FileType.DIRECTORY).setStorage(storage.getType()));

	}

	@Override
	public ArrayList<FileInfo> listChildren(FileListState state) throws Exception
	{
		// Each listing resets the search query and applies filter and column setting 9 before the
		// parent lists.
		state.setViewOptions(FileSearcher.createFilter(9));
		state.setColumns(9);
		state.setSearchQuery(null);
		return super.listChildren(state);
	}

	@Override
	public String getSourceName()
	{
		return AppConfig.getContext().getString(R.string.recent_files);
	}

	@Override
	public ArrayList<FileInfo> listRaw(FileInfo folder) throws Exception
	{
		Cursor cloud;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
			Bundle queryArgs = new Bundle();

			// From Android Q the query uses a limit of 100 rows from the first row.
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 100);

			queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);

			String[] projection = fileColumns;

			// Newest files first
			String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED;
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{sortOrder});
			queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

			cloud = AppConfig.getContext().getContentResolver().query(
											queryHelper.getContentUri(9),
											projection,
											queryArgs,
											null);
		}else{
		   cloud = AppConfig.getContext().getContentResolver().query(
											queryHelper.getContentUri(9),
										fileColumns,
							MediaCategoryLoader.buildSelection(9,null),
							null,
							queryHelper.getLargeSortOrder()
			);
		}
		// readFiles drops rows whose file no longer exists, so fewer than 100 entries can come
		// back even when the cursor is full.
		return super.readFiles(cloud,folder);
	}




}
