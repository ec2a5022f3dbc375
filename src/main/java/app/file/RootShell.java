package app.file;

import java.util.ArrayList;

import app.core.FileUtils;
import app.core.RootFileEntry;
import app.files.SizeFormatter;
import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;

/**
 * File operations run as root through the root shell (ls, mkdir, touch, cp, mv, rm).
 */
public class RootShell {

    private static String quote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /** The lines of `ls -l` for the folder. */
    public static ArrayList<String> listPaths(String path) throws RootNotPermittedException {
        return FileUtils.runRootCommand("ls -l " + quote(path));
    }

    /** One `ls -l` line of the folder as an entry; the directory flag is kept as hidden. */
    public static RootFileEntry readEntry(String line, String parent) throws RootNotPermittedException {
        if (line.contains("Permission denied")) return null;
        RootFileEntry entry = SizeFormatter.parseLsLine(line);
        entry.setFileKind(FileKind.ROOT);
        entry.setCustomName(entry.getName());
        entry.setFullPath(parent + "/" + entry.getName());
        if (entry.getLabel().trim().length() > 0) {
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

    /** Moves the source into the target folder. */
    public static void copyAsRoot(String source, String targetFolder) throws RootNotPermittedException {
        FileUtils.runRootCommand("mv " + quote(source) + " " + quote(targetFolder));
    }

    public static void moveAsRoot(String source, String target) throws RootNotPermittedException {
        FileUtils.runRootCommand("mv " + quote(source) + " " + quote(target));
    }

    /** Copies the source into the target folder. */
    public static void pasteAsRoot(String source, String targetFolder) throws RootNotPermittedException {
        FileUtils.runRootCommand("cp -r " + quote(source) + " " + quote(targetFolder));
    }

    public static void deleteAsRoot(String path) throws RootNotPermittedException {
        FileUtils.runRootCommand("rm -rf " + quote(path));
    }
}
