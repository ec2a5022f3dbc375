/*
 * Presents device videos from the media store under a virtual "Videos" root. At the root it lists
 * the external video buckets from MediaFileSource; inside a bucket it delegates to the parent
 * class. It refuses to delete the root and to write straight into the root's children. Deletes
 * inside a bucket always update the media store.
 */
package app.browse.source;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;

import app.files.FileSearcher;
import app.files.ProgressListener;
import app.core.StorageLocation;
import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;

public class VideoStorage extends MediaFileSource {

    /**
     * The external video content URI; every bucket query is made against it.
     */
    Uri mediaUri;
    /**
     * The virtual root. Comparisons with equals decide whether a call targets the root or a
     * bucket.
     */
    FileInfo videosNode;


    public VideoStorage(StorageLocation location) {
        super(location);
        videosNode = new VirtualFileInfo().setPath(location.getPath()).setKey(location.getPath())
                .setFileName(AppConfig.getInstance().getString(R.string.videos))
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType());

        pushHistory(videosNode);
        mediaUri = MediaStore.Video.Media.getContentUri("external");
    }

    /**
     * With hidden entries shown, it lists through the parent with filter 1, clearing the search
     * query first when at the root. At the root otherwise, it lists buckets first and appends the
     * parent's listing with the query cleared. Every non-hidden listing uses one column.
     */
    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileState) throws Exception {

        ArrayList<FileInfo> videoNodes;
        FileInfo currentDir = fileState.getCurrentFolder();
        if (fileState.isShowHidden()) {
            if (currentDir.equals(videosNode))
                fileState.setSearchQuery(null);
            fileState.setViewOptions(FileSearcher.createFilter(1));
            videoNodes = super.listChildren(fileState);
        } else if (currentDir.equals(videosNode)) {
            videoNodes = super.listBuckets(mediaUri, fileState.getCurrentFolder(), fileState.getRootPath());
            fileState.setColumns(1);
            fileState.setSearchQuery(null);
            videoNodes.addAll(super.listChildren(fileState));
        } else {
            fileState.setColumns(1);
            videoNodes = super.listChildren(fileState);
        }

        return videoNodes;
    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession session, InputStream in, FileInfo fileNode, FileInfo targetDir, ProgressListener listener) throws Exception {
        // A target whose parent is the root path would land directly in the virtual root, so the
        // write is refused.
        if (TextUtils.equals(targetDir.getParentDirectory(), videosNode.getPath())) {
            throw ESException.operationNotAllowed();
        }
        return super.writeStream(session, in, fileNode, targetDir, listener);
    }

    @Override
    public void deleteContents(FileInfo fileNode, boolean updateMedia, boolean allowDelete) throws Exception {
        // A bucket is deleted by deleting each file child that listRaw returns. Each delete forces
        // updateMedia to true so the media store stays in step.
        if (fileNode.equals(videosNode)) {
            throw ESException.operationNotAllowed();
        } else if (fileNode.isDirectory()) {
            for (FileInfo childNode : listRaw(fileNode)) {
                if (childNode.isFile()) {
                    super.deleteContents(childNode, true, allowDelete);
                }
            }
        } else {
            super.deleteContents(fileNode, true, allowDelete);
        }
    }

    @Override
    public String getSourceName() {
        return AppConfig.getInstance().getString(R.string.videos);
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo node) throws Exception {
        // The root returns all video buckets; any other node returns the files in its bucket.
        if (node.equals(videosNode)) {
            return super.listBuckets(mediaUri, node, null);
        } else return super.listFilesInBucket(mediaUri, node);
    }
}
