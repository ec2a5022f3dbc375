/*
 * Base for entries on an SMB share. It holds the connection and a normalized, validated path
 * relative to the share root, whose segments are split on "/". Queries go through getDiskShare,
 * which reconnects if needed.
 */
package app.smb;

import com.hierynomus.msdtyp.FileTime;
import com.hierynomus.smbj.common.SmbPath;
import com.hierynomus.smbj.share.DiskShare;

public abstract class SmbEntry {
    private final DelayedSmbConnection share;
    private final String path;

    public SmbEntry(DelayedSmbConnection share, String path) {
        this.share = share;
        // Normalization runs before validation, so the check applies to the normalized path.
        path = SmbPathValidator.normalize(path);
        if (!SmbPathValidator.isValid(path)) {
            throw new RuntimeException("The given path name is not a valid SMB path");
        }
        this.path = path;
    }

    public FileTime getLastWriteTime() {
        return getDiskShare().getFileInformation(this.path).getBasicInformation().getLastWriteTime();
    }

    public DiskShare getDiskShare() {
        return getConnection().getShare();
    }

    public String getName() {
        if (!this.path.isEmpty()) {
            // Takes the part after the last slash: "docs/a.txt" gives "a.txt", and a path with no
            // slash is returned whole.
            return this.path.substring(this.path.lastIndexOf("/") + 1);
        }
        return this.path;
    }

    public SmbDirectory getParent() {
        if (!isRoot()) {
            int slashPos = this.path.lastIndexOf("/");
            return new SmbDirectory(getConnection(), this.path.substring(0, slashPos));
        }
        return getRoot();
    }

    public String getPath() {
        return this.path;
    }

    public SmbDirectory getRoot() {
        return new SmbDirectory(this.share, "");
    }

    public String getHost() {
        return this.share.getHost();
    }

    public String getShareName() {
        return this.share.getShareName();
    }

    protected DelayedSmbConnection getConnection() {
        return this.share;
    }

    public String getUncPath() {
        // The share-relative path is rewritten with backslashes before it is turned into a UNC
        // path.
        return new SmbPath(getHost(), getShareName(), this.path.replace("/", "\\")).toUncPath();
    }

    public boolean fileExists() {
        return this.share.getShare().fileExists(this.path);
    }

    public boolean exists() {
        return fileExists() || directoryExists();
    }

    public boolean directoryExists() {
        return this.share.getShare().folderExists(this.path);
    }

    public boolean isRoot() {
        int slashPos = getPath().lastIndexOf("/");
        // A path with no slash, or only a leading one, counts as top level: "docs" gives -1 and is
        // root, while "docs/a.txt" gives 4 and is not.
        return slashPos == 0 || slashPos == -1;
    }
}
