/*
 * Runs the Google Drive flow against a local DriveServer. Before each test the server starts with
 * a token and a 15,000,000,000-byte quota, its address is stored under DRIVE_ROOT_URL, and a
 * device account gets a matching Drive-scope auth token. signIn walks from the drawer to the login
 * screen and answers the account picker. The main test then copies a local file into a new Drive
 * folder and renames, opens and deletes it, checking the server's contents with assertStore after
 * each step; the other test cancels the picker. Services the app starts are run by hand through
 * runStartedService, and each test ends by stopping the server and replacing the EventBus.
 */
package cv.x.file.manager.fileexplorer.system.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.apps.FileListFragment;
import app.drive.DriveStorage;
import app.storage.StorageType;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.DeleteService;
import cv.x.file.manager.fileexplorer.system.service.DownloadService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import googleapis.drive.DriveServer;

/**
 * Google Drive from the tools hub: signed in with the device's account, the saved account is a
 * storage card on home with its quota, and its files are worked on, against the Drive v3
 * stand-in server on 127.0.0.1 (the DRIVE_ROOT_URL setting points the app at it).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    /**
     * Made new for each test in startDrive and stopped in stopDrive.
     */
    private DriveServer drive;

    @Before
    public void startDrive() throws Exception {
        // The token must equal the one set on the account below; the quota is what the home card
        // later shows as 15.00 GB.
        drive = new DriveServer("token-ana", 15_000_000_000L);
        // commit writes the setting before the app starts, so the app's Drive calls go to this
        // server's address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DRIVE_ROOT_URL", drive.start()).commit();
        Account account = new Account("ana@example.com", "com.google");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        // The token GoogleAccountCredential asks for, for the Drive scope.
        accounts.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/drive", "token-ana");
    }

    @After
    public void stopDrive() throws Exception {
        // Stops the server, then drops the default EventBus so this test's screens get no events
        // from the next test.
        drive.stop();
        AppSteps.newEventBus();
    }

    /** Drawer, function, Google Drive, the login button; the account picker answers with this account (null: cancelled). */
    private static CloudLoginActivity signIn(MainActivity main, String account) throws Exception {
        main.openDrawer();
        ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(R.id.function).performClick();
        AppSteps.idle();
        AppSteps.shown(main).getView().findViewById(R.id.tool_drive).performClick();
        // The drive tool only records a start of CloudLoginActivity, so the test builds the screen
        // from that recorded intent.
        CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppSteps.idle();
        TextView button = login.findViewById(R.id.login_button);
        assertEquals(login.getString(R.string.login_to_google_drive), button.getText().toString());
        button.performClick();
        // The text changes to the wait message at once, before the delayed sign-in begins.
        assertEquals(login.getString(R.string.please_wait), button.getText().toString());
        // The sign-in starts 2 s later; the screen's storage permission request comes first.
        Intent picker = null;
        // Results-for-started activities other than the account chooser, such as the permission
        // request, are taken and dropped; up to 40 idle rounds are allowed.
        for (int i = 0; i < 40 && picker == null; i++) {
            AppSteps.idle();
            ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null
                    && started.intent.getComponent().getClassName().equals("android.accounts.ChooseTypeAndAccountActivity")) {
                picker = started.intent;
            }
        }
        // A null account answers RESULT_CANCELED; the name extra is still attached, holding null.
        shadowOf(login).receiveResult(picker, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        AppSteps.idle();
        return login;
    }

    private static FileListFragment openDriveCard(MainActivity main) throws Exception {
        RecyclerView storages = main.findViewById(R.id.storageRv);
        // Position 1 is the Drive card, after the internal storage card at position 0; the shown
        // list must then read from a DriveStorage.
        storages.getLayoutManager().findViewByPosition(1).findViewById(R.id.storage_card).performClick();
        AppSteps.idle();
        FileListFragment list = main.getFileListFragment();
        assertTrue(list.getCurrentFileSource() instanceof DriveStorage);
        return list;
    }

    @Test
    public void signedInDriveIsACardOnHomeAndItsFilesAreWorkedOn() throws Exception {
        // notes.txt is written before the app starts, so the first listing already shows it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "minutes".getBytes());
        MainActivity main = AppSteps.startApp();
        RecyclerView storages = main.findViewById(R.id.storageRv);
        storages.getLayoutManager().findViewByPosition(0).findViewById(R.id.storage_card).performClick();
        AppSteps.idle();
        FileListFragment local = main.getFileListFragment();
        // The file is copied to the clipboard before signing in, and the paste into the Drive
        // folder later uses it.
        AppSteps.row(local, "notes.txt").findViewById(R.id.item_layout).performLongClick();
        AppSteps.idle();
        local.getView().findViewById(R.id.copy).performClick();

        CloudLoginActivity login = signIn(main, "ana@example.com");
        TextView button = login.findViewById(R.id.login_button);
        // After a successful pick the button reads done, and pressing it finishes the login
        // screen.
        assertEquals(login.getString(R.string.done), button.getText().toString());
        button.performClick();
        assertTrue(login.isFinishing());
        // Waits up to 40 idle rounds until the app has stored DEVISE_DRIVE_TOTAL before going back
        // home.
        for (int i = 0; i < 40 && !PreferenceManager.getDefaultSharedPreferences(main).contains("DEVISE_DRIVE_TOTAL"); i++) {
            AppSteps.idle();
        }
        main.onBackPressed();
        AppSteps.idle();
        storages = main.findViewById(R.id.storageRv);
        assertEquals(2, storages.getAdapter().getItemCount());
        List<String> card = new ArrayList<>();
        AppSteps.collectTexts(storages.getLayoutManager().findViewByPosition(1), card);
        // The card's texts in view order: the title, the used-of-total line, then the two size
        // fields, all from the server's quota.
        assertEquals("[Google Drive, 0 B used of 15.00 GB, 15.00 GB, 15.00 GB]", card.toString());

        FileListFragment list = openDriveCard(main);
        // The create-folder item of the popup sheet opens a name dialog, which typeAndConfirm
        // fills and confirms.
        AppSteps.tapSheetItem(list.getView().findViewById(R.id.popup), main.getString(R.string.create_folder));
        typeAndConfirm("Trips");
        assertStore("[Trips in [root]]");
        AppSteps.row(list, "Trips").findViewById(R.id.item_layout).performClick();
        AppSteps.idle();
        list.getView().findViewById(R.id.paste).performClick();
        runStartedService(main, PasteFileService.class);
        // The new folder is the server's first item; its id is read because the expected listing
        // names the parent by id.
        String trips = drive.items().get(0).id;
        assertStore("[Trips in [root], notes.txt in [" + trips + "]: minutes]");

        // The rename item sits in the row's properties sheet, not the top popup.
        AppSteps.tapSheetItem(AppSteps.row(list, "notes.txt").findViewById(R.id.properties), main.getString(R.string.rename));
        typeAndConfirm("minutes.txt");
        assertStore("[Trips in [root], minutes.txt in [" + trips + "]: minutes]");

        // Opened: DownloadService puts a copy in the cache, and the viewer gets that copy.
        AppSteps.row(list, "minutes.txt").findViewById(R.id.item_layout).performClick();
        AppSteps.idle();
        // Opening the file starts DownloadService, which the test runs by hand.
        runStartedService(main, DownloadService.class);
        Intent view = null;
        // Started activities that are not ACTION_VIEW are taken and skipped, up to 40 idle rounds.
        for (int i = 0; i < 40 && (view == null || !Intent.ACTION_VIEW.equals(view.getAction())); i++) {
            AppSteps.idle();
            view = shadowOf(main).getNextStartedActivity();
        }
        // The viewer's uri must resolve through the content resolver to the downloaded text.
        assertEquals("minutes", new String(main.getContentResolver().openInputStream(view.getData()).readAllBytes()));

        AppSteps.row(list, "minutes.txt").findViewById(R.id.item_layout).performLongClick();
        AppSteps.idle();
        list.getView().findViewById(R.id.delete).performClick();
        // The dialog's stop_button confirms the deletion, as it confirms names in typeAndConfirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.stop_button).performClick();
        AppSteps.idle();
        runStartedService(main, DeleteService.class);
        assertStore("[Trips in [root]]");
    }

    @Test
    public void cancelledPickerShowsItsErrorAndSavesNothing() throws Exception {
        MainActivity main = AppSteps.startApp();
        CloudLoginActivity login = signIn(main, null);
        // The cancelled picker must show the "error" toast and save no Drive connection.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(main.database.getCloudConnections(StorageType.GOOGLE_DRIVE).isEmpty());
        login.finish();
        main.onBackPressed();
        AppSteps.idle();
        // Home must still hold only the internal storage card.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.storageRv)).getAdapter().getItemCount());
    }

    /** What the Drive server holds (each item's name, parents and content), once the app's work has reached it. */
    private void assertStore(String expected) throws Exception {
        // Polls up to 20 idle rounds, rendering each server item as "name in [parents]" plus ":
        // content" when it has content, until the joined list equals the expected text.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 20 && !expected.equals(items.toString()); i++) {
            AppSteps.idle();
            items.clear();
            for (DriveServer.Item item : drive.items()) {
                items.add(item.name + " in " + item.parents + (item.content == null ? "" : ": " + new String(item.content)));
            }
        }
        assertEquals(expected, items.toString());
    }

    private static void runStartedService(MainActivity main, Class<? extends android.app.Service> type) throws Exception {
        // Waits up to 40 idle rounds for a recorded service start, then checks that the intent
        // names the expected class.
        for (int i = 0; i < 40 && shadowOf(main).peekNextStartedService() == null; i++) AppSteps.idle();
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Creates the service from the intent and calls startCommand, then idles and checks that
        // no notification channel was made with no importance.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        AppSteps.idle();
        AppSteps.assertNoBlockedChannel();
    }

    private static void typeAndConfirm(String name) throws Exception {
        // Fills the name field of the latest dialog and confirms it with stop_button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.name_input)).setText(name);
        sheet.findViewById(R.id.stop_button).performClick();
        AppSteps.idle();
    }
}
