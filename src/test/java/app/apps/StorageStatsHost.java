package app.apps;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.UUID;

/**
 * Host stand-in for the device's storage statistics (Robolectric answers no StorageStatsManager
 * query by uid): the sizes of the installed packages that run under the uid, measured on their
 * real folders. The cache bytes are the package's cache, code cache and external cache folders,
 * which the system empties when the user confirms its clear-cache screen (clearCaches).
 */
@Implements(StorageStatsManager.class)
public class StorageStatsHost {

    /**
     * Sums every installed package whose uid matches, so packages sharing a uid add up; with no
     * match the stats stay all zero.
     */
    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StorageStats stats = new StorageStats();
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo.uid != uid) continue;
            Context pkg = app.createPackageContext(info.packageName, 0);
            stats.codeBytes += size(new File(info.applicationInfo.publicSourceDir));
            stats.dataBytes += size(new File(info.applicationInfo.dataDir));
            // getExternalCacheDir can return null when there is no external storage; size() counts
            // a null or missing folder as 0 bytes.
            stats.cacheBytes += size(pkg.getCacheDir()) + size(pkg.getCodeCacheDir())
                    + size(pkg.getExternalCacheDir());
        }
        return stats;
    }

    /** What the system does for StorageManager.ACTION_CLEAR_APP_CACHE once the user confirms. */
    public static void clearCaches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            Context pkg = app.createPackageContext(info.packageName, 0);
            for (File cache : new File[]{pkg.getCacheDir(), pkg.getCodeCacheDir(), pkg.getExternalCacheDir()}) {
                // cleanDirectory empties the folder but keeps it, so the cache folders still exist
                // after clearing.
                if (cache != null && cache.isDirectory()) FileUtils.cleanDirectory(cache);
            }
        }
    }

    /**
     * A null or missing file counts as 0 bytes, so a package without one of these folders adds
     * nothing.
     */
    private static long size(File file) {
        return file != null && file.exists() ? FileUtils.sizeOf(file) : 0;
    }
}
