/*
 * Exposes an SMB share as a file source through jcifs SmbFile, and each operation builds an
 * SmbFile from the entry's path. Listing, mkdir, touch, move and stream writes refresh the
 * FileInfo through fillSmbInfo. fillSmbInfo stores the path joined with "/" as key and path, and
 * names directories without their trailing slash. jcifs failures are mapped by translateException
 * to auth, connection or unknown errors. getLocalFile, exists, getUri and removeEntry work on a
 * cached copy under the external cache directory, not on the remote file.
 */
package app.browse.source;

import android.net.Uri;
import android.text.TextUtils;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import androidx.core.content.ContextCompat;

import app.apps.ResourceUtils;
import app.entry.FileInfo;
import app.entry.FileListState;
import app.file.FileBrowserUtils;
import app.files.ProgressListener;
import app.files.StreamCopier;
import app.core.StorageLocation;
import app.storage.StorageType;

public class SmbFileSystem extends FileSource implements NetworkFileSource {
    /**
     * Connect timeout in milliseconds, so 1000 is one second. Only listRaw and mkdir apply it to
     * their SmbFile.
     */
    private int timeout = 1000;
    /**
     * Seeds the history with a directory entry for the share path, labelled with the server name.
     */
    public SmbFileSystem(StorageLocation location) {
        super(location);
        super.pushHistory(new FileInfo().setPath(location.getPath())
                .setKey(location.getPath()).setFileName(getServerName()).setType(FileInfo.FileType.DIRECTORY).setStorage(location.getType()));
    }

