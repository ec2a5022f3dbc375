/*
 * Holds the view state of one file list: its root path, the folder on screen, the active filter,
 * whether hidden entries show, the grid column count and the search query. It only stores values;
 * none of its setters check them or react to them.
 */
package app.entry;

import app.files.FileSearcher;

public class FileListState {
    boolean showHidden = false;
    /**
     * Starts with the filter that accepts every file.
     */
    FileSearcher.FileFilter viewOptions = new FileSearcher.AllFileFilter();
    private FileInfo currentFolder;
    private String rootPath;
    /**
     * Three columns until setColumns changes it.
     */
    private int columns = 3;
    private String searchQuery;

    public FileListState(String rootPath) {
        this.rootPath = rootPath;
    }

    public int getColumns() {
        return columns;
    }

    public FileInfo getCurrentFolder() {
        return currentFolder;
    }

    public FileSearcher.FileFilter getViewOptions() {
        return viewOptions;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setCurrentFolder(FileInfo currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setViewOptions(FileSearcher.FileFilter viewOptions) {
        this.viewOptions = viewOptions;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
