package cv.x.file.manager.fileexplorer.activities;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

/** A user's steps through the app, shared by the job tests. */
public class AppSteps {

    /**
     * A new default event bus for the next test: the screens of a finished test are never
     * stopped, so they stay registered and would take the next test's events.
     */
    public static void newEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Starts the app as MainActivityTest does: splash, then the main screen on home. */
    public static MainActivity startApp() throws Exception {
        return startAppController().get();
    }

    /** As startApp, with the main screen's controller (to recreate it as a rotation does). */
    public static ActivityController<MainActivity> startAppController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File disk = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // The intro was seen on an earlier start (IntroActivity stores false under FIRST_TIME_INTRO).
        AppConfig.getPreferences().putBoolean("FIRST_TIME_INTRO", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        idle();
        return main;
    }

    /** Lets the background work and the main looper settle. */
    public static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list row whose name is the given text, once the listing (loaded in the background) shows it. */
    public static View row(Fragment list, String name) throws Exception {
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        for (int attempt = 0; attempt < 40; attempt++) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView label = rows.getChildAt(i).findViewById(R.id.firstline);
                if (label != null && name.contentEquals(label.getText())) {
                    return rows.getChildAt(i);
                }
            }
            idle();
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Opens a row's action sheet and taps the item with the given title. */
    public static void tapSheetItem(View more, String title) throws Exception {
        more.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = sheet.findViewById(R.id.rv);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(title + " is not in the sheet");
    }

    /**
     * The posted notification with this title, once it is there. From Android 8 a device posts a
     * notification only on a channel that the app has created, so it must name one.
     */
    public static Notification notice(String title) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int attempt = 0; attempt < 40; attempt++) {
            for (Notification posted : shadowOf(manager).getAllNotifications()) {
                if (title.contentEquals(posted.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                    assertNotNull(title + " is on no channel of the app",
                            posted.getChannelId() == null ? null : manager.getNotificationChannel(posted.getChannelId()));
                    assertNoBlockedChannel();
                    return posted;
                }
            }
            idle();
        }
        throw new AssertionError(title + " is not posted");
    }

    /** Fails if the app has made a channel of no importance: a device shows nothing posted on it. */
    public static void assertNoBlockedChannel() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            assertNotEquals(channel.getId() + " blocks its notifications", NotificationManager.IMPORTANCE_NONE, channel.getImportance());
        }
    }

    /** Every text shown in the view and its children. */
    public static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
