package app.apps;

import android.content.Intent;
import android.net.Uri;

import cv.x.file.manager.fileexplorer.activities.MainActivity;

/** Storage reached through the system's document UI: asks for a folder, opens a document. */
public class ExternalSource {

    /** The request code of the folder-access request. */
    public static final int REQUEST_ACCESS = 4010;
    /** What the last access request was for, read when the activity gets the result. */
    public static String pendingTag;

    public static void requestAccess(MainActivity activity, String tag) {
        // Set before launching. A second request overwrites it, so only the latest request's tag
        // is kept.
        pendingTag = tag;
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_ACCESS);
    }

    public static void openUri(MainActivity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is always shown, with the default title since none is given.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
