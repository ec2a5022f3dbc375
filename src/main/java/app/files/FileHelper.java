/*
 * Turns file data into display values and Android intents. formatDate and parseLsLine handle times
 * and root listing lines. The open methods build view intents over FileProvider or document Uris,
 * and shareLocalFiles picks one MIME type for a batch. The delete methods gather the chosen
 * entries and ask for confirmation. On internal or external storage, an unticked box moves the
 * files through PasteTask; every other delete is queued in DeleteService's task map and started as
 * a service.
 */
package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.DeleteService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.system.service.PasteTask;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.apps.FileListFragment;
import app.core.RootFileEntry;
import app.entry.FileInfo;
import app.entry.ItemDetails;
import app.file.FileBrowserUtils;
import app.share.ShareTask;
import app.storage.StorageType;
import dialogs.DeleteConfirmDialog;
import dialogs.DeleteProgressDialog;
import icons.IconHelper;
import mime.MimeResolver;

/**
 * The app's file helper: formats dates, reads `ls -l` lines, opens, shares and deletes files.
 * One instance is kept by AppConfig.
 */
public class FileHelper {
    // permissions, optional link count, owner, group, optional size, yyyy-MM-dd, HH:mm, name
    private static final Pattern LS_LINE = Pattern.compile(
            "^(\\S{10,11})\\s+(?:\\d+\\s+)?\\S+\\s+\\S+\\s+(?:(\\d+)\\s+)?(\\d{4}-\\d{2}-\\d{2})\\s+(\\d{2}:\\d{2})\\s+(.+)$");

    /**
     * Gives the medium date and then the time, both following the device locale and the user's
     * 12/24-hour setting.
     */
    public static String formatDate(long millis) {
        Context context = AppConfig.getContext();
        Date date = new Date(millis);
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * listFiles returns null when a folder cannot be listed, so this rules out folders that pass
     * the other two checks but still fail to list.
     */
    public static boolean canListFiles(File file) {
        return file.isDirectory() && file.canRead() && file.listFiles() != null;
    }

    /**
     * A symbolic link's target goes to the label; the path is the bare name, which the caller
     * joins to the folder.
     */
    public static RootFileEntry parseLsLine(String line) throws java.text.ParseException {
        // Trimmed because the pattern is anchored at both ends. A line that does not match throws
        // ParseException carrying the line.
        Matcher m = LS_LINE.matcher(line.trim());
        if (!m.matches()) throw new java.text.ParseException(line, 0);
        String name = m.group(5);
        String target = "";
        int arrow = name.indexOf(" -> ");
        // Only link entries are split at " -> ", so a regular file whose name holds that text
        // keeps it whole. For a link whose name field is sdcard -> /storage/self/primary, the name
        // becomes sdcard and the target becomes /storage/self/primary.
        if (m.group(1).startsWith("l") && arrow >= 0) {
            target = name.substring(arrow + 4);
            name = name.substring(0, arrow);
        }
        long size = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
        // Parsed in the default time zone with minute precision, so the seconds of the result are
        // always zero.
        long modified = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US)
                .parse(m.group(3) + " " + m.group(4)).getTime();
        RootFileEntry entry = new RootFileEntry(name, m.group(1), modified, size, false);
        // The label is empty for anything but a link, and RootShell.readEntry takes a non-empty
        // label as its cue to test the target for the directory flag.
        entry.setLabel(target);
        return entry;
    }

    public ItemDetails createItemDetails(int icon, String path, String title, String info, String sizeText,
                                         long sizeBytes, boolean isDirectory, boolean pinned, String dateMillis) {
        // The constructor takes title before path, unlike this method, and takes pinned last.
        // Folders get no MIME type; for files it is resolved from the title.
        return new ItemDetails(icon, title, path, info, sizeText,
                isDirectory ? null : MimeResolver.getMimeType(title), sizeBytes, isDirectory, dateMillis, pinned);
    }

