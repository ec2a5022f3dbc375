/*
 * Lists directory contents as RootFileEntry lists from three sources: the local filesystem through
 * java.io.File, a USB OTG tree through DocumentFile rooted at the tree URI stored under
 * "uri_usb_otg" in default preferences, and a root shell by parsing "ls -l" output. listFiles
 * picks the source from useRoot and the path prefix, then reports the chosen FileKind to a
 * ListCallback before returning. Root queries go through runRootCommand, which queues on the
 * shared StorageManager.rootShell and blocks until it is idle, so those paths block the calling
 * thread and throw RootNotPermittedException when no shell is running.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import app.explorer.ui.StorageManager;
import app.file.FileKind;
import app.files.FileHelper;

import eu.chainfire.libsuperuser.Shell;

import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Receives the FileKind that listFiles settled on; it is called synchronously just before
     * listFiles returns, and not at all when null is passed.
     */
    public interface ListCallback {

        void onComplete(FileKind kind);
    }

    /**
     * Exact, case-sensitive match of value against any element; an empty array gives false.
     * isRootDirectory passes in space-split ls lines, so only a whole token equal to the file name
     * counts.
     */
    static boolean contains(String[] tokens, String value) {
        for (String token : tokens) {
            if (token.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the parent through listFiles with root and hidden entries enabled and compares each
     * entry's getName() with the given path. A path with no parent, such as "/" or a bare name,
     * gives false without running anything; root errors propagate as RootNotPermittedException.
     */
    public static boolean existsInParent(String path) throws RootNotPermittedException {
        String parent = new File(path).getParent();
        if (parent != null && parent.length() > 0) {
            // The callback does nothing; only the returned list is used here.
            for (RootFileEntry rootFileEntry : listFiles(parent, true, true, new ListCallback() {

                @Override

                public void onComplete(FileKind fileKind) {
                }
            })) {
                if (rootFileEntry.getName() != null && rootFileEntry.getName().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Length is forced to 0 for directories, so only regular files carry a size. When showHidden
     * is false a hidden file yields null rather than an entry, so callers must check for null.
     */
    public static RootFileEntry toFileItem(File file, boolean showHidden) {
        long length;
        if (!file.isDirectory()) {
            length = file.length();
        } else {
            length = 0;
        }
        RootFileEntry rootFileEntry = new RootFileEntry(file.getPath(), localPermissions(file), file.lastModified(), length, file.isDirectory());
        rootFileEntry.setCustomName(file.getName());
        rootFileEntry.setFileKind(FileKind.FILE);
        if (showHidden) {
            return rootFileEntry;
        } else if (!file.isHidden()) {
            return rootFileEntry;
        } else {
            return null;
        }
    }

    /**
     * Puts a backslash before each shell-special character: parentheses, brackets, braces,
     * whitespace, quotes, backtick, ampersand, backslash and question mark. Example: "my
     * file(1).txt" becomes "my\ file\(1\).txt". The Java literal "\\\\$1" is the replacement text
     * \\$1, meaning a literal backslash followed by the captured character.
     */
    public static String escapeShell(String path) {
        return path.replaceAll("(\\(|\\)|\\[|\\]|\\s|'|\"|`|\\{|\\}|&|\\\\|\\?)", "\\\\$1");
    }

    public static DocumentFile findOtgFile(String path, Context context, boolean createIfMissing) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        DocumentFile current = DocumentFile.fromTreeUri(context, Uri.parse(defaultSharedPreferences.getString("uri_usb_otg", null)));
        String[] split = path.split("/");
        // A segment that is not there (and not made) ends the walk with null.
        for (int i = 0; current != null && i < split.length && !path.equals("otg:/"); i++) {
            if (!split[i].equals("otg:") && !split[i].equals("")) {

                Log.d(context.getClass().getSimpleName(), "Currently at: " + split[i]);
                DocumentFile next = current.findFile(split[i]);
                if (createIfMissing && (next == null || !next.exists())) {
                    String segment = split[i];

                    // The MIME type follows the segment's extension ("photo.jpg" gives image/jpeg).
                    String mimeType = mime.MimeResolver.getMimeType(segment);
                    // Falls back to application/octet-stream when the resolver returns null.
                    next = current.createFile(mimeType != null ? mimeType : "application/octet-stream", split[i]);

                    Log.d(context.getClass().getSimpleName(), "NOT FOUND! File created: " + split[i]);
                }
                current = next;
            }
        }
        return current;
    }

    /**
     * Builds a subset of "rwx" in that fixed order from the DocumentFile's access checks; a
     * document that is neither readable nor writable gives an empty string.
     */
    public static String otgPermissions(DocumentFile documentFile) {

        String permissions = "";
        if (documentFile.canRead()) {

            permissions = permissions + "r";
        }
        if (documentFile.canWrite()) {

            permissions = permissions + "w";
        }
        if (documentFile.canWrite()) {

            return permissions + "x";
        }
        return permissions;
    }

    /**
     * Letters come from File.canRead, canWrite and canExecute, always in r, w, x order: a file
     * that is readable and executable but not writable gives "rx", and one with no access gives
     * "".
     */
    public static String localPermissions(File file) {

        String permissions = "";
        if (file.canRead()) {

            permissions = permissions + "r";
        }
        if (file.canWrite()) {

            permissions = permissions + "w";
        }
        if (file.canExecute()) {

            return permissions + "x";
        }
        return permissions;
    }

    /**
     * A leading "d" in getPermissions() is read as the directory flag. Anything else falls back to
     * checking the name on the local filesystem.
     */
    public static boolean isDirectoryItem(RootFileEntry rootFileEntry) {

        if (rootFileEntry.getPermissions().startsWith("d")) {
            return true;
        }

        return new File(rootFileEntry.getName()).isDirectory();
    }

    public static ArrayList<RootFileEntry> listOtgFiles(String path, Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        DocumentFile current = DocumentFile.fromTreeUri(context, Uri.parse(defaultSharedPreferences.getString("uri_usb_otg", null)));
        ArrayList<RootFileEntry> arrayList = new ArrayList<>();
        String[] split = path.split("/");
        for (int i = 0; current != null && i < split.length && !path.equals("otg:/"); i++) {
            if (!split[i].equals("otg:") && !split[i].equals("")) {

                Log.d(context.getClass().getSimpleName(), "Currently at: " + split[i]);
                current = current.findFile(split[i]);
            }
        }
        // A folder that is not there lists as empty.
        if (current == null) return arrayList;

        Log.d(context.getClass().getSimpleName(), "Found URI for: " + current.getName());
        for (DocumentFile documentFile : current.listFiles()) {
            try {
                if (documentFile.exists()) {

                    long length = 0;
                    if (!documentFile.isDirectory()) {
                        length = documentFile.length();
                    }
                    long size = length;

                    Log.d(context.getClass().getSimpleName(), "Found file: " + documentFile.getName());
                    RootFileEntry rootFileEntry = new RootFileEntry(path + "/" + documentFile.getName(), otgPermissions(documentFile), documentFile.lastModified(), size, documentFile.isDirectory());
                    rootFileEntry.setCustomName(documentFile.getName());
                    rootFileEntry.setFileKind(FileKind.OTG);
                    arrayList.add(rootFileEntry);
                }
            } catch (Exception ignored) {
            }
        }
        return arrayList;
    }

    /**
     * File.listFiles() returns null for a folder it cannot read; the resulting exception is caught
     * and an empty list comes back. Because the try encloses the whole loop, an exception on one
     * child ends the listing and keeps only the entries already added. A path that does not exist
     * or is not a directory also gives an empty list.
     */
    public static ArrayList<RootFileEntry> listLocalFiles(String path, boolean showHidden) {
        File file = new File(path);
        ArrayList<RootFileEntry> arrayList = new ArrayList<>();
        try {
            if (file.exists() && file.isDirectory()) {
                for (File child : file.listFiles()) {
                    long length = 0;
                    if (!child.isDirectory()) {
                        length = child.length();
                    }
                    long size = length;
                    RootFileEntry rootFileEntry = new RootFileEntry(child.getPath(), localPermissions(child), child.lastModified(), size, child.isDirectory());
                    rootFileEntry.setCustomName(child.getName());
                    rootFileEntry.setFileKind(FileKind.FILE);

                    if (showHidden) {
                        arrayList.add(rootFileEntry);
                    } else if (!child.isHidden()) {
                        arrayList.add(rootFileEntry);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return arrayList;
    }

    /**
     * Without root, or with root for paths under /storage or /sdcard, it lists through
     * java.io.File when FileHelper allows and otherwise returns an empty list; other paths with
     * root go to the shell. Example: listFiles("/data", true, false, cb) runs ls -l '/data' and
     * reports ROOT, while listFiles("/sdcard/Music", true, false, cb) never touches the shell and
     * reports FILE.
     */
    public static ArrayList<RootFileEntry> listFiles(String path, boolean useRoot, boolean showHidden, ListCallback listCallback) throws RootNotPermittedException {
        FileKind fileKind;
        ArrayList<RootFileEntry> arrayList = new ArrayList<>();
        if (!useRoot) {
            if (FileHelper.canListFiles(new File(path))) {
                arrayList = listLocalFiles(path, showHidden);
                fileKind = FileKind.FILE;
            } else {
                arrayList = new ArrayList<>();
                fileKind = FileKind.FILE;
            }
        } else if (path.startsWith("/storage") || path.startsWith("/sdcard")) {
            if (FileHelper.canListFiles(new File(path))) {
                arrayList = listLocalFiles(path, showHidden);
                fileKind = FileKind.FILE;
            } else {
                arrayList = new ArrayList<>();
                fileKind = FileKind.FILE;
            }
        } else {
            String command = "ls -l ";
            // -A adds dot-files while still leaving out the . and .. entries.
            if (showHidden) {
                command = command + "-A ";
            }
            // single quotes keep the shell from expanding anything inside the path
            ArrayList<String> output = runRootCommand(command + "'" + path.replace("'", "'\\''") + "'");
            if (output != null) {

                for (int i = 0; i < output.size(); i++) {
                    String line = output.get(i);

                    // Lines that mention a denied permission are dropped; a line that makes
                    // parseLsLine throw is logged and skipped, and the rest of the listing
                    // continues.
                    if (!line.contains("Permission denied")) {
                        try {
                            RootFileEntry entry = FileHelper.parseLsLine(line);

                            entry.setFileKind(FileKind.ROOT);
                            entry.setCustomName(entry.getName());
                            // The full path is the listed path plus "/" plus the name, so listing
                            // "/" gives "//name".
                            entry.setFullPath(path + "/" + entry.getName());
                            // An entry with a non-blank label goes to isRootDirectory, which runs
                            // its own ls on the label's parent and may recurse. Other entries are
                            // decided by isDirectoryItem. The resulting boolean is stored through
                            // setHidden.
                            if (entry.getLabel().trim().length() > 0) {
                                entry.setHidden(isRootDirectory(entry.getLabel(), useRoot, 0));
                            } else {
                                entry.setHidden(isDirectoryItem(entry));
                            }
                            arrayList.add(entry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                fileKind = FileKind.ROOT;
            } else {
                fileKind = FileKind.FILE;
            }
        }
        // Runs on the calling thread after the list is complete.
        if (listCallback != null) {
            listCallback.onComplete(fileKind);
        }
        return arrayList;
    }

    /**
     * Throws RootNotPermittedException when the root shell is missing or not running. The list is
     * returned after waitForIdle() returns and holds whatever the callback has added by then.
     */
    public static ArrayList<String> runRootCommand(final String command) throws RootNotPermittedException {
        final ArrayList<String> arrayList = new ArrayList<>();
        if (StorageManager.rootShell == null || !StorageManager.rootShell.isRunning()) {
            throw new RootNotPermittedException();
        }
        StorageManager.rootShell.addCommand(command, 0, new Shell.OnCommandResultListener() {

            @Override
            public void onCommandResult(int commandCode, int exitCode, List<String> list) {

                for (String line : list) {
                    arrayList.add(line);
                }
            }
        });
        // Blocks the calling thread until the shell has no pending commands, which is what lets
        // the listener's lines be returned synchronously.
        StorageManager.rootShell.waitForIdle();
        return arrayList;
    }

    // follows symbolic links up to a few levels before falling back to File.isDirectory()
    public static boolean isRootDirectory(String path, boolean useRoot, int depth) throws RootNotPermittedException {
        File file = new File(path);
        String name = file.getName();
        String parent = file.getParent();
        if (parent != null && parent.length() > 0) {
            for (String line : runRootCommand("ls -l '" + parent.replace("'", "'\\''") + "'")) {
                if (contains(line.split(" "), name)) {
                    try {
                        RootFileEntry entry = FileHelper.parseLsLine(line);
                        if (entry != null && entry.getPermissions().trim().startsWith("d")) {
                            return true;
                        }
                        if (entry != null && entry.getPermissions().trim().startsWith("l")) {
                            if (depth > 5) {
                                return file.isDirectory();
                            }
                            return isRootDirectory(entry.getLabel().trim(), useRoot, depth + 1);
                        }
                        return file.isDirectory();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // break leaves the loop, so a parse failure ends the search and falls
                        // through to File.isDirectory() instead of trying later lines.
                        break;
                    }
                }
            }
            return file.isDirectory();
        }

        return file.isDirectory();
    }
}
