/*
 * Serializable record of a name, favorite and deep-search flags and a FileKind.
 */
package app.explorer.ui;

import java.io.Serializable;

import app.file.FileKind;

public class HistoryEntry implements Serializable {
    public String name;
    public boolean favorite;
    public FileKind type;
    public boolean deepSearch;
}
