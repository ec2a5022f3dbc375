/*
 * Holds one recycle_bin row as strings, filled by FileManagerDatabase.getRecycleItems. fromFile
 * builds a FileInfo for a file on disk: the name, path, time and type come from the file, and the
 * size comes from this row.
 */
package app.storage2;

import app.entry.FileInfo;
import app.entry.LocalFileInfo;

import java.io.File;

public class RecycleItem {

	private String name;
	private String originalPath;
	private String trashPath;
	private String size;
	private String modifiedTime;

	public FileInfo fromFile(File f) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setPath(f.getPath());
		fileInfo.setFileName(f.getName());
		fileInfo.setModifiedTime(f.lastModified());
		// Long.parseLong throws NumberFormatException when the stored size is null or not a whole
		// decimal number.
		fileInfo.setSize(Long.parseLong(getSize()));
		fileInfo.setType(LocalFileInfo.getFileType(f));

		return fileInfo;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public String getSize() {
		return size;
	}

	public String getTrashPath() {
		return trashPath;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTrashPath(String trashPath) {
		this.trashPath = trashPath;
	}
}
