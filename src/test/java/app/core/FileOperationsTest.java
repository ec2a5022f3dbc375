/*
 * Runs FileOperations.rename and create against a JUnit temporary folder and checks which
 * OperationCallback method ends each call, recorded by Outcome as a short string. Each helper
 * makes a fresh Outcome and Activity and then blocks for up to five seconds, so a callback may
 * come from another thread. The cases are run in order on the same folder: a rename to a free
 * name, to a taken name and to "..", then creating .nomedia twice and creating an empty name.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.file.FileKind;

/** Rename and new-file rules behind the presenter's rename, hide and create actions. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records which callback ended the operation. */
    private static class Outcome implements FileOperations.OperationCallback {
        /**
         * Completed by the first callback that fires; complete returns false on later calls and
         * leaves the value unchanged, so only the first outcome counts.
         */
        final CompletableFuture<String> result = new CompletableFuture<>();

        public void onInvalidName(DirectoryReader file) { result.complete("invalid"); }
        public void onRenamePermissionRequired(DirectoryReader source, DirectoryReader target) { result.complete("permission"); }
        public void onFileExists(DirectoryReader file) { result.complete("exists"); }
        public void onFinished(DirectoryReader file, boolean success) { result.complete(success ? "done" : "failed"); }
        public void onCreatePermissionRequired(DirectoryReader file) { result.complete("permission"); }

        /**
         * Throws TimeoutException if no callback fires within five seconds, so the test fails
         * instead of hanging.
         */
        String get() throws Exception { return result.get(5, TimeUnit.SECONDS); }
    }

    /**
     * Source and target are both built this way, so a rename always stays inside the temporary
     * folder.
     */
    private DirectoryReader at(String name) {
        // As the presenter builds it: the folder, "/", then the typed name.
        return new DirectoryReader(FileKind.FILE, folder.getRoot().getPath() + "/" + name);
    }

    private String rename(String from, String to) throws Exception {
        Outcome outcome = new Outcome();
        FileOperations.rename(at(from), at(to), false, activity(), outcome);
        return outcome.get();
    }

    private String create(String name) throws Exception {
        Outcome outcome = new Outcome();
        FileOperations.create(at(name), activity(), false, outcome);
        return outcome.get();
    }

    private Activity activity() {
        // The activity is built but no lifecycle step is run on it; it is only passed as the
        // operations' activity argument.
        return Robolectric.buildActivity(Activity.class).get();
    }

    @Test
    public void renameAndCreateFollowTheNameRules() throws Exception {
        assertTrue(folder.newFile("a.txt").exists());
        // This name is already taken, so renaming onto it reaches the file-exists callback.
        folder.newFile("taken.txt");

        // After this rename a.txt is gone, and b.txt is the source for the next two renames, both
        // of which must end without renaming it.
        assertEquals("done", rename("a.txt", "b.txt"));
        assertTrue(new File(folder.getRoot(), "b.txt").exists());
        assertEquals("exists", rename("b.txt", "taken.txt"));
        // The target path is folder/.., which names the parent folder; it ends in onInvalidName.
        assertEquals("invalid", rename("b.txt", ".."));

        // A name that starts with a dot is accepted and creates a plain file.
        assertEquals("done", create(".nomedia"));
        assertTrue(new File(folder.getRoot(), ".nomedia").isFile());
        assertEquals("exists", create(".nomedia"));
        // An empty name gives a path ending in "/", the folder itself, and is reported as invalid.
        assertEquals("invalid", create(""));
    }
}
