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
     * Maps a file path to its service id so the same single file is not downloaded twice at once.
     * Entries are never removed here, so a path stays blocked for the life of the process.
     */
    public static HashMap<String, Integer> downloadIds = new HashMap<>();

    public static void start(AppCompatActivity context, FileSource session, ArrayList<FileInfo> files, FileInfo destinationFile, String action)
    {
        startInternal(context, session, files, action, destinationFile);
    }

    public static void startSingle(AppCompatActivity context, FileSource fromFile, FileInfo file, FileInfo destinationFile, String destinationWorkspaceId)
    {
        ArrayList<FileInfo> sel = new ArrayList<>();
        sel.add(file);
        startInternal(context, fromFile, sel, destinationWorkspaceId, destinationFile);
    }

    private static Integer getDownloadId(String path)
    {
        return downloadIds.get(path);
    }

    private static void startInternal(AppCompatActivity context, FileSource fileSource, ArrayList<FileInfo> files,
                                      String destinationWorkspaceId, FileInfo destinationFile)
    {
        try
        {
            if (files.size() == 1)
            {
                String path = files.get(0).getPath();
                Integer downloadId = getDownloadId(path);
                // Only single-file requests are deduplicated; multi-file requests always start a
                // new download.
                if (downloadId == null)
                {
                    int conversionId = FileBrowserUtils.getTimeSeed();
                    downloadIds.put(path, conversionId);
                    startDownloadService(context, fileSource, files, destinationWorkspaceId, destinationFile, conversionId);
                    return;
                }

                // A duplicate request only shows a progress dialog; no new service is started.
                showProgress(context, 0);
            }
            else
            {
                startDownloadService(context, fileSource, files, destinationWorkspaceId, destinationFile, FileBrowserUtils.getTimeSeed());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showProgress(AppCompatActivity context, int conversionId)
    {
        // The conversionId argument is not used; the dialog is always created with 0.
        new DownloadProgressDialog(context, 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_download),
                ResourceUtils.getStringRes(R.string.Download)).show();
    }

    public static void startDownloadService(AppCompatActivity context, FileSource fileSource, ArrayList<FileInfo> files,
                                            String destinationWorkspaceId, FileInfo destinationFile, int conversionId)
    {
        showProgress(context, conversionId);
        Intent id = new Intent(context, DownloadService.class);
        id.putExtra("DOWNLOAD_ID", conversionId);
        if (!TextUtils.isEmpty(destinationWorkspaceId))
        {
            id.putExtra("ACTION", destinationWorkspaceId);
        }
        DownloadService.DownloadTask downloadTask = new DownloadService.DownloadTask(fileSource, files, destinationFile);
        // The task is registered under its id before the service starts, so the service can look
        // it up by DOWNLOAD_ID.
        DownloadService.getTasks().put(conversionId, downloadTask);
        context.startService(id);
    }
}
