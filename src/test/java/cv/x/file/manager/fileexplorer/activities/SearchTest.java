package cv.x.file.manager.fileexplorer.activities;

import static cv.x.file.manager.fileexplorer.activities.AppSteps.idle;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.row;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.shown;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.apps.FileListFragment;
import app.media.MediaStoreProvider;
import cv.x.file.manager.fileexplorer.R;

/**
 * Search from home: the bottom bar's search item opens the internal storage in search mode, and a
 * deep search for the typed name finds the file in nested folders. In a folder, the search box
 * lists the indexed (MediaStore) files below it whose names match. In root mode the deep search
 * walks the folder through the root shell's listing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs after every test, pass or fail, so the next test starts on a new event bus.
     */
    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
    }

    @Test
    public void deepSearchFromHomeFindsFileInNestedFolders() throws Exception {
        // Only plan-notes.txt, two levels down, contains "notes"; budget.txt sits inside the
        // searched tree one level up and must not be listed.
        File nested = new File(Environment.getExternalStorageDirectory(), "Documents/2024/Trips");
        // mkdirs returns false when the folder already exists, so this also catches files left by
        // an earlier run.
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "plan-notes.txt").createNewFile());
        assertTrue(new File(nested.getParentFile(), "budget.txt").createNewFile());
        MainActivity main = startApp();

        // The click replaces the shown fragment, so shown(main) is read again after idling.
        shown(main).getView().findViewById(R.id.navigationbar).findViewById(R.id.search).performClick();
        idle();
        FileListFragment list = (FileListFragment) shown(main);
        View deepSearch = list.getView().findViewById(R.id.deepSearch);
        // Deep search is only offered in search mode, so this fails if the search item opened a
        // plain list.
        assertEquals(View.VISIBLE, deepSearch.getVisibility());
        ((SearchView) list.getView().findViewById(R.id.sv)).setQuery("notes", true);
        // Lets the submitted query reach the list before deep search is pressed.
        idle();
        deepSearch.performClick();
        idle();

        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // Exactly one: budget.txt and the folders do not contain "notes".
        assertEquals(1, rows.getAdapter().getItemCount());
        row(list, "plan-notes.txt");
    }

    /** Starts the app, opens the folder of the internal storage and types the query in its search box. */
    private static FileListFragment searchInFolder(String folder, String query) throws Exception {
        // The app starts here, so any preference a test needs must be committed before calling
        // this.
        MainActivity main = startApp();
        main.presenter.openInternalStorage();
        idle();
        FileListFragment list = (FileListFragment) shown(main);
        row(list, folder).findViewById(R.id.item_layout).performClick();
        idle();
        ((SearchView) list.getView().findViewById(R.id.sv)).setQuery(query, true);
        idle();
        return list;
    }

    @Test
    public void deepSearchInRootModeListsMatchesBelowTheFolderAndHiddenOnes() throws Exception {
        File journal = new File(Environment.getExternalStorageDirectory(), "Journal");
        assertTrue(new File(journal, "2023").mkdirs());
        // Three names contain "diary": one at the top, one in 2023 and one hidden by its leading
        // dot; plans.txt does not.
        for (String name : new String[]{"diary-summer.txt", "2023/trip-diary.txt", ".diary-old.txt", "plans.txt"}) {
            assertTrue(new File(journal, name).createNewFile());
        }
        // commit writes at once, unlike apply, so the app sees root mode when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rootmode", true).commit();
        FileListFragment list = searchInFolder("Journal", "diary");
        list.getView().findViewById(R.id.deepSearch).performClick();
        idle();
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // Three of the four files: the nested one and the dot file count, and plans.txt is left
        // out.
        assertEquals(3, rows.getAdapter().getItemCount());
        row(list, "diary-summer.txt");
        row(list, "trip-diary.txt");
        row(list, ".diary-old.txt");
    }

    @Test
    public void searchBoxInAFolderListsTheIndexedFilesThatMatch() throws Exception {
        // Registered before any file is added, since the search box reads this index rather than
        // the disk.
        MediaStoreProvider media = MediaStoreProvider.register();
        // Quotes in the names and a LIKE wildcard in the folder's: the folder beside it is not below it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Bob's_Docs");
        assertTrue(new File(folder, "2024").mkdirs());
        // In a LIKE pattern '_' matches any one character, so "Bob's_Docs" used unescaped would
        // also match "Bob's-Docs".
        assertTrue(new File(folder.getParentFile(), "Bob's-Docs").mkdirs());
        for (String name : new String[]{"Bob's_Docs/Bob's notes.txt", "Bob's_Docs/2024/Bob's plan.txt", "Bob's_Docs/budget.txt", "Bob's-Docs/Bob's list.txt"}) {
            File file = new File(folder.getParentFile(), name);
            assertTrue(file.createNewFile());
            // Only files added here are indexed; the folders themselves are not.
            media.add(file, "text/plain");
        }
        FileListFragment list = searchInFolder("Bob's_Docs", "Bob's");
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // Two: budget.txt lacks "Bob's", and "Bob's list.txt" is in the sibling folder.
        assertEquals(2, rows.getAdapter().getItemCount());
        row(list, "Bob's notes.txt");
        row(list, "Bob's plan.txt");
    }
}
