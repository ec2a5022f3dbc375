/*
 * Starts background downloads through DownloadService and shows a progress dialog while they run.
 * Both public entry points build a file list and hand it to startInternal. For a single file,
 * startInternal looks up the file's path in the shared downloadIds map. A new path gets a fresh id
 * and a DownloadTask that is registered under that id in the service's task map. For a path
 * already in the map, only the progress dialog is shown and nothing new is started.
 */
package app.files;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;

import app.file.FileBrowserUtils;

import app.apps.ResourceUtils;

import app.browse.source.FileSource;

import app.entry.FileInfo;

import icons.IconHelper;

import dialogs.DownloadProgressDialog;

/**
 * {@link DownloadService} launcher utility
 */
public class DownloadLauncher
{
    /**
     * Maps a single file's path to the id its download was started with; it is static, so it is
     * shared by every caller in the process.
     */
    public static HashMap<String, Integer> downloadIds = new HashMap<>();

    public static void start(AppCompatActivity context, FileSource session, ArrayList<FileInfo> files, FileInfo destinationFile, String action)
    {
        startInternal(context, session, files, action, destinationFile);
    }

    /**
     * Wraps the one file in a list so that it takes the single-file branch of startInternal.
     */
    public static void startSingle(AppCompatActivity context, FileSource source, FileInfo file, FileInfo destinationFile, String action)
    {
        ArrayList<FileInfo> sel = new ArrayList<>();
        sel.add(file);
        startInternal(context, source, sel, action, destinationFile);
    }

    private static Integer getDownloadId(String path)
    {
        return downloadIds.get(path);
    }

    /**
     * Exceptions are printed and swallowed, so a caller gets no sign that a start failed.
     */
    private static void startInternal(AppCompatActivity context, FileSource fileSource, ArrayList<FileInfo> files,
                                      String action, FileInfo destinationFile)
    {
        try
        {
            // Only single-file requests are de-duplicated by path; each multi-file request always
            // starts a new download.
            if (files.size() == 1)
            {
                String path = files.get(0).getPath();
                Integer downloadId = getDownloadId(path);
                if (downloadId == null)
                {
                    int id = FileBrowserUtils.getTimeSeed();
                    // The id is recorded before the service starts, so a second request for the
                    // same path reaches the branch below instead of starting again.
                    downloadIds.put(path, id);
                    startDownloadService(context, fileSource, files, action, destinationFile, id);
                    return;
                }

                // The path already has a download id, so the dialog is shown again but no second
                // task is queued.
                showProgress(context, 0);
            }
            else
            {
                // Multi-file batches get an id that is never stored in downloadIds.
                startDownloadService(context, fileSource, files, action, destinationFile, FileBrowserUtils.getTimeSeed());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showProgress(AppCompatActivity context, int downloadId)
    {
        // The downloadId argument is not used; the dialog is always created with 0.
        new DownloadProgressDialog(context, 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_download),
                ResourceUtils.getStringRes(R.string.Download)).show();
    }

    public static void startDownloadService(AppCompatActivity context, FileSource fileSource, ArrayList<FileInfo> files,
                                            String action, FileInfo destinationFile, int downloadId)
    {
        // The dialog is shown before the service starts, on the calling activity.
        showProgress(context, downloadId);
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("DOWNLOAD_ID", downloadId);
        if (!TextUtils.isEmpty(action))
        {
            intent.putExtra("ACTION", action);
        }
        DownloadService.DownloadTask downloadTask = new DownloadService.DownloadTask(fileSource, files, destinationFile);
        // The task is stored under the same id as the DOWNLOAD_ID extra, and it is stored before
        // startService is called.
        DownloadService.getTasks().put(downloadId, downloadTask);
        context.startService(intent);
    }
}
