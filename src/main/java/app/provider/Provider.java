package app.provider;

import app.source.FileMetadata;
import app.source.FileSource;

/**
 * Combines a file source with its metadata, and getSource returns the underlying source that this
 * provider wraps.
 */
public interface Provider extends FileSource, FileMetadata {

	FileSource getSource();
}
