package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import app.file.FileBrowserUtils;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.proad.InAppActivity;

/** The Pro page: an unpaid user gets the exit dialog; a purchase makes the user premium. */
@RunWith(RobolectricTestRunner.class)
public class ProFragmentTest {

    @After
    public void forgetPremium() throws Exception {
        FileBrowserUtils.cachedFlag = null;
        AppSteps.newEventBus();
    }

    @Test
    public void unpaidSeesExitDialogUntilProIsPurchased() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no_button).performClick();
        assertFalse(main.isFinishing());

        main.findViewById(R.id.pro).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), next.getComponent().getClassName());
        InAppActivity page = Robolectric.buildActivity(InAppActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView perks = page.findViewById(R.id.recycleView);
        assertEquals(3, perks.getAdapter().getItemCount());

        BillingClient.purchaseForTest(new Purchase(
                "{\"productId\":\"filemanager.fileexplorer.manager_pro\",\"purchaseState\":0}", ""));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(page.getString(R.string.subscribed), ((TextView) page.findViewById(R.id.payment)).getText().toString());
        assertTrue(FileBrowserUtils.isAllowed());

        MainActivity premium = startMain();
        Dialog before = ShadowDialog.getLatestDialog();
        premium.onBackPressed();
        premium.onBackPressed();
        assertTrue(before == ShadowDialog.getLatestDialog() || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(premium.isFinishing());
    }

    private static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }
}
