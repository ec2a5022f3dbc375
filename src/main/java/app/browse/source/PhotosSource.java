/*
 * Presents images from the external MediaStore as a virtual root folder whose children are image
 * buckets, each holding its image files. listRaw chooses between listing buckets and listing a
 * bucket's files by comparing the folder with the root built in the constructor. deleteContents
 * and writeStream use that same root to refuse changes to it.
 */
package app.browse.source;

import android.net.Uri;
import android.provider.MediaStore;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;
import app.files.FileSearcher;
import app.files.ProgressListener;
import app.core.StorageLocation;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;

public class PhotosSource extends MediaFileSource
{
	FileInfo photosRoot;
	Uri contentUri;
	public PhotosSource(StorageLocation location)
	{
		super(location);
		photosRoot = new VirtualFileInfo()
										.setPath(location.getPath())
										.setKey(location.getPath())
										.setFileName(AppConfig.getContext().getString(R.string.images))
										.setType(FileInfo.FileType.DIRECTORY)
										.setStorage(location.getType());
		// Pushing the root through the parent makes it the folder MediaFileSource.deleteContents
		// refuses to delete.
		super.pushHistory(photosRoot);
		contentUri = MediaStore.Images.Media.getContentUri("external");
	}

	@Override
	public ArrayList<FileInfo> listChildren(FileListState state)throws Exception
	{
		ArrayList<FileInfo> files;
		FileInfo root = state.getCurrentFolder();
		// With isShowHidden set, the search query is cleared only at the root, and listing goes
		// through the parent with filter 5. Otherwise the root shows buckets, name-filtered by
		// state.getRootPath(), followed by the parent's own listing.
		if(state.isShowHidden()){
			if(root.equals(photosRoot)) {
				state.setSearchQuery(null);
			}
			state.setViewOptions(FileSearcher.createFilter(5));
			files = super.listChildren(state);
		}
		else{
			if(root.equals(photosRoot)){
				files = super.listBuckets(contentUri, state.getCurrentFolder(), state.getRootPath());
			state.setColumns(5);
			state.setSearchQuery(null);
			files.addAll(super.listChildren(state));
				return files;
			}else{
			state.setColumns(5);
			files = super.listChildren(state);
			}
		}
		 return files;
	}

	@Override
	public FileInfo writeStream(PasteFileService.PasteSession paste, InputStream source, FileInfo sourcePath, FileInfo destination, ProgressListener listener) throws Exception
	{
		// Writing directly into the virtual root is refused; other destinations still go through
		// the MediaFileSource check.
		if(android.text.TextUtils.equals(destination.getParentDirectory(), photosRoot.getPath())){
			throw ESException.operationNotAllowed();
		}
		return super.writeStream(paste, source, sourcePath, destination,listener);
	}

	@Override
	public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception
	{
		if(file.equals(photosRoot))throw ESException.operationNotAllowed();
		// A bucket is emptied file by file through listRaw, always with updateMedia true; the
		// bucket entry itself is never passed on.
		if(file.isDirectory()){
			ArrayList<FileInfo> files = listRaw(file);
			for (FileInfo folderContent : files)
			{
				if(!folderContent.isFile())continue;
				super.deleteContents(folderContent,true, allowDelete);
			}
		}else{
			super.deleteContents(file,true, allowDelete);
		}

	}

	@Override
	public String getSourceName()
	{
		return AppConfig.getContext().getString(R.string.photos);
	}

	@Override
	public ArrayList<FileInfo> listRaw(FileInfo folderInfo) throws Exception
	{
		// The root lists all buckets with no name filter; any other folder is treated as a bucket
		// and looked up by its key.
		if(folderInfo.equals(photosRoot)) {
			return super.listBuckets(contentUri, folderInfo, null);
		}else {
			return super.listFilesInBucket(contentUri, folderInfo);
		}
	}
}
