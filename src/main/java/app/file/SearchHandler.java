/*
 * Feeds typed text into the file list fragment's listing state and starts a load for the folder at
 * the top of its history. Any exception is turned into a generic on-screen message.
 */
package app.file;

import android.text.TextUtils;

import app.apps.FileListFragment;
import app.core.DirectoryReader;
import app.entry.FileInfo;
import app.entry.FileListState;
import app.files.FileHelper;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.cloud.CloudEvents;

public class SearchHandler {

    private FileHelper config;
    private MainActivity activity;

    public SearchHandler(MainActivity activity){
        this.activity = activity;
        this.config = AppConfig.getInstance().getFileRepository();
    }


    /**
     * True only when the reader's current path equals its root path as strings.
     */
    public static boolean isSamePath(DirectoryReader reader){
        if(reader.getCurrentPath().equals(reader.getRootPath())) return true;

        return false;

    }

    public void performSearch(String newText) {

        try {
            FileListFragment fileListFragment = activity.getFileListFragment();
            if(fileListFragment == null) return;

            FileListState mState;

            // The source's listing state is reused, or created on the first search and stored back
            // so that later calls update the same object.
            mState = fileListFragment.getCurrentFileSource().listing;
            if (mState == null) {
                mState = new FileListState(newText);
                fileListFragment.getCurrentFileSource().listing=mState;
            } else {
                mState.setRootPath(newText);
            }

            FileInfo currentFolder = fileListFragment.getHistory().top();

            fileListFragment.searchResults=false;
            mState.setCurrentFolder(currentFolder);
            // The typed text is stored as the root path and the current folder's path as the
            // search query.
            mState.setSearchQuery(currentFolder.getPath());
            mState.setColumns(mState.getColumns());

            // State and folder are updated even for empty text, but loading only starts when the
            // text is not empty.
            if(TextUtils.isEmpty(newText))
                return;

            fileListFragment.startFileLoad(mState, currentFolder);

        }
        catch (Exception e)
        {
            CloudEvents.showMessage(R.string.unable_to_process_request);
        }
    }


}
