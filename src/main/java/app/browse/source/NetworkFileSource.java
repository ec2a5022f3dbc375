package app.browse.source;

/**
 * Marks the sources that copy by themselves (SMB, Google Drive, root): when a paste through
 * streams fails for them, the paste service's handlePasteError lets the source copy the files.
 */
public interface NetworkFileSource {
}
