/*
 * Picks a row icon resource by checking MIME prefixes and substrings in order, falling back to the
 * generic file icon.
 */
package icons;

import android.content.res.Resources;

import cv.x.file.manager.fileexplorer.R;

/** The row icon for a MIME type. */
public class IconResolver {

    public static int getIconRes(Resources resources, String mime) {
        // A null type gets the generic file icon instead of failing.
        if (mime == null) {
            return R.drawable.ic_file;
        }
        if (mime.startsWith("image/")) {
            return R.drawable.ic_photos;
        }
        if (mime.startsWith("video/")) {
            return R.drawable.ic_videos;
        }
        if (mime.startsWith("audio/")) {
            return R.drawable.ic_music_file;
        }
        if (mime.equals("application/vnd.android.package-archive")) {
            return R.drawable.ic_apk;
        }
        // Substring tests, so "application/x-rar-compressed" and "application/x-tar" both get the
        // zip icon; image, video and audio types were already matched above.
        if (mime.contains("zip") || mime.contains("rar") || mime.contains("tar") || mime.contains("compressed")) {
            return R.drawable.ic_zip;
        }
        return R.drawable.ic_file;
    }
}
