/*
 * Holds one hidden_files row: the hidden path and its id column.
 */
package app.storage2;

public class HiddenFile {

	String path;
	String fileId;

	public String getPath() {
		return path;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
