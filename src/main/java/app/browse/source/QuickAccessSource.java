/*
 * Shows paths saved in the HISTORY_TABLE of a key-value store as a virtual quick-access folder.
 * listRaw reads the stored paths and builds entries for those still on disk. deleteContents
 * removes history entries and deletes the file itself only when the entry carries a DELETE_FILE
 * extra, and moving is refused. The store opened in the constructor is closed in onStop.
 */
package app.browse.source;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;
import app.file.KeyValueStore;
import app.files.FileSearcher;
import app.core.StorageLocation;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class QuickAccessSource extends MediaFileSource
{

	KeyValueStore historyDb;
	public QuickAccessSource(StorageLocation location)
	{
		super(location);
		super.pushHistory(new VirtualFileInfo().setPath(location.getPath()).setKey(location.getPath()).setFileName(AppConfig.getContext().getString(R.string.quick_access)).setType(FileInfo.FileType.DIRECTORY).setStorage(location.getType()));
		historyDb = new KeyValueStore(AppConfig.getContext(),"KEY_VALUE_PAIR_DB");

	}



	@Override
	public boolean moveFile(FileInfo entry, FileInfo destParent, boolean cutOrigin) throws Exception
	{
		// Every move or cut out of this view is refused.
		throw  ESException.operationNotAllowed();
	}


	@Override
	public ArrayList<FileInfo> listChildren(FileListState state) throws Exception
	{
		state.setViewOptions(FileSearcher.createFilter(8));
		state.setColumns(8);
		state.setSearchQuery(null);
		return super.listChildren(state);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(historyDb!=null)
			historyDb.close();
	}


	@Override
	public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception
	{
		// Without the DELETE_FILE extra only the history entry is removed; if the file delete
		// throws, the exception ends the method first and the history entry stays.
		if(file.getExtra("DELETE_FILE",null)!=null)
		super.deleteContents(file ,updateMedia,allowDelete);
		historyDb.deletePath(file.getPath(),"HISTORY_TABLE");
	}

	@Override
	public String getSourceName()
	{
		return AppConfig.getContext().getString(R.string.quick_access);
	}

	@Override
	public ArrayList<FileInfo> listRaw(FileInfo file) throws Exception
	{
		ArrayList<String> result = historyDb.getPaths("HISTORY_TABLE");
		ArrayList<FileInfo> fileItems = new ArrayList<>();
		for (String s : result)
		{
			File fp = new File(s);
			// Skips the root path "/" and paths no longer on disk; entries take their storage from
			// the requested folder.
			if(s.equals("/")||!fp.exists())continue;
			FileInfo entry = new FileInfo();
			LocalFileSystem.fillFileInfo(fp,file.getStorage(),entry);
			fileItems.add(entry);
		}
		return fileItems;
	}
}