    private String getEntryName(SmbFile smbFile) {
        try {
            String name = smbFile.getName();

            // directory names come with a trailing slash
            if(smbFile.isDirectory()&&name.endsWith("/"))
                name=name.substring(0,name.length()-1);


            return name;


        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Returns the host part of the SMB URL, or "SMB" if building the SmbFile throws.
     */
    private String getServerName() {
        try {

            return new SmbFile(location.getPath()).getServer();
        } catch (Exception e) {
            return "SMB";
        }

    }
    /**
     * Falls back to the storage type's enum name when there is no display name. The result only
     * names the cache folder in getLocalFolder.
     */
    private String getVolumeName() {
        String label = location.getDisplayName();
        if (TextUtils.isEmpty(label))
            label = location.getType().name();
        return label;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean canPaste(FileInfo source, FileInfo destination) throws Exception {
        return false;
    }

    /**
     * SmbAuthException is a subclass of SmbException, so it must be tested first or it would be
     * reported as a connection error. Any other exception, including an ESException thrown inside
     * a caller's try, becomes unknownError.
     */
    static Exception translateException(Exception e, FileInfo fileInfo)
    {
        if (e instanceof SmbAuthException) {
            return ESException.authError(e);
        } else if (e instanceof SmbException) {
            return ESException.connectionError(fileInfo.getPath(), e);
        } else if (e instanceof MalformedURLException) {
            return ESException.connectionError(fileInfo.getPath(), e);
        }

        return ESException.unknownError(e);

    }

    @Override
    public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception {
        try {
            SmbFile smbFile = new SmbFile(file.getPath());

            smbFile.delete();
            // Success is judged by the share's state after the delete rather than by the call
            // returning.
            if (smbFile.exists())
                throw ESException.deleteFailed(file.getPath(), null);
            else

                return;
        }catch (Exception e)
        {
            throw translateException(e,file);

      }

    }

    /**
     * Clears only the local cached copy: first the file, then its folder, which File.delete
     * removes only when it is empty. Every exception is swallowed, so this never fails.
     */
    @Override
    public void removeEntry(FileInfo file) throws Exception {

        try {
            if(exists(file))
            {

                File localFile= getLocalFile(file);
                localFile.delete();

                File localFolder=getLocalFolder(file);
                localFolder.delete();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public long getSize(FileInfo file) {
        try {
            SmbFile smbFile = new SmbFile(file.getPath());
            // Reports the free space on the share. When the share can't be reached, it returns
            // Long.MAX_VALUE, which no requested size exceeds.
            return smbFile.getDiskFreeSpace();
        }catch (Exception e)
        {
            return Long.MAX_VALUE;
        }
    }

    @Override
    public InputStream openStreamAt(FileInfo file, long offset) throws Exception {

        try {
            SmbFile smbFile = new SmbFile(file.getPath());

            InputStream stream = smbFile.getInputStream();
            // A positive offset skips ahead on the remote stream so a read can resume partway.
            if (offset > 0) stream.skip(offset);
            return stream;
        }catch (Exception e)
        {
            throw translateException(e,file);
        }
    }

    @Override
    public FileInfo getRootFile() {
        return new FileInfo();
    }

    @Override
    public String getSourceName() {
        try {

            // Returns the server host, or null when the location path can't be parsed.
            return new SmbFile(location.getPath()).getServer();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Uri getUri(FileInfo file) {
        // Returns a file URI of the local cached copy, and only when that copy passes exists.
        if(exists(file))
            return Uri.fromFile(getLocalFile(file));
        else
            return null;
    }



    @Override
    public boolean exists(FileInfo destination) {
        File file=getLocalFile(destination);
        // True only for a non-directory entry whose cached local file is a regular file with
        // exactly the recorded size. For example, a 1024-byte cached copy of a 2048-byte entry
        // counts as absent.
        return !(destination.isDirectory()||file==null||!file.isFile()||!file.exists())&&destination.getSize()==file.length();
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo parent) throws Exception {
        ArrayList<FileInfo> arrayList=new ArrayList<>();
        try {
            SmbFile smbFile = new SmbFile(parent.getPath());

            smbFile.setConnectTimeout(timeout);

            // Entries that isVisibleShare rejects are skipped. Any jcifs failure is translated
            // with the parent as context.
            for (SmbFile listFile : smbFile.listFiles()) {
                if(isVisibleShare(listFile))
                {
                    FileInfo fileInfo = new FileInfo();
                    fillSmbInfo(fileInfo,listFile);
                    arrayList.add(fileInfo);
                }

            }

        } catch (Exception e) {
            throw translateException(e,parent);
        }
        return arrayList;
    }

    // hidden administrative shares end with '$'
    private boolean isVisibleShare(SmbFile listFile) {
        String shareName = getEntryName(listFile);

        return !TextUtils.isEmpty(shareName) && !shareName.endsWith("$");
    }

    @Override
    public boolean mkdir(FileInfo destination) throws Exception {
        try {


            SmbFile smbFile = new SmbFile(destination.getPath());
            smbFile.setConnectTimeout(timeout);

            // The outcome is confirmed through exists. When it reports false, control leaves the
            // try and reaches the createFolderError below.
            smbFile.mkdir();

            if(smbFile.exists())
            {
                fillSmbInfo(destination,smbFile);

                return true;
            }


        }catch (Exception e)
        {
            throw translateException(e,destination);

        }

        throw ESException.createFolderError(destination.getPath(),null);

    }

    @Override
    public boolean touch(FileInfo destination) throws Exception {
        try {
            SmbFile smbFile = new SmbFile(destination.getPath());

            // As with mkdir, success is decided by exists; a missing file falls through to
            // createFileError after the try.
            smbFile.createNewFile();
            if(smbFile.exists())
            {
                fillSmbInfo(destination,smbFile);
                return true;
            }

    }catch (Exception e)
    {
        throw translateException(e,destination);

    }

        throw ESException.createFileError(destination.getPath(),null);

    }

    @Override
    public boolean copyFile(FileInfo source, FileInfo destination) throws Exception {
        // No copy is made inside the share; the method always reports false.
        return false;
    }

    @Override
    public OutputStream openOutputStream(FileInfo destination) throws Exception {

        SmbFile smbFile = new SmbFile(destination.getPath());

        // Directories are refused. Errors here are not translated, so callers other than
        // writeStream get raw jcifs exceptions.
        if(smbFile.isDirectory())
            throw ESException.fileNotFound(destination.getPath());

        return smbFile.getOutputStream();
    }

    @Override
    public boolean moveFile(FileInfo source, FileInfo destination, boolean moveMode) throws Exception {
        try {


            SmbFile smbInSource = new SmbFile(source.getPath());
            SmbFile smbInDest = new SmbFile(destination.getPath());
            // The destination is refused if it already exists. After renameTo, success requires
            // the source to be gone and the destination to be present, and every error, including
            // the ones thrown here, is translated with the source as context.
            if (smbInDest.exists())
                throw ESException.renameError(ResourceUtils.getStringRes(R.string.already_exist),null);


            smbInSource.renameTo(smbInDest);

            if (!smbInSource.exists() && smbInDest.exists()) {// source is gone and destination exists
                fillSmbInfo(destination, smbInDest);
                return true;
            }
            throw ESException.renameErrorPaths(source.getPath(),destination.getPath(),null);

        }catch (Exception e)
        {
            throw translateException(e,source);
        }

    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileLoadState) throws Exception {
        // This source returns an empty list for state-based listing.
        return new ArrayList<>();

    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession pasteSession, InputStream inputStream, FileInfo source, FileInfo destination, ProgressListener progressListener) throws Exception {
        try {

            OutputStream out = openOutputStream(destination);

            StreamCopier.copyStream(inputStream, out, progressListener);

            // The entry is refreshed from a new SmbFile, so the size and time reflect what the
            // share now reports.
            fillSmbInfo(destination,new SmbFile(destination.getPath()));
            return destination;

        }catch (Exception e)
        {
            throw translateException(e,destination);
        }

    }

    @Override
    public File getLocalFile(FileInfo destination) {
        try {


            // The cached copy is the entry's file name inside the getLocalFolder directory. A null
            // folder makes this throw, and the method then returns null.
            return new File(getLocalFolder(destination).getAbsolutePath(), destination.getFileName());


        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }


    public void fillSmbInfo(FileInfo fileInfo, SmbFile smbFile) {
        String s = FileBrowserUtils.joinPath(smbFile.getPath(), "/");

        fileInfo.setKey(s).setExtension(smbFile.getParent()).setParentDirectory(smbFile.getParent()).setPath(s).setFileName(getEntryName(smbFile)).setModifiedTime(smbFile.getLastModified()).setStorage(StorageType.SMB).setSizeLabel(FileBrowserUtils.getMimeType(smbFile.getPath()));



        // length and isDirectory can throw on network errors, so each is guarded on its own; a
        // failure keeps the previous size or type.
        try{
            fileInfo.setSize(smbFile.length());
        }catch (Exception e){}

        try{
            fileInfo.setType(smbFile.isDirectory() ? FileInfo.FileType.DIRECTORY : FileInfo.FileType.FILE);
        }catch (Exception e){}

    }

    @Override
    public File getLocalFolder(FileInfo destination) {
        try {
            // Uses the first external cache directory, creating it if needed. A .nomedia marker is
            // placed there so media scanners skip the cached files.
            File source = ContextCompat.getExternalCacheDirs(AppConfig.getInstance())[0];

            if (!source.exists()) {
                source.mkdirs();
            }
            try {
                File noMediaFile=new File(source,".nomedia");
                if(!noMediaFile.exists())
                    noMediaFile.createNewFile();
            }catch (IOException e){
            }
            // Returns a path built from FileBrowserUtils.md5 of the volume name and the entry's
            // cache key. This folder is not created here, and any exception, such as a null cache
            // directory, leads to null.
            return new File(source,FileBrowserUtils.md5(getVolumeName())+File.separator+destination.getCacheKey());



        } catch (Exception e) {

        }
        return null;
    }


}
