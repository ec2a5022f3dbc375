/*
 * Prepares a paste on a background thread and then hands it to PasteFileService. onPreExecute
 * shows a wait dialog. doInBackground sums the bytes to be written, compares them with the
 * destination's getSize result, and collects destination entries whose names match a selected
 * item. onPostExecute walks those conflicts one dialog at a time, building the kept list.
 * startPasteService then stores the session in the shared map and starts the service. A failure
 * cancels the task, and onCancelled shows the stored error or a generic message.
 */
package cv.x.file.manager.fileexplorer.system.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import app.apps.ResourceUtils;
import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import app.premium.AdManager;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.exception.ESException;

import dialogs.CheckBoxDialog;
import dialogs.PasteProgressDialog;
import dialogs.WaitDialog;

import icons.IconHelper;
import app.cloud.CloudEvents;
import errors.ErrorMessages;

import java.util.ArrayList;
import java.util.Stack;

public class PasteTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
    private PasteFileService.PasteSession session;
    WaitDialog dialog;
    /**
     * Filled on the background thread and only read on the UI thread after doInBackground returns.
     */
    private ArrayList<FileInfo> conflicts;
    private MainActivity activity;
    private boolean moving;
    private boolean deleting;
    private ArrayList<FileInfo> kept;
    /**
     * Position of the conflict currently being asked about; reaching conflicts.size() ends the
     * dialogs.
     */
    private int index = 0;
    private long bytesTotal = 0;
    private Exception error = null;

    public PasteTask(MainActivity activity, PasteFileService.PasteSession session, boolean moving, boolean deleting) {
        this.session = session;
        conflicts = new ArrayList<>();
        kept = new ArrayList<>();
        this.activity = activity;
        this.moving = moving;
        this.deleting = deleting;
    }

    /**
     * Same walk as the service's count, without a cancel check. The service clears these caches
     * again before its own count.
     */
    private void countBytes(PasteFileService.PasteSession session) {
        Stack<FileInfo> stack = new Stack<>();
        stack.addAll(session.files);
        for (; !stack.isEmpty();) {
            FileInfo item = stack.pop();
            if ((item != null) && item.isDirectory()) {
                try {
                    ArrayList<FileInfo> children = session.sourceSystem.listAndCache(item);
                    stack.addAll(children);
                } catch (Exception error) {
                }
            } else {
                if ((item != null) && item.isFile()) {
                    bytesTotal += item.getSize();
                }
            }
        }
    }

    private void askNextConflict() {
        // A delete skips the conflict dialogs and leaves keptFiles unset.
        if (deleting) {
            startPasteService();
            return;
        }
        if (index >= conflicts.size() || conflicts.size() == 0) {
            session.keptFiles = kept;
            startPasteService();
        } else {
            FileInfo itemConflict = conflicts.get(index);
            CheckBoxDialog confirmDialog = new CheckBoxDialog(activity, 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete),
                    ResourceUtils.getStringRes(R.string.paste),
                    ResourceUtils.getStringRes(R.string.item_already_exit),
                    ResourceUtils.getStringRes(R.string.already_exist) + " :\n\n" + itemConflict.getFileName());
            confirmDialog.show();
            // Unchecked adds the current conflict to kept and moves on; checked adds it and all
            // remaining ones. With 3 conflicts, choosing keep both for the first, then this button
            // with the box checked, leaves kept holding conflicts 2 and 3.
            confirmDialog.setHideButton(ResourceUtils.getStringRes(R.string.overwrite), true, new CheckBoxDialog.HideCheckListener() {
                @Override
                public void onCheck(View v, boolean isChecked) {
                    if (!isChecked) {
                        kept.add(conflicts.get(index));
                        index += 1;
                    } else {
                        for (int i = index; i < conflicts.size(); i++) {
                            kept.add(conflicts.get(i));
                        }
                        index = conflicts.size();
                    }
                    askNextConflict();
                }
            });
            // The handler does nothing.
            confirmDialog.setFirstButton(null, true, PasteTask::ignoreView);
            confirmDialog.setStopButton(ResourceUtils.getStringRes(R.string.keep_both), true, (view, isChecked) -> onKeepBoth(view, isChecked));
        }
    }

    private static void ignoreView(View v) {
    }

    private void onKeepBoth(View v, boolean isChecked) {
        // Ignores clicks after every conflict has been handled. Unchecked skips only the current
        // conflict; checked skips all remaining ones without adding them to kept.
        if (index < conflicts.size()) {
            if (!isChecked) {
                index += 1;
            } else {
                index = conflicts.size();
            }
            askNextConflict();
        }
    }

    private void startPasteService() {
        // Flags are set on the session here, and it is put in the map before startService, so
        // onHandleIntent finds it under this id.
        int pasteId = FileBrowserUtils.getTimeSeed();
        activity.onPasteStarted();
        if (deleting) {
            session.deleting = true;
            new PasteProgressDialog(activity, IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete),
                    ResourceUtils.getStringRes(R.string.delete)).show();
        } else {
            if (moving) {
                session.moving = true;
                new PasteProgressDialog(activity, IconHelper.getIcon(CommunityMaterial.Icon.cmd_content_paste),
                        ResourceUtils.getStringRes(R.string.moved)).show();
            } else {
                new PasteProgressDialog(activity, IconHelper.getIcon(CommunityMaterial.Icon.cmd_content_paste),
                        ResourceUtils.getStringRes(R.string.copy)).show();
            }
        }
        Intent intent = new Intent(activity, PasteFileService.class);
        intent.putExtra("PASTE_ID", pasteId);
        PasteFileService.getSessions().put(pasteId, session);
        activity.startService(intent);
    }

    /**
     * Closes the wait dialog and shows an ad; any exception from either is ignored.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.close();
            }
            AdManager.getInstance().showAd(activity);
        } catch (Exception error) {
        }
    }

    public ArrayList<FileInfo> doInBackground(Void... params) {
        try {
            countBytes(session);
            // Compares the free space of the destination folder against the bytes to copy.
            if (session.destSystem.getSize(session.destFolder) < bytesTotal) {
                error = ESException.insufficientSpace();
                // After cancel, onCancelled runs instead of onPostExecute.
                cancel(true);
                return conflicts;
            }
            ArrayList<FileInfo> files = session.destSystem.listRaw(session.destFolder);
            for (FileInfo file : files) {
                for (FileInfo selected : session.files) {
                    // Names are compared exactly. A destination entry is added once for each
                    // selected item with the same name.
                    if (file.getFileName().equals(selected.getFileName())) {
                        conflicts.add(file);
                    }
                }
            }
        } catch (Exception exc) {
            error = exc;
            cancel(true);
            return null;
        }
        return conflicts;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> result) {
        super.onPostExecute(result);
        dismissDialog();
        // Conflicts are asked about only when the background step was not cancelled.
        if (!isCancelled()) {
            askNextConflict();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
        // Shows the stored exception, or a generic message when the task was cancelled without
        // one.
        if (error != null) {
            ErrorMessages.showError(activity, error, session.destSystem);
        } else {
            CloudEvents.showMessage(activity, activity.getString(R.string.unable_to_process_request), null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown before the background work and closed by dismissDialog on both outcomes.
        dialog = FileBrowserUtils.showProgressDialog(activity);
    }
}
