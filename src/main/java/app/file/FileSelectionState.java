package app.file;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The paths currently kept in the hidden cabinet during this run.
 */
public class FileSelectionState {

    /**
     * Synchronized, so background threads may add and remove paths. A path is held once however
     * often it is added. Nothing is kept after the process ends.
     */
    private static final Set<String> selectedPaths = Collections.synchronizedSet(new HashSet<>());

    public static void addSelectedPath(String path) {
        selectedPaths.add(path);
    }

    public static void removeSelectedPath(String path) {
        selectedPaths.remove(path);
    }
}