    private static Uri uriFor(Context context, File file) {
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, a toast is shown instead of the exception
            // escaping.
            Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT).show();
        }
    }

    private static Intent viewIntent(Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        // The receiving app gets read and write access to this one Uri. A null type falls back to
        // the wildcard, so any viewer can match.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public void openFile(File file, Activity activity) {
        start(activity, viewIntent(uriFor(activity, file), MimeResolver.getMimeType(file.getName())));
    }

    public void openLocalFile(File file, Activity activity) {
        openFile(file, activity);
    }

    public void openDocumentFile(DocumentFile file, Activity activity) {
        start(activity, viewIntent(file.getUri(), file.getType()));
    }

    public void openLocalFileWith(File file, Activity activity) {
        // The wildcard type offers every viewer, and the chooser asks every time instead of using
        // a default app.
        Intent intent = viewIntent(uriFor(activity, file), "*/*");
        start(activity, Intent.createChooser(intent, activity.getString(R.string.open_with)));
    }

    public void openDocumentFileWith(DocumentFile file, Activity activity) {
        Intent intent = viewIntent(file.getUri(), "*/*");
        start(activity, Intent.createChooser(intent, activity.getString(R.string.open_with)));
    }

    public void shareLocalFiles(Activity activity, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        String mime = null;
        for (File file : files) {
            uris.add(uriFor(activity, file));
            String type = MimeResolver.getMimeType(file.getName());
            mime = mime == null || mime.equals(type) ? type : "*/*";
        }
        new ShareTask(activity, uris).execute(mime == null ? "*/*" : mime);
    }

    /**
     * Deletes the entries at the selected positions of files, after the user confirms, through
     * DeleteService (local says whether the source deletes for good).
     */
    public void deleteSelected(ArrayList<FileInfo> files, FileListFragment fragment, ArrayList<Integer> positions, boolean local) {
        ArrayList<FileInfo> selected = new ArrayList<>();
        for (int position : positions) {
            // Positions outside the list are dropped silently; if none remain, confirmDelete
            // returns without showing a dialog.
            if (position >= 0 && position < files.size()) selected.add(files.get(position));
        }
        confirmDelete(selected, fragment, local);
    }

    /** Deletes the entries at the selected positions, or the file alone when none is selected. */
    public void deleteSingle(FileInfo file, ArrayList<FileInfo> files, FileListFragment fragment, ArrayList<Integer> positions, boolean local) {
        ArrayList<FileInfo> selected = new ArrayList<>();
        for (int position : positions) {
            if (position >= 0 && position < files.size()) selected.add(files.get(position));
        }
        if (selected.isEmpty()) selected.add(file);
        confirmDelete(selected, fragment, local);
    }

    /**
     * Files of the device's storages go to the recycle bin unless "delete" is ticked; the others
     * are deleted for good.
     */
    private void confirmDelete(final ArrayList<FileInfo> selected, final FileListFragment fragment, final boolean local) {
        if (selected.isEmpty()) return;
        final Activity activity = fragment.getActivity();
        StorageType type = fragment.getCurrentFileSource().getLocation().getType();
        // Only internal and external storage offer the recycle bin; this flag both shows the
        // checkbox and picks the button label.
        final boolean trash = type == StorageType.INTERNAL || type == StorageType.EXTERNAL;
        // A single entry shows its name; several show only their count, for example 3.
        String names = selected.size() == 1 ? selected.get(0).getFileName() : String.valueOf(selected.size());
        new DeleteConfirmDialog(activity, 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete))
                .setCancelable(true)
                .setCheckBoxVisible(trash)
                .setTitle(activity.getString(R.string.delete))
                .setContentText(activity.getString(R.string.question_delete) + System.getProperty("line.separator") + names)
                .setStopButton(activity.getString(trash ? R.string.move_to_trash : R.string.delete), true, (view, checked) -> {
                    // With the box unticked on device storage, the entries are moved through
                    // PasteTask, with the source and destination both set to the current source
                    // and the current folder as the target. Nothing is sent to DeleteService in
                    // this case.
                    if (trash && !checked) {
                        PasteFileService.PasteSession session = new PasteFileService.PasteSession();
                        session.sourceSystem = session.destSystem = fragment.getCurrentFileSource();
                        session.files = selected;
                        session.destFolder = fragment.getHistory().top();
                        session.moving = true;
                        new PasteTask((MainActivity) activity, session, true, true).execute();
                        return;
                    }
                    int id = FileBrowserUtils.getTimeSeed();
                    // The task is put in the map before startService; the intent carries only its
                    // id, in DELETE_ID, and the is_local flag.
                    DeleteService.getTasks().put(id, new DeleteService.DeleteTask(fragment.getCurrentFileSource(), selected, fragment.getHistory().top()));
                    Intent intent = new Intent(activity, DeleteService.class);
                    intent.putExtra("DELETE_ID", id);
                    intent.putExtra("is_local", local);
                    activity.startService(intent);
                    // The progress dialog is sized by the number of entries, not by their bytes.
                    new DeleteProgressDialog(activity, selected.size(), IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete),
                            activity.getString(R.string.delete)).show();
                })
                .setHideButton(activity.getString(R.string.cancel), true, null)
                .show();
    }
}
