/*
 * Extends the local file source with root shell fallbacks. Creating, moving, deleting and listing
 * first try the plain java.io path from LocalFileSystem and, if it throws, repeat the work through
 * RootShell, while copying and pasting go straight to the shell. When no listing works and the
 * device has no root, the root folder still shows a fixed set of existing system folders.
 */
package app.browse.source;

import android.text.TextUtils;

import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;

import java.io.File;
import java.util.ArrayList;

import app.apps.SystemChecks;
import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import app.file.RootShell;
import app.core.RootFileEntry;
import app.core.StorageLocation;

public class RootFileSystem extends LocalFileSystem implements NetworkFileSource {
    public RootFileSystem(StorageLocation location) {
        super(location);
    }

    /**
     * Builds a FileInfo from one root shell entry, taking the parent path and storage from the
     * parent folder. An entry whose isHidden is true is typed a directory with size 0; any other
     * entry is a file with its reported size. The label goes through setMimeType.
     */
    public static void fillFromRootEntry(FileInfo fileInfo, RootFileEntry rootFileEntry, FileInfo parent)
    {

        fileInfo.setKey(rootFileEntry.getPath())
                .setPath(rootFileEntry.getPath())
                .setExtension(parent.getPath())
                .setParentDirectory(parent.getPath())
                .setFileName(rootFileEntry.getName())
                .setSize(rootFileEntry.isHidden() ? 0 :rootFileEntry.getSize())
                .setStorage(parent.getStorage())
                .setSizeLabel(FileBrowserUtils.getMimeType(rootFileEntry.getPath()))
                .setMimeType(rootFileEntry.getLabel())
                .setModifiedTime(rootFileEntry.getModified());

        if(rootFileEntry.isHidden())
            fileInfo.setType(FileInfo.FileType.DIRECTORY);
        else
            fileInfo.setType(FileInfo.FileType.FILE);

        // A symbolic link's target (the listing's label, empty for other entries) replaces the
        // path after trimming. The setter is used as it stands, with no checks.
        if(!TextUtils.isEmpty(rootFileEntry.getLabel()))
            fileInfo.setPath(FileBrowserUtils.trimOrNull(rootFileEntry.getLabel()));

    }


    /**
     * Lists paths through the root shell and reads each one as an entry. A null path list gives an
     * empty result, and an entry that reads as null or throws is skipped so one bad entry does not
     * stop the listing.
     */
    public static ArrayList<FileInfo> listRootEntries(FileInfo parentFolder) throws RootNotPermittedException {
        String path = parentFolder.getPath();

        ArrayList<FileInfo> paths = new ArrayList<>();

        ArrayList<String> filePaths = RootShell.listPaths(path);

        if(filePaths!=null) {

            for (String filePath : filePaths) {
                try {

                    RootFileEntry rootFileEntry = RootShell.readEntry(filePath, path);
                    if (rootFileEntry != null) {

                        FileInfo fileInfo=new FileInfo();
                        fillFromRootEntry(fileInfo,rootFileEntry,parentFolder);
                        paths.add(fileInfo);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        }

        return paths;
    }


    @Override
    public boolean mkdir(FileInfo destination) throws Exception {
        try {
            return super.mkdir(destination);
        } catch (Exception e) {

            // Any failure of the plain mkdir, including an existing folder, falls back to creating
            // the folder as root from its parent and name. True is returned unless the shell call
            // throws.
            RootShell.mkdirAsRoot(destination.getParentDirectory(),destination.getFileName());
        }
        return true;
    }

    @Override
    public boolean touch(FileInfo destination) throws Exception {
        try {
            return super.touch(destination);
        } catch (Exception e) {

            // The root fallback uses the full path, and true is returned unless it throws.
            RootShell.touchAsRoot(destination.getPath());
        }
        return true;
    }

    @Override
    public boolean copyFile(FileInfo source, FileInfo destination) throws Exception {

        // Copies always go through the root shell and report success unless it throws.
        RootShell.copyAsRoot(source.getPath(),destination.getPath());

        return true;

    }

    @Override
    public boolean moveFile(FileInfo source, FileInfo destination,boolean isMove) throws Exception {

        try {
            return super.moveFile(source, destination, isMove);
        } catch (Exception e) {

            // Any failure of the plain move, including an existing destination, is retried as a
            // root move.
            RootShell.moveAsRoot(source.getPath(),destination.getPath());


        }
        return true;
    }

    @Override
    public boolean canPaste(FileInfo source, FileInfo destination) throws Exception {

        // Calling this runs the root shell paste and then returns true.
        RootShell.pasteAsRoot(source.getPath(), destination.getPath());

        return true;
    }

    @Override
    public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception {
        try {
            // The plain delete runs with updateModel off, so neither path removes a media entry.
            // Any failure, including a directory with contents, falls back to a root delete.
            super.deleteContents(file,false, allowDelete);
        } catch (Exception e) {
            RootShell.deleteAsRoot(file.getPath());
        }
    }

    @Override
    public long getSize(FileInfo file) {
        return Long.MAX_VALUE;
    }



    @Override
    public ArrayList<FileInfo> listRaw(FileInfo parent) throws Exception {


        ArrayList<FileInfo> rawList = new ArrayList<>();

        try {
            rawList = super.listRaw(parent);

            // An empty normal listing while File.list returns null counts as denied and sends
            // control to the root listing. A readable empty folder keeps its empty result.
            if (rawList.isEmpty())
                if(new File(parent.getPath()).list()==null)
                    throw new Exception("Permission Denied");

        } catch (Exception e) {


            try {

               // If the root listing also throws, its error is rethrown, except at the root path
               // on a device without root.
               return listRootEntries(parent);
            } catch (Exception e1) {

                // without root access, the root folder still shows the well-known system folders
                if (!SystemChecks.hasRoot()) {
                    if (parent.getPath().equals("/"))
                    {
                        rawList=new ArrayList<>();
                        File file;
                        // Only names that exist on this device are added. For example, with /oem
                        // absent and /sdcard present, the list has an entry for /sdcard but none
                        // for /oem.
                        String[] rootFiles={"/acct","/config","/d","/dev","/etc","/mnt","/oem","/proc","/res","/sdcard","/storage","/sys","/system","/vendor"};
                        for (String rootFile : rootFiles)
                        {
                            file=new File(rootFile);
                            if(file.exists())
                            {
                                FileInfo fileInfo=new FileInfo();
                                fillFileInfo(file,parent.getStorage(),fileInfo);
                                rawList.add(fileInfo);
                            }
                        }
                        return rawList;
                    }

                }

                throw e1;
            }
        }

        return rawList;

    }
}
