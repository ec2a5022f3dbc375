/*
 * Runs the file actions that a browsing fragment offers: compressing a selection into a zip,
 * creating files and folders, opening and sharing entries, and returning entries to a calling
 * activity. Instance methods read the current source, history top and activity from the host
 * fragment, while the static helpers take the fragment or activity as arguments. Each action first
 * checks whether its entries are local or exist in the source. When they don't, it hands them to
 * DownloadLauncher with an action tag that names what to do after the download. Creation results
 * arrive through bolts tasks continued on the UI thread and are posted as EventBus events. Return
 * actions set an activity result and finish the activity.
 */
package app.apps;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import org.greenrobot.eventbus.EventBus;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.CompressService;

import dialogs.CompressProgressDialog;
import dialogs.PasswordDialog;

import errors.ErrorMessages;

import app.cloud.CloudEvents;
import events.ExtractDoneEvent;
import events.FileCreatedEvent;

import app.browse.source.SourceFactory;

import icons.IconHelper;

import mime.MimeTypes;

import app.entry.FileInfo;

import provider.UriHelper;

import bolts.Continuation;
import bolts.Task;

import app.browse.source.FallbackFileSource;
import app.browse.source.FileSource;
import app.browse.source.LocalFileSystem;

import app.files.DownloadLauncher;
import app.files.SearchTasks;

