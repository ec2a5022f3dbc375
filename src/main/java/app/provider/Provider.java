package app.provider;

import app.browse.source.FileSource;

/**
 * Wraps a file source: getSource returns the underlying source that this
 * provider wraps.
 */
public interface Provider {

	FileSource getSource();
}
