package app.file;

import java.util.ArrayList;

import app.core.FileUtils;
import app.core.RootFileEntry;
import app.files.FileHelper;
import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;

/**
 * File operations run as root through the root shell (FileUtils.runRootCommand). Each throws
 * RootNotPermittedException when root is not granted.
 */
public class RootShell {

    private static String quote(String path) {
        // Wraps the path in single quotes so the shell sees it as one word; each embedded quote
        // closes, escapes and reopens, e.g. it's -> 'it'\''s'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /** The "ls -l" lines of a folder, hidden entries included. */
    public static ArrayList<String> listPaths(String path) throws RootNotPermittedException {
        // -a keeps hidden entries, and also lists "." and "..", which readEntry drops.
        return FileUtils.runRootCommand("ls -l -a " + quote(path));
    }

    /** Parses one "ls -l" line of the folder parent; null for a line that is no entry. */
    public static RootFileEntry readEntry(String line, String parent) throws java.text.ParseException, RootNotPermittedException {
        // The "total" header and permission errors are not entries.
        if (line.contains("Permission denied") || line.startsWith("total")) return null;
        RootFileEntry entry = FileHelper.parseLsLine(line);
        // "." and ".." come from the -a flag and are never shown.
        if (entry == null || ".".equals(entry.getName()) || "..".equals(entry.getName())) return null;
        entry.setFileKind(FileKind.ROOT);
        entry.setCustomName(entry.getName());
        // Avoids a double slash at the root: "/" + "etc" -> "/etc".
        entry.setFullPath((parent.endsWith("/") ? parent : parent + "/") + entry.getName());
        // The directory flag is kept as hidden.
        if (entry.getLabel().trim().length() > 0) {
            // A symbolic link's directory flag is taken from its target in the label.
            entry.setHidden(FileUtils.isRootDirectory(entry.getLabel(), true, 0));
        } else {
            entry.setHidden(FileUtils.isDirectoryItem(entry));
        }
        return entry;
    }

    public static void mkdirAsRoot(String parent, String name) throws RootNotPermittedException {
        FileUtils.runRootCommand("mkdir " + quote(parent + "/" + name));
    }

    public static void touchAsRoot(String path) throws RootNotPermittedException {
        FileUtils.runRootCommand("touch " + quote(path));
    }

    public static void copyAsRoot(String source, String destination) throws RootNotPermittedException {
        FileUtils.runRootCommand("cp -r " + quote(source) + " " + quote(destination));
    }

    public static void moveAsRoot(String source, String destination) throws RootNotPermittedException {
        FileUtils.runRootCommand("mv " + quote(source) + " " + quote(destination));
    }

    public static void pasteAsRoot(String source, String destination) throws RootNotPermittedException {
        // Paste is a copy; the source stays.
        copyAsRoot(source, destination);
    }

    public static void deleteAsRoot(String path) throws RootNotPermittedException {
        // rm -rf removes folders with their contents and reports no error for a missing path.
        FileUtils.runRootCommand("rm -rf " + quote(path));
    }
}