import app.file.FileBrowserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileActions {
    /**
     * Fragment the instance methods work through: its current file source, history, activity and
     * fileRepository are read again on each call.
     */
    FileListFragment host;

    public FileActions(FileListFragment fileListFragment) {
        this.host = fileListFragment;
    }

    /**
     * Compress parameters parked on the activity's pendingCopyTarget while storage access is
     * requested; startCompress fills all four fields together.
     */
    public static class CompressRequest {
        public ArrayList<FileInfo> files;
        public String archiveName;
        public String destDir;
        public String password;
    }

    /**
     * The entry point for compression: it rejects an empty selection, sends non-local entries to
     * be downloaded first, and only then asks for the archive name and password.
     */
    public static void showCompressDialog(final FileListFragment fileListFragment, final ArrayList<FileInfo> arrayList) {
        // With nothing selected there is no first entry to name the archive after, so an alert is
        // shown instead of the dialog.
        if (arrayList.size() == 0) {
            CloudEvents.showAlert(fileListFragment.getMainActivity(), fileListFragment.getMainActivity().getString(R.string.unable_to_process_request), null);
            return;
        }
        // When any entry is not local, ensureLocalFiles has already started a download, so no
        // dialog is shown.
        if (!ensureLocalFiles(fileListFragment, arrayList)) {
            return;
        }
        PasswordDialog passwordDialog = new PasswordDialog(fileListFragment.getContext(), 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_zip_box),
                ResourceUtils.getStringRes(R.string.enterzipname), ResourceUtils.getStringRes(R.string.compress));
        passwordDialog.show();
        passwordDialog.setNameHidden(false);
        passwordDialog.setPasswordHidden(false);
        // The name field is prefilled from the first entry, e.g. "photo.jpg" becomes "photo.zip".
        passwordDialog.setNameText(defaultArchiveName(arrayList.get(0)));

        passwordDialog.setHideButton(ResourceUtils.getStringRes(R.string.cancel), true, new PasswordDialog.HideClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        passwordDialog.setStopButton(ResourceUtils.getStringRes(R.string.create), true, new PasswordDialog.InputConfirmListener() {
            @Override
            public void onConfirm(View view, String name, String password) {
                // A null name does nothing; an empty name, or one that is exactly ".zip" (the bare
                // extension), gets an alert and the dialog's result is dropped.
                if (name != null) {
                    if (TextUtils.isEmpty(name) || TextUtils.equals(name, ".zip")) {
                        CloudEvents.showAlert(fileListFragment.getMainActivity(), ResourceUtils.getStringRes(R.string.name_empty), null);
                    } else {
                        startCompress(fileListFragment, arrayList, name, password);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when every entry is local, and true for an empty list. The scan stops at
     * the first non-local entry and then passes the whole list, not just the remote part, to
     * DownloadLauncher.
     */
    public static boolean ensureLocalFiles(FileListFragment fileListFragment1, ArrayList<FileInfo> arrayList) {
        ArrayList arrayList2 = new ArrayList();
        Iterator<FileInfo> it = arrayList.iterator();
        boolean z = true;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            FileInfo next = it.next();
            if (next.isLocal()) {
                arrayList2.add(fileListFragment1.getCurrentFileSource().getUri(next));
            } else {
                z = false;
                break;
            }
        }
        if (z) {
            return true;
        }
        // The action tag "FILE_COMPRESS_ACTION" travels with the download, and the history top is
        // passed as its location; false tells the caller to stop.
        DownloadLauncher.start(fileListFragment1.getMainActivity(), fileListFragment1.getCurrentFileSource(), arrayList, fileListFragment1.getHistory().top(), "FILE_COMPRESS_ACTION");
        return z;
    }

    /**
     * Builds a CompressTask that writes into fileInfo and hands it to CompressService through the
     * service's static task map rather than through the intent.
     */
    public static void startCompressService(FileListFragment fileListFragment1, ArrayList<FileInfo> arrayList, String archiveName, String password, FileInfo fileInfo) {
        LocalFileSystem localSource = SourceFactory.getLocalFileSystem();

        FallbackFileSource fallbackSource = SourceFactory.getFallbackSource(null);

        CompressService.CompressTask compressTask = new CompressService.CompressTask(arrayList, localSource, fallbackSource, fileInfo, password, archiveName);
        // The time seed is both the map key and the "COMPRESS_ID" extra, so the service can find
        // its task. The task is put in the map before startService so that it is present when the
        // service reads the id.
        int timeSeed = FileBrowserUtils.getTimeSeed();
        Intent intent = new Intent(fileListFragment1.getMainActivity(), CompressService.class);
        intent.putExtra("COMPRESS_ID", timeSeed);
        CompressService.getTasks().put(timeSeed, compressTask);
        fileListFragment1.getMainActivity().startService(intent);
        // The progress dialog is built on the static FileListFragment.mainActivity, not on the
        // passed fragment's activity.
        new CompressProgressDialog(FileListFragment.mainActivity, 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_zip_box), ResourceUtils.getStringRes(R.string.compress)).show();
    }

    /**
     * Strips from the last dot only when the name has a dot after its first character.
     * "report.tar.gz" gives "report.tar.zip", ".bashrc" keeps its leading dot and gives
     * ".bashrc.zip", and "notes" gives "notes.zip".
     */
    public static String defaultArchiveName(FileInfo fileInfo) {
        String fileName = fileInfo.getFileName();
        if (fileName.indexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName + ".zip";
    }

    /**
     * Cancel handler for the folder dialog; the view argument is ignored.
     */
    private static void dismissDialog(PasswordDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Creates the folder named by the dialog input inside fileInfo on fileSource; the password
     * argument is not read.
     */
    private void createFolder(final FileSource fileSource, final FileInfo fileInfo, final boolean z, View v, String name, String password) {
        if (!TextUtils.isEmpty(name)) {
            // The continuation runs on Task.UI_THREAD_EXECUTOR because it shows toasts and alerts.
            SearchTasks.createDirectoryAsync(fileSource, fileInfo, name).continueWith(new Continuation<FileInfo, Object>() {
                @Override
                public Object then(Task<FileInfo> task) throws Exception {
                    // A faulted task shows the error's own message as a toast, and a generic
                    // message only when no error object is attached.
                    if (task.isFaulted()) {
                        Throwable error = task.getError();
                        if (error != null) {
                            CloudEvents.showToastText(error.getMessage());
                        } else {
                            FileBrowserUtils.showMessage(host.getActivity(), ResourceUtils.getStringRes(R.string.unable_to_process_request));
                        }
                    } else {
                        if (z) {
                            EventBus.getDefault().post(new ExtractDoneEvent());
                        } else {
                            EventBus.getDefault().post(new ExtractDoneEvent());
                        }
                        // FileCreatedEvent carries the new entry from task.getResult(), so
                        // listeners can insert it without rescanning.
                        EventBus.getDefault().post(new FileCreatedEvent(task.getResult()));

                        CloudEvents.showToast(R.string.file_create);
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // An empty name never reaches SearchTasks; the alert is shown on the host's activity.
            CloudEvents.showAlert(host.getMainActivity(), host.getResources().getString(R.string.folder_text_empty), null);
        }
    }

    /**
     * The first URI starts the ClipData and the rest are appended, so the list must not be empty.
     */
    public static void returnUrisResult(MainActivity mainActivity, ArrayList<Uri> arrayList) {
        Intent intent = new Intent();
        ClipData clipData = new ClipData(null, new String[]{"*/*"}, new ClipData.Item(arrayList.get(0)));
        for (int i2 = 1; i2 < arrayList.size(); i2++) {
            clipData.addItem(new ClipData.Item(arrayList.get(i2)));
        }
        intent.setClipData(clipData);
        mainActivity.setResult(Activity.RESULT_OK, intent);
        mainActivity.finish();
    }

    /**
     * Files for which Uri.fromFile throws are left out, so the list passed on can be shorter than
     * the input.
     */
    public static void returnFilesResult(ArrayList<File> arrayList, MainActivity mainActivity) {
        ArrayList<Uri> arrayList2 = new ArrayList<>();
        for (File file : arrayList) {
            try {
                arrayList2.add(Uri.fromFile(file));
            } catch (Exception ignored) {
            }
        }
        returnUrisResult(mainActivity, arrayList2);
    }

    /**
     * Returns one picked URI. In ringtone-picker mode it adds the URI's MIME type and the
     * RingtoneManager picked-URI extra, which a ringtone caller reads.
     */
    public static void returnUriResult(MainActivity mainActivity, Uri uri) {
        // The flag is cleared before the activity finishes, in both branches.
        mainActivity.returnIntentFlag = false;
        Intent intent = new Intent();
        if (mainActivity.presenter.isRingtonePicker) {
            intent.setDataAndType(uri, FileBrowserUtils.getUriMimeType(uri, mainActivity));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            mainActivity.setResult(Activity.RESULT_OK, intent);
            mainActivity.finish();
            return;
        }
        intent.setData(uri);
        mainActivity.setResult(Activity.RESULT_OK, intent);
        mainActivity.finish();
    }

    public static void returnFileResult(MainActivity mainActivity, File file) {
        mainActivity.returnIntentFlag = false;
        Intent intent = new Intent();
        if (mainActivity.presenter.isRingtonePicker) {
            Uri uri = UriHelper.getContentUri(file.getPath(), mainActivity);
            // Prints the URI and its MIME type to standard output, separated by a tab.
            System.out.println(uri.toString() + "\t" + MimeTypes.getMimeType(file));
            intent.setDataAndType(uri, MimeTypes.getMimeType(file));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            mainActivity.setResult(Activity.RESULT_OK, intent);
            mainActivity.finish();
            return;
        }
        intent.setData(Uri.fromFile(file));
        mainActivity.setResult(Activity.RESULT_OK, intent);
        mainActivity.finish();
    }

    /**
     * Internal or external sources compress straight into the current history top. For any other
     * source the request is stored on the activity and storage access is requested with
     * "COMPRESS_FILE_TAG", and nothing here starts compression.
     */
    private static void startCompress(FileListFragment fileListFragment1, ArrayList<FileInfo> arrayList, String archiveName, String password) {
        if (fileListFragment1.getCurrentFileSource().isInternal() || fileListFragment1.getCurrentFileSource().isExternal()) {
            startCompressService(fileListFragment1, arrayList, archiveName, password, fileListFragment1.getCurrentFileSource().history.top());
            return;
        }
        // All four fields are filled before requestAccess, so whatever handles the access result
        // finds a complete request; destDir is kept as a path string.
        fileListFragment1.getMainActivity().pendingCopyTarget = new CompressRequest();
        fileListFragment1.getMainActivity().pendingCopyTarget.files = arrayList;
        fileListFragment1.getMainActivity().pendingCopyTarget.archiveName = archiveName;
        fileListFragment1.getMainActivity().pendingCopyTarget.destDir = fileListFragment1.getCurrentFileSource().history.top().getPath();
        fileListFragment1.getMainActivity().pendingCopyTarget.password = password;
        ExternalSource.requestAccess(fileListFragment1.getMainActivity(), "COMPRESS_FILE_TAG");
    }

    /**
     * An entry that exists in the current source is opened by its source URI; otherwise it is
     * downloaded first, tagged "FILE_OPEN_ACTION".
     */
    public void openFile(FileInfo fileInfo) {
        if (host.getCurrentFileSource().exists(fileInfo)) {
            ExternalSource.openUri((MainActivity) host.getActivity(), host.getCurrentFileSource().getUri(fileInfo));
        } else {
            DownloadLauncher.startSingle(host.getMainActivity(), host.getCurrentFileSource(), fileInfo, host.getHistory().top(), "FILE_OPEN_ACTION");
        }
    }

    /**
     * Same dialog flow as the folder dialog, but it creates a file through
     * SearchTasks.createFileAsync.
     */
    void showNewFileDialog(final FileSource source, final FileInfo parent, final boolean z) {
        final PasswordDialog passwordDialog = new PasswordDialog(host.getContext(), 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_file_plus),
                ResourceUtils.getStringRes(R.string.newfile), ResourceUtils.getStringRes(R.string.create_file));
        passwordDialog.show();
        passwordDialog.setNameHidden(false);
        passwordDialog.setPasswordHidden(true);
        passwordDialog.setHideButton(ResourceUtils.getStringRes(R.string.cancel), true, new PasswordDialog.HideClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        passwordDialog.setStopButton(ResourceUtils.getStringRes(R.string.create), true, new PasswordDialog.InputConfirmListener() {
            @Override
            public void onConfirm(View view, String name, String password) {
                // An empty name shows an alert and keeps the async call from starting.
                if (TextUtils.isEmpty(name)) {
                    CloudEvents.showAlert(host.getMainActivity(), host.getResources().getString(R.string.file_name_empty), null);
                } else {
                    SearchTasks.createFileAsync(source, parent, name).continueWith(new Continuation<FileInfo, Object>() {
                        @Override
                        public Object then(Task<FileInfo> task) throws Exception {
                            if (task.isFaulted()) {
                                Exception error = task.getError();
                                if (error != null) {
                                    // Failures go through ErrorMessages.showError with the source,
                                    // unlike createFolder, which shows the raw message as a toast.
                                    ErrorMessages.showError(host.getActivity(), error, source);
                                } else {
                                    FileBrowserUtils.showMessage(host.getActivity(), ResourceUtils.getStringRes(R.string.unable_to_process_request));
                                }
                            }
                            else{
                                if (z) {
                                EventBus.getDefault().post(new ExtractDoneEvent());
                            } else {
                                EventBus.getDefault().post(new ExtractDoneEvent());
                            }
                            // Posted after ExtractDoneEvent and before the success toast, carrying
                            // the created entry.
                            EventBus.getDefault().post(new FileCreatedEvent(task.getResult()));
                            CloudEvents.showToast(R.string.file_create);
                            }
                            return null;
                        }
                        }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
    }

    /**
     * Both buttons delegate to helpers: cancel to dismissDialog and create to createFolder, which
     * gets the typed name and password.
     */
    void showNewFolderDialog(final FileSource fileSource, final FileInfo fileInfo, final boolean z) {
        final PasswordDialog passwordDialog = new PasswordDialog(host.getContext(), 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_folder_plus),
                ResourceUtils.getStringRes(R.string.newfolder), ResourceUtils.getStringRes(R.string.create_folder));
        passwordDialog.show();

        passwordDialog.setNameHidden(false);
        passwordDialog.setPasswordHidden(true);
        passwordDialog.setHideButton(ResourceUtils.getStringRes(R.string.cancel), true, (view) -> dismissDialog(passwordDialog, view));
        passwordDialog.setStopButton(ResourceUtils.getStringRes(R.string.create), true, (view, s1, s2) -> createFolder(fileSource, fileInfo, z, view, s1, s2));
    }

    /**
     * Opens an entry through fileRepository by the kind of local object the source returns for it.
     * Missing entries are downloaded with the same "FILE_OPEN_ACTION" tag that openFile uses.
     */
    public void openCachedFile(FileInfo fileInfo) {
        if (host.getCurrentFileSource().exists(fileInfo)) {
            Object fileId = host.getCurrentFileSource().getLocalFile(fileInfo);
            Log.d("robin", " casey cached files");
            // Only File and DocumentFile ids are handled; any other id type does nothing.
            if (fileId instanceof File) {
                host.fileRepository.openLocalFile((File) fileId, host.getMainActivity());
                Log.d("robin", " casey instanceof files ");
            } else if (fileId instanceof DocumentFile) {
                host.fileRepository.openDocumentFile((DocumentFile) fileId, host.getMainActivity());
                Log.d("robin", " k files");
            }
        } else {
            DownloadLauncher.startSingle(host.getMainActivity(), host.getCurrentFileSource(), fileInfo, host.getHistory().top(), "FILE_OPEN_ACTION");
            Log.d("robin", "else part ached files");
        }
    }

    public void openWith(FileInfo fileInfo) {
        if (host.getCurrentFileSource().exists(fileInfo)) {
            Object fileId = host.getCurrentFileSource().getLocalFile(fileInfo);
            // Any id that is neither a File nor an DocumentFile returns without opening and without
            // downloading.
            if (fileId instanceof File) {
                host.fileRepository.openLocalFileWith((File) fileId, host.getMainActivity());
                return;
            } else if (fileId instanceof DocumentFile) {
                host.fileRepository.openDocumentFileWith((DocumentFile) fileId, host.getMainActivity());
                return;
            } else {
                return;
            }
        }
        // Only entries missing from the source reach this download, tagged
        // "FILE_OPEN_WITH_ACTION".
        DownloadLauncher.startSingle(host.getMainActivity(), host.getCurrentFileSource(), fileInfo, host.getHistory().top(), "FILE_OPEN_WITH_ACTION");
    }

    /**
     * Returns the entry to the calling activity, which finishes it. An entry missing from the
     * source is downloaded first with "FILE_RETURN_INTENT_ACTION".
     */
    public void returnFileIntent(FileInfo fileInfo) {
        if (host.getCurrentFileSource().exists(fileInfo)) {
            Object fileId = host.getCurrentFileSource().getLocalFile(fileInfo);
            // A File id returns a file result; an DocumentFile id returns the source's URI for the entry
            // instead.
            if (fileId instanceof File) {
                returnFileResult(host.getMainActivity(), (File) fileId);
                return;
            } else if (fileId instanceof DocumentFile) {
                returnUriResult(host.getMainActivity(), host.getCurrentFileSource().getUri(fileInfo));
                return;
            } else {
                return;
            }
        }
        DownloadLauncher.startSingle(host.getMainActivity(), host.getCurrentFileSource(), fileInfo, host.getHistory().top(), "FILE_RETURN_INTENT_ACTION");
    }

    /**
     * Shares the entries directly only when all of them are local. Like ensureLocalFiles, the
     * first non-local entry stops the scan and sends the whole list to download with
     * "FILE_SHARE_ACTION".
     */
    public void shareFiles(ArrayList<FileInfo> arrayList) {
        ArrayList<File> arrayList2 = new ArrayList<>();
        Iterator<FileInfo> it = arrayList.iterator();
        boolean z = true;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            FileInfo next = it.next();
            if (next.isLocal()) {
                // Local entries are rebuilt as File objects from their full path, not taken from
                // the source.
                arrayList2.add(new File(next.getFullPath()));
            } else {
                z = false;
                break;
            }
        }
        // An empty input list also lands here and calls shareLocalFiles with an empty list.
        if (z) {
            host.fileRepository.shareLocalFiles(host.getMainActivity(), arrayList2);
            return;
        }
        DownloadLauncher.start(host.getMainActivity(), host.getCurrentFileSource(), arrayList, host.getHistory().top(), "FILE_SHARE_ACTION");
    }
}
