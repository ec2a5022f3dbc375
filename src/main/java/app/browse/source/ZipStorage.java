/*
 * Presents a zip archive as a read-only file source. The constructor opens the archive whose path
 * is the location's name and stores each entry as a ZipEntryNode in entries. listRaw builds a
 * folder view over that flat list in listEntries, matching path prefixes and adding folder rows
 * for deeper entries. Entry data is read through the retained ZipFile in openStreamAt. Every write
 * operation reports false or null and does nothing. A failure while opening prints the stack trace
 * and leaves entries empty and zipFile null.
 */
package app.browse.source;

import android.net.Uri;

import androidx.core.content.ContextCompat;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.files.ProgressListener;
import app.file.FileBrowserUtils;
import app.core.StorageLocation;
import app.entry.FileInfo;
import app.entry.FileListState;

public class ZipStorage extends FileSource {

    /**
     * Opened once in the constructor and kept for openStreamAt.
     */
    ZipFile zipFile;
    /**
     * One node per archive entry, in the archive's order; listEntries walks this list on every
     * listing.
     */
    public ArrayList<ZipEntryNode> entries = new ArrayList<>();
    StorageLocation config;

    public ZipStorage(StorageLocation zipLocation) {
        super(zipLocation);
        config = zipLocation;
        // The location's name is the archive's path; its entries are read once here.
        try {
            zipFile = new ZipFile(config.getName());
            for (ZipEntry zipEntry : Collections.list(zipFile.entries())) {
                ZipEntryNode node = new ZipEntryNode();
                node.zipEntry = zipEntry;
                // The path is the entry name exactly as stored, and the file name is its last
                // segment. ZipEntry.getSize returns -1 when the size is unknown.
                node.setPath(zipEntry.getName()).setFileName(new File(zipEntry.getName()).getName())
                        .setSize(zipEntry.getSize()).setModifiedTime(zipEntry.getTime()).setStorage(zipLocation.getType())
                        .setType(zipEntry.isDirectory() ? FileInfo.FileType.DIRECTORY : FileInfo.FileType.FILE);
                entries.add(node);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The row of a sub-folder, for example "a/b/": its path inside the archive and its name. */
    private FileInfo folderNode(String path) {
        return new FileInfo().setPath(path).setFileName(new File(path).getName())
                .setStorage(config.getType()).setType(FileInfo.FileType.DIRECTORY);
    }


    /**
     * The archive is read-only: mkdir, touch, copyFile, openOutputStream, moveFile and writeStream
     * report false or null. listChildren returns null, so listings come from listRaw.
     */
    @Override
    public boolean mkdir(FileInfo dirNode) throws Exception {
        return false;
    }

    @Override
    public boolean touch(FileInfo fileNode) throws Exception {
        return false;
    }

    @Override
    public boolean copyFile(FileInfo sourceNode, FileInfo targetDir) throws Exception {
        return false;
    }

    @Override
    public OutputStream openOutputStream(FileInfo fileNode) throws Exception {
        return null;
    }

    @Override
    public boolean moveFile(FileInfo sourceNode, FileInfo targetDir, boolean isMove) throws Exception {
        return false;
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileState) throws Exception {
        return null;
    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession session, InputStream in, FileInfo fileNode, FileInfo targetDir, ProgressListener listener) throws Exception {
        return null;
    }

    @Override
    public File getLocalFile(FileInfo fileNode) {
        try {
            File key = getLocalFolder(fileNode);
            return new File(key.getAbsolutePath(), fileNode.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same cache layout as SmbStorage, cacheRoot/md5(archive path)/cacheKey, with a ".nomedia"
     * marker. It returns null on an exception.
     */
    @Override
    public File getLocalFolder(FileInfo fileNode) {
        try {
            File cacheRoot = ContextCompat.getExternalCacheDirs(AppConfig.getInstance())[0];
            if (!cacheRoot.exists()) {
                cacheRoot.mkdirs();
            }

            try {
                File nomediaMark = new File(cacheRoot, ".nomedia");
                if (!nomediaMark.exists()) {
                    nomediaMark.createNewFile();
                }
            } catch (IOException ignored) {
            }
            return new File(cacheRoot, FileBrowserUtils.md5(config.getName()) + File.separator + fileNode.getCacheKey());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Strips leading and trailing runs of "/", so "/a/b//" becomes "a/b".
     */
    public String trimSlashes(final String s) {
        return s.replaceAll("^/+", "").replaceAll("/+$", "");
    }

    // Collects the direct children of the given folder; entries below a sub-folder are reported once per sub-folder.
    private ArrayList<FileInfo> listEntries(FileInfo fileNode) {
        // A root node such as "" or "/" trims to "", which selects the top-level branch below.
        String parent = trimSlashes(fileNode.getPath());
        ArrayList<FileInfo> output = new ArrayList<FileInfo>();
        try {
            ArrayList<String> outputNames = new ArrayList<String>();

            for (ZipEntryNode ze : entries) {
                File file = new File(ze.getPath());

                // At the top level, an entry with a parent is collapsed to its first segment. For
                // example, "docs/readme.txt" gives "docs/" as a single folder row, while "a.txt"
                // is added as the entry itself. A parent of "/", as in "/a.txt", counts as top
                // level.
                if (parent == null || parent.trim().length() == 0) {
                    String name = ze.getPath();
                    if (ze.getPath().startsWith("/")) {
                        name = name.substring(1, name.length());
                    }
                    if (file.getParent() != null
                            && file.getParent().length() != 0
                            && !file.getParent().equals("/")) {
                        name = name.substring(0, name.indexOf("/") + 1);
                        if (!outputNames.contains(name)) {
                            outputNames.add(name);
                            output.add(folderNode(name));
                        }
                        continue;
                    }
                    // outputNames keeps each name once, so a second entry with the same name is
                    // skipped.
                    if (!outputNames.contains(name)) {
                        output.add(ze);
                        outputNames.add(name);
                    }
                } else {
                    String name = ze.getPath();
                    if (ze.getPath().startsWith("/")) {
                        name = name.substring(1, name.length());
                    }
                    // A direct child has this folder as its parent, for example "a/c.txt" under
                    // "a". File drops a trailing slash, so a directory entry "a/b/" also matches
                    // with parent "a".
                    if (file.getParent() != null && (file.getParent().equals(parent)
                            || file.getParent().equals("/" + parent))) {
                        if (!outputNames.contains(name)) {
                            output.add(ze);
                            outputNames.add(name);
                        }
                        continue;
                    }
                    if (!name.startsWith(parent + "/")) {
                        continue;
                    }
                    // Skips the folder's own entry, such as "a/" under "a", which has nothing
                    // after the prefix.
                    if (name.length() <= (parent.length() + 1)) {
                        continue;
                    }
                    // Deeper entries are collapsed to their first sub-folder. With parent "a",
                    // "a/b/c.txt" gives "a/b/", shown as a folder row.
                    String relative = name.substring(parent.length() + 1,
                            name.length());
                    String full = name.substring(0,
                            parent.length() + 1 + relative.indexOf("/") + 1);
                    // A real "a/b/" entry and a row made from "a/b/c.txt" share the name "a/b/",
                    // so whichever comes first in entries is the one kept.
                    if (!outputNames.contains(full)) {
                        outputNames.add(full);
                        output.add(folderNode(full));
                    }
                    continue;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return output;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


    @Override
    public boolean canPaste(FileInfo source, FileInfo destDir) throws Exception {
        return false;
    }

    @Override
    public void deleteContents(FileInfo fileNode, boolean updateMedia, boolean allowDelete) throws Exception {

    }

    @Override
    public void removeEntry(FileInfo fileNode) throws Exception {

    }


    @Override
    public long getSize(FileInfo fileNode) {
        return Long.MAX_VALUE;
    }

    /**
     * Folder rows made by folderNode are plain FileInfo objects, so they return null here instead
     * of a stream.
     */
    @Override
    public InputStream openStreamAt(FileInfo fileNode, long offset) throws Exception {
        if (fileNode instanceof ZipEntryNode) {
            // Only ZipEntryNode items can be opened.
            InputStream stream = zipFile.getInputStream(((ZipEntryNode) fileNode).zipEntry);
            if (offset > 0) stream.skip(offset);
            return stream;
        } else return null;
    }

    @Override
    public FileInfo getRootFile() {
        return new FileInfo();
    }

    @Override
    public String getSourceName() {
        return AppConfig.getInstance().getString(R.string.zip_viewer);
    }


    /**
     * Returns a file Uri only for a complete cached copy of the entry; otherwise it returns null.
     */
    @Override
    public Uri getUri(FileInfo identifier) {
        if (exists(identifier)) {
            return Uri.fromFile(getLocalFile(identifier));
        }
        return null;
    }


    /**
     * Only a non-directory whose cached file exists with exactly the entry's size counts. An entry
     * with size -1 can never match.
     */
    @Override
    public boolean exists(FileInfo identifiableNode) {
        File cacheKey = getLocalFile(identifiableNode);

        return !identifiableNode.isDirectory()
                && cacheKey != null
                && cacheKey.isFile()
                && cacheKey.exists()
                && (identifiableNode.getSize() == cacheKey.length());
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo node) throws Exception {
        return listEntries(node);
    }
}
