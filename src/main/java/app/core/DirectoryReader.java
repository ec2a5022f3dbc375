/*
 * Holds a path together with a FileKind and answers questions about it by branching on that kind.
 * OTG paths go through DocumentFile lookups and SMB paths through jcifs SmbFile. ROOT paths go
 * through root checks, with a plain File check as fallback, and all other paths through
 * java.io.File. OTG lookups use the Context set with setContext, or the application context when
 * none was set.
 */
package app.core;

import android.content.Context;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import app.file.FileKind;

import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jcifs.smb.SmbFile;

/**
 * A path tagged with the kind of storage it lives on (local, root, OTG document tree or SMB).
 */
public class DirectoryReader {
    /**
     * Every method reads mode; the public kind field matches it only while the kind is changed
     * through setFileKind or one of its aliases.
     */
    protected String path;
    protected FileKind mode;
    public FileKind kind;
    private Context context;

    public DirectoryReader(FileKind mode, String path) {
        this.mode = mode;
        this.kind = mode;
        this.path = path;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context() {
        return context != null ? context : AppConfig.getContext();
    }

    public FileKind getMode() {
        return mode;
    }

    /**
     * Returns mode, not the public kind field.
     */
    public FileKind getKind() {
        return mode;
    }

    public void setFileKind(FileKind mode) {
        this.mode = mode;
        this.kind = mode;
    }

    public void setMode(FileKind mode) {
        setFileKind(mode);
    }

    public void setType(FileKind mode) {
        setFileKind(mode);
    }

    public String getPath() {
        return path;
    }

    public String getFullPath() {
        return path;
    }

    public void setFullPath(String path) {
        this.path = path;
    }

    public String getCurrentPath() {
        return path;
    }

    public String getRootPath() {
        // Example: with external storage at "/storage/emulated/0", the path
        // "/storage/emulated/0/Download" gives "/storage/emulated/0", while "/data/x" or a null
        // path gives "/".
        if (isOtgFile()) return "otg:/";
        String external = Environment.getExternalStorageDirectory().getPath();
        return path != null && path.startsWith(external) ? external : "/";
    }

    public String getName() {
        return new File(path).getName();
    }

    public String getDirectoryPath() {
        return new File(path).getParent();
    }

    public boolean isHidden() {
        return getName().startsWith(".");
    }

    public boolean isOtgFile() {
        return mode == FileKind.OTG;
    }

    public boolean isRemoteFile() {
        return mode == FileKind.SMB;
    }

    public boolean isDirectory() {
        if (isOtgFile()) {
            DocumentFile file = FileUtils.findOtgFile(path, context(), false);
            return file != null && file.isDirectory();
        }
        // An SMB error is answered as "not a directory" instead of being thrown.
        if (isRemoteFile()) {
            try {
                return new SmbFile(path).isDirectory();
            } catch (IOException e) {
                return false;
            }
        }
        // When root is refused, the check falls back to java.io.File, which sees only what the app
        // itself may read.
        if (mode == FileKind.ROOT) {
            try {
                return FileUtils.isRootDirectory(path, true, 0);
            } catch (RootNotPermittedException e) {
                return new File(path).isDirectory();
            }
        }
        return new File(path).isDirectory();
    }

    public ArrayList<RootFileEntry> listFiles(boolean rootMode) {
        if (isOtgFile()) return FileUtils.listOtgFiles(path, context());
        // Every non-OTG path, SMB included, goes to FileUtils.listFiles; a refused root request
        // falls back to FileUtils.listLocalFiles.
        try {
            return FileUtils.listFiles(path, rootMode, true, null);
        } catch (RootNotPermittedException e) {
            return FileUtils.listLocalFiles(path, true);
        }
    }

    /**
     * Both stream methods open the path as an SmbFile, whatever the mode.
     */
    public InputStream getInputStream() throws IOException {
        return new SmbFile(path).getInputStream();
    }

    public OutputStream getOutputStream(Context context) throws IOException {
        return new SmbFile(path).getOutputStream();
    }
}
