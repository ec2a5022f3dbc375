/*
 * Checks where the splash screen leads under Robolectric. With the media permission granted, the
 * first start goes to the intro once the splash delay has run, and the splash finishes. Two next
 * taps in the intro reveal get started, which opens the main screen, and a later start then skips
 * the intro. Without the permission the splash asks for it with code 200 and waits; a grant and a
 * denial both lead to the intro.
 */
package cv.x.file.manager.fileexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.intro.IntroActivity;


import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheIntroWhoseGetStartedOpensMainAndLaterStartsGoStraightToMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the image permission up front means the splash does not ask, so only its
        // delayed start is left.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Nothing is started until the looper runs the splash delay.
        assertNull(shadow.getNextStartedActivity());
        // Three seconds of looper time cover the splash delay.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the next screen.
        assertTrue(splash.isFinishing());

        // The device's primary storage, which the intro's all-files access check reads (Robolectric has none).
        ShadowEnvironment.addExternalDir("primary");
        // Made visible so the button clicks below take effect.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().visible().get();
        intro.findViewById(R.id.nextBtn).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Two next taps reach the last intro page; each waits a second for the page to change.
        intro.findViewById(R.id.nextBtn).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.getStartedBtn).getVisibility());
        intro.findViewById(R.id.getStartedBtn).performClick();
        // Get started opens the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Same application and preferences within one test, so this start sees what the intro
        // recorded; it goes to main, so the intro must have marked itself as seen.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionAsksAndOpensTheIntroOnceGranted() {
        // No permission is granted in this test, so the splash asks for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The grant below must answer with this same code.
        assertEquals(200, request.requestCode);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric records the permission request as a started activity with this action; it is
        // taken off here so the next read sees only later starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        // With no answer yet, nothing else starts and the splash stays open.
        assertFalse(splash.isFinishing());

        // A grant for the requested permissions resumes the flow.
        splash.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(IntroActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionStillOpensTheNextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The request intent is taken off first, so the intent read after the denial is the next
        // screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        splash.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // A denial still leads to the intro once the delay has run.
        assertEquals(IntroActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
