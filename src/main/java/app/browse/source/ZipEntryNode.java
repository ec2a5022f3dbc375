/*
 * A FileInfo row that keeps its ZipEntry for ZipStorage to read.
 */
package app.browse.source;

import java.util.zip.ZipEntry;

import app.entry.FileInfo;

public class ZipEntryNode extends FileInfo {
    ZipEntry zipEntry;
}
