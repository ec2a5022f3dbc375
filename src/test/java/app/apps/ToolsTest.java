package app.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

/** The tools hub from the drawer's "function" item, and its app manager listing installed apps. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
    }

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void drawerFunctionOpensToolsThenAppManagerListsInstalledApps() throws Exception {
        install("org.example.notes", "Notes");
        install("org.example.atlas", "Atlas");
        MainActivity main = AppSteps.startApp();
        main.openDrawer();
        ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(R.id.function).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof ToolsFragment);

        current(main).getView().findViewById(R.id.tool_apps).performClick();
        List<String> rows = new ArrayList<>();
        // The loader lists the packages on a background thread.
        for (long end = System.currentTimeMillis() + 120_000; !rows.contains("Notes org.example.notes") && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            assertTrue(current(main) instanceof AppsFragment);
            RecyclerView list = current(main).getView().findViewById(R.id.list);
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            rows.clear();
            for (int j = 0; j < list.getChildCount(); j++) {
                rows.add(((TextView) list.getChildAt(j).findViewById(R.id.firstline)).getText()
                        + " " + ((TextView) list.getChildAt(j).findViewById(R.id.packes)).getText());
            }
        }
        assertTrue(rows.toString(), rows.contains("Atlas org.example.atlas"));
        // Sorted by name (the default "sortbyApps" 0).
        assertTrue(rows.toString(), rows.indexOf("Atlas org.example.atlas") < rows.indexOf("Notes org.example.notes"));
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
