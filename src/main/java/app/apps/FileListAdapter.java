/*
 * Backs a RecyclerView of FileInfo entries shown as a one-column list or a grid, where a
 * three-column grid gives native ad entries a full row through its span lookup. Each row is bound
 * with a name, an icon or an image-loader thumbnail, a date and a size, and selection state kept
 * in a position-keyed SparseBooleanArray. Taps go to the fragment, and long presses and
 * toggleSelection change the selection, refresh the rows, update the title and size summary, and
 * open or close the fragment's action mode. The per-row "more" button opens a bottom sheet whose
 * choice comes back as a drawable id, and onMenuAction turns that id into a clipboard move or
 * copy, rename, compress, hide or unhide rename, restore through PasteFileService, properties
 * dialog or delete. Much of the shared state lives on the fragment and in static fields of
 * MainActivity and FileListFragment, so the call order matters, as in pasteFiles.
 */
package app.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.file.FileBrowserUtils;
import app.file.FileKind;
import app.file.FileSelectionState;
import app.file.NativeAdAdapter;
import dialogs.DeleteConfirmDialog;
import dialogs.PasteProgressDialog;
import app.core.DirectoryReader;
import app.core.RootFileEntry;
import icons.IconHelper;
import guard.FileGuard;
import icons.IconResolver;
import app.entry.FileInfo;
import app.properties.PropertiesDialog;
import app.storage2.HiddenFile;
import app.storage2.RecycleItem;
import app.storage.StoragePermissionActivity;
import tasks.DeleteTask;
import mime.MimeResolver;
import app.storage.StorageType;
import app.explorer.ui.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions index files directly, ad entries included, and the class overrides NativeAdAdapter's
 * content hooks rather than the plain RecyclerView bind and create methods.
 */
public class FileListAdapter extends NativeAdAdapter {

    private final RequestManager glide;
    /**
     * The adapter's own flag, separate from fragment.selectionMode, which drives binding; setFiles
     * clears it and toggleSelection reads it to decide whether to clear animations.
     */
    public boolean selectionMode = false;
    /**
     * Keyed by adapter position, and a missing key reads as false; getSelectedPositions and
     * allSelected walk keys 0 to size()-1, so they rely on the keys being the contiguous range
     * that the constructor and setFiles fill.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Records which positions markItemAnimated has already seen; it is reset to false for every
     * index together with the selection keys.
     */
    private SparseBooleanArray animatedItems = new SparseBooleanArray();
    private int lastPosition = 0;
    private LayoutInflater inflater;
    private FileListFragment fragment;
    private int thumbnailSize;
    /**
     * Public and replaced wholesale by setFiles; insertFile, addFile, removeFile and replaceFile
     * change it in place, and the span lookup reads it through the field, so a swap is seen there
     * too.
     */
    public ArrayList<FileInfo> files;
    private final GridLayoutManager gridLayoutManager;
    /**
     * Counts only insertFile calls that actually inserted, and nothing here resets it.
     */
    private int insertCount = 0;


    /**
     * Seeds a false selection and animation key for each starting index, takes the inflater from
     * the fragment's main activity, converts 100 dp to pixels for the thumbnail size, and installs
     * the span lookup on the shared grid manager.
     */
    public FileListAdapter(FileListFragment fragment, ArrayList<FileInfo> files, RequestManager glide, GridLayoutManager gridLayoutManager) {
        this.fragment = fragment;
        this.files = files;


        // Filling every index up front gives the contiguous keys 0..n-1 that the selection walks
        // depend on; for an empty list both arrays stay empty.
        for (int i = 0; i < files.size(); i++) {
            selectedItems.put(i, false);
            animatedItems.put(i, false);
        }
        inflater = (LayoutInflater) fragment.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        this.glide = glide;
        this.thumbnailSize = fragment.dpToPixelsExact(100);

        this.gridLayoutManager = gridLayoutManager;
        // The span lookup reads the adapter's files field, which setFiles replaces, so it indexes
        // the same list that the adapter binds.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In the three-column grid, native ad items take the whole row
                if (gridLayoutManager.getSpanCount() == 3) {
                    FileInfo fileInfo = FileListAdapter.this.files.get(position);
                    if (fileInfo.getNativeAd() == null) {

                        return 1;
                    } else
                        return 3;

                } else return 1;


            }
        });
    }


    /**
     * An unset key reads false, but only stored keys are checked, so with no keys at all (an empty
     * list) the result is true.
     */
    public boolean allSelected() {

        boolean allSelected = true;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) == false) {
                allSelected = false;
            }
        }

        return allSelected;
    }

    /**
     * For remote entries the string from getSizeLabel is taken as the mime type, and MimeResolver
     * is the fallback only when that string is null or empty; local entries always go through
     * MimeResolver.
     */
    public String getMimeType(FileInfo fileInfo) {
        String mime = "";

        if (fileInfo.isRemote()) {
            mime = fileInfo.getSizeLabel();
            if (TextUtils.isEmpty(mime))
                mime = MimeResolver.getInstance().getMimeType(fileInfo);
        } else {

            mime = MimeResolver.getInstance().getMimeType(fileInfo);

        }
        return mime;
    }

    /**
     * The substring checks run in order, so "image/png" gives IMAGE_TYPE (0) and
     * "application/vnd.android.package-archive" falls past image, video and audio to APK_TYPE (1);
     * null or empty gives -1, and any other text gives 3, which matches none of the four
     * constants, so the binders take their fallback icon branch.
     */
    private int getTypeCode(String mime) {
        int type = -1;
        if (TextUtils.isEmpty(mime)) {
            type = -1;
        } else {
            if (mime.contains("image")) {
                type = IMAGE_TYPE;
            } else if (mime.contains("video")) {
                type = VIDEO_TYPE;
            } else if (mime.contains("audio")) {
                type = AUDIO_TYPE;
            } else if (mime.contains("vnd.android.package-archive")) {
                type = APK_TYPE;
            } else {
                type = 3;
            }
        }
        return type;

    }

    /**
     * The binders and loadThumbnail compare against these codes, and their values stay clear of
     * the -1 and 3 that getTypeCode returns for empty and unmatched mime strings.
     */
    private static final int IMAGE_TYPE = 0;
    private static final int VIDEO_TYPE = 2;
    private static final int AUDIO_TYPE = 4;
    private static final int APK_TYPE = 1;

    /**
     * An empty or null stored name falls back to the last segment of the full path, so
     * "/sdcard/Docs/a.txt" shows as "a.txt".
     */
    public String getFileName(FileInfo fileInfo) {
        String fileName = fileInfo.getFileName();
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            fileName = new File(fileInfo.getFullPath()).getName();
        } else {
            fileName = fileInfo.getFileName();
        }

        return fileName;
    }

    /**
     * Adds to the existing selection without clearing it, so a repeated position is harmless; it
     * sets the fragment's selection flag, not the adapter's, and then redraws all rows before
     * updating the title.
     */
    public void selectPositions(ArrayList<Integer> positions) {
        for (int position : positions) {
            selectedItems.put(position, true);
        }
        fragment.selectionMode = true;
        notifyDataSetChanged();
        updateSelectionInfo();
    }

    /**
     * The tap handlers read the holder's position when they fire rather than the bound position,
     * so they still find the right entry after inserts shift rows; any exception is printed and
     * swallowed, which can leave some listeners unset.
     */
    public void bindClickListeners(FileViewHolder holder, FileInfo fileItem, final int position) {
        try {
            holder.itemLayout.setOnClickListener(v -> onItemClick(holder, v));
            holder.itemLayout.setOnLongClickListener(v -> onItemLongClick(holder, v));

            if (holder.moreButton != null) {
                bindClick(holder.moreButton, fileItem, holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The sheet captures the FileInfo bound at this moment, not the one at the holder's position
     * when the button is pressed.
     */
    private void bindClick(View moreButton, FileInfo fileItem, FileViewHolder holder) {
        moreButton.setOnClickListener(view -> {
            showContextMenu(fileItem, holder, view);
        });

    }

    /**
     * getAdapterPosition returns -1 while a row is being removed or rebound, and the list may have
     * shrunk since, so both bounds are checked before indexing.
     */
    private void onItemClick(FileViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < files.size()) {
            fragment.onFileClicked(files.get(position), holder.checkIconList, position);
        }
    }

    /**
     * Only positions strictly below the current size are accepted: with five files, position 5 (an
     * append) is refused without an error.
     */
    public void insertFile(int position, FileInfo fileInfo) {
        try {
            if (position < files.size()) {
                files.add(position, fileInfo);
                insertCount++;
                notifyItemInserted(position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getInsertCount() {
        return insertCount;
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire for it.
     */
    private boolean onItemLongClick(FileViewHolder holder, View v) {
        // The holder position indexes files, ad items included, as the binding and the tap do.
        int position = holder.getAdapterPosition();
        // Returning false leaves the long press unconsumed, so items in the recycle bin view never
        // enter selection mode this way.
        if (fragment.getCurrentFileSource().location.type == StorageType.RECYCLE_VIEW)
            return false;
        // Leaving the search root first clears the query and closes search, so the selection that
        // follows starts outside search.
        if (fragment.isAtSearchRoot()) {
            fragment.getCurrentFileSource().listing.setSearchQuery(null);
            fragment.closeSearch();
        }

        toggleSelection(position, holder.checkIconList);
        // The static index takes the layout position, which can differ from the adapter position
        // used for the toggle while updates are pending.
        FileListFragment.selectedIndex = holder.getLayoutPosition();
        return true;
    }

    /**
     * Images and videos load their own path through the image loader. Audio gets a fixed music
     * drawable. Other types only get the view made visible.
     */
    private void loadThumbnail(ImageView iconView, FileInfo fileItem, int type) {
        iconView.setVisibility(View.VISIBLE);
        if (type == VIDEO_TYPE || type == IMAGE_TYPE) {
            // centerCrop fills the icon view and crops the longer side of the image or video
            // frame.
            glide.load(fileItem.getPath())
                    .apply(new RequestOptions().centerCrop())
                    .into(iconView);
        } else if (type == AUDIO_TYPE) {
            glide.load(R.drawable.ic_music_file)
                    .apply(new RequestOptions()).into(iconView);

        }
    }


    private void shareFiles(ArrayList files) {
        fragment.fileOperations.shareFiles(files);
    }

    /**
     * Matching uses equals through indexOf; when the old entry is gone but the new one is already
     * present, the list is redrawn unchanged, and when neither is found nothing happens.
     */
    public void replaceFile(FileInfo oldFile, FileInfo newFile) {
        int index = files.indexOf(oldFile);
        if (index >= 0) {
            files.set(index, newFile);
            notifyDataSetChanged();
        } else if (files.contains(newFile)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Folders get no share or hide entries; the order only affects display, because dispatch goes
     * by icon id.
     */
    private List<SheetItem> buildFolderMenu() {

        List<SheetItem> fullActions = new ArrayList<>();

        fullActions.add(new SheetItem(R.drawable.ic_move, fragment.getMainActivity().getResources().getString(R.string.move)));

        fullActions.add(new SheetItem(R.drawable.ic_copy, fragment.getMainActivity().getResources().getString(R.string.copy)));

        fullActions.add(new SheetItem(R.drawable.ic_rename, fragment.getMainActivity().getResources().getString(R.string.rename)));

        fullActions.add(new SheetItem(R.drawable.ic_compressed, fragment.getMainActivity().getResources().getString(R.string.compress)));

        fullActions.add(new SheetItem(R.drawable.ic_delete, fragment.getMainActivity().getResources().getString(R.string.delete)));

        fullActions.add(new SheetItem(R.drawable.ic_properties, fragment.getMainActivity().getResources().getString(R.string.properties)));

        return fullActions;
    }

    /**
     * Recycle bin entries get only restore and permanent delete.
     */
    private List<SheetItem> buildRecycleMenu() {

        List<SheetItem> fullActions = new ArrayList<>();

        fullActions.add(new SheetItem(R.drawable.ic_restore, fragment.getMainActivity().getResources().getString(R.string.restore)));

        fullActions.add(new SheetItem(R.drawable.ic_delete, fragment.getMainActivity().getResources().getString(R.string.delete)));
        return fullActions;
    }

    /**
     * Entries in the hidden-files view get only unhide and properties.
     */
    private List<SheetItem> buildHiddenMenu() {
        List<SheetItem> fullActions = new ArrayList<>();

        fullActions.add(new SheetItem(R.drawable.ic_unhide, fragment.getMainActivity().getResources().getString(R.string.unhide)));

        fullActions.add(new SheetItem(R.drawable.ic_properties, fragment.getMainActivity().getResources().getString(R.string.properties)));
        return fullActions;

    }

    /**
     * actionId is the icon resource of the chosen SheetItem, because SheetAdapter reports
     * item.getIcon(); two menu entries sharing an icon would therefore trigger the same case.
     */
    private void onMenuAction(final FileInfo fileItem, final FileViewHolder holder, int actionId, int position) {

        switch (actionId) {

            // An archive is extracted into the folder that is open.
            case R.drawable.ic_extract: {
                fragment.getMainActivity().presenter.extractArchive(fileItem, fragment.getHistory().top());

                break;
            }

            case R.drawable.ic_properties:
                if (fileItem.getStorage().equals(StorageType.RECYCLE_VIEW)) {


                    // The recycle record is looked up by the holder's current position, so this
                    // needs the repository's recycle list to be in the same order as the adapter
                    // rows.
                    RecycleItem recycleItem = (RecycleItem) AppConfig.getInstance().getRepository().getRecycleItems().get(holder.getAdapterPosition());

                    // The properties target is rebuilt from the bin folder and the entry's name: a
                    // name "a.txt" becomes recycleBinPath + "/a.txt".
                    PropertiesDialog.show(fragment.getContext(), fragment.getInternalRoot(), recycleItem.fromFile(new File(FileBrowserUtils.recycleBinPath + "/" + fileItem.getFileName())));

                } else
                    PropertiesDialog.show(fragment.getContext(), fragment.getCurrentFileSource(), fileItem);


                break;

            case R.drawable.ic_restore: {
                restoreFile(fileItem, holder);

                break;
            }

            case R.drawable.ic_file_share:
                ArrayList file_info = new ArrayList();
                file_info.add(fileItem);

                // The share runs 200 ms later on the calling thread's looper instead of inline
                // with the sheet callback.
                new Handler().postDelayed(() -> shareFiles(file_info), 200);

                break;


            case R.drawable.ic_rename:

                fragment.showRenameDialog(fileItem);
                break;

            case R.drawable.ic_compressed: {
                ArrayList<FileInfo> selectedFiles = new ArrayList<>();
                selectedFiles.add(fileItem);
                FileActions.showCompressDialog(fragment, selectedFiles);
                break;
            }


            case R.drawable.ic_hidden_cabinet:
                hideFile(fileItem);

                break;

            case R.drawable.ic_unhide:
                unhideFile(fileItem);
                break;


            case R.drawable.ic_move: {


                ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
                fileInfos.add(fileItem);
                // true marks the clipboard content as a move, the copy case below passes false,
                // and updatePasteButton then reflects the new clipboard.
                fragment.setClipboard(fileInfos, true);
                fragment.updatePasteButton();
                break;
            }


            case R.drawable.ic_copy: {
                ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
                fileInfos.add(fileItem);
                fragment.setClipboard(fileInfos, false);
                fragment.updatePasteButton();
                break;
            }


            case R.id.open_with:
                fragment.fileOperations.openWith(fileItem);
                break;

            case R.id.create_shortcut: {
                fragment.createShortcut(fragment.getCurrentFileSource(), fileItem);
                break;
            }

            // Deletion takes one of four routes: recycle bin entries go to a confirm dialog and
            // permanent delete; sources that are not cache-backed use deleteSelected with true;
            // cache-backed recent files use deleteSelected with false; and any other cache-backed
            // source uses deleteSingle.
            case R.drawable.ic_delete:

                ArrayList<Integer> positions = new ArrayList<>();
                // The position is read from the holder when the action runs, not from the
                // bind-time index.
                positions.add(holder.getAdapterPosition());

                if (fileItem.getStorage().equals(StorageType.RECYCLE_VIEW)) {
                    showDeleteDialog(positions, holder, fileItem);
                } else if (!fragment.getCurrentFileSource().isCacheBacked()) {
                    AppConfig.getInstance().getFileRepository().deleteSelected(fragment.files, fragment, positions, true);
                } else if (fragment.getCurrentFileSource().getLocation().type == StorageType.RECENT_FILES) {
                    AppConfig.getInstance().getFileRepository().deleteSelected(fragment.files, fragment, positions, false);
                } else {
                    AppConfig.getInstance().getFileRepository().deleteSingle(fileItem, fragment.files, fragment, positions, true);
                }
                break;
        }
    }

    /**
     * Each later check overrides the earlier list: the hidden view gives the hidden menu, a
     * recycle entry gives the recycle menu, a directory outside the recycle bin gives the folder
     * menu, and a file outside the hidden and recycle views gives the full menu; a directory in
     * the hidden view therefore gets the folder menu, and if no check matches the sheet is empty.
     */
    private void showContextMenu(FileInfo fileItem, final FileViewHolder holder, View v) {

        List<SheetItem> fullActions = new ArrayList<>();
        fileItem.getFileName().toLowerCase();

        if (fragment.getCurrentFileSource().location.type == StorageType.HIDDEN_FILES) {
            fullActions = buildHiddenMenu();
        }

        if (fileItem.getStorage().equals(StorageType.RECYCLE_VIEW)) {
            fullActions = buildRecycleMenu();
        }

        if (fileItem.isDirectory() && !fileItem.getStorage().equals(StorageType.RECYCLE_VIEW)) {
            fullActions = buildFolderMenu();
        }


        if (fileItem.isFile() && fragment.getCurrentFileSource().location.type != StorageType.HIDDEN_FILES && fragment.getCurrentFileSource().location.type != StorageType.RECYCLE_VIEW) {

            fullActions = buildFullMenu();

            StorageType sourceType = fragment.getCurrentFileSource().location.type;
            String mime = "";
            if (fileItem.getSizeLabel() != null) {
                mime = fileItem.getSizeLabel();
            }

            // Archives and APKs get "extract" in place of "compress"
            if (sourceType == StorageType.APK || sourceType == StorageType.COMPRESSED || mime.equals("application/zip")) {
                // Index 5 is the compress entry in buildFullMenu, so extract takes its place
                // without shifting the delete and properties entries; the mime tested here comes
                // from getSizeLabel.
                fullActions.set(5, new SheetItem(R.drawable.ic_extract, fragment.getMainActivity().getResources().getString(R.string.extract)));
            }

        }

        fileItem.getStorage().equals(StorageType.SMB);


        // The sheet reports the chosen item's icon id and row index, which onMenuAction receives
        // as action and position.
        StorageManager.showStorageSheet(fragment.getContext(), fileItem.getFileName(), fullActions, (action, index) -> onMenuAction(fileItem, holder, action, index));

    }

    /**
     * Eight entries; showContextMenu replaces index 5 (compress) by position, so inserting or
     * reordering entries before it would make extract overwrite a different action.
     */
    private List<SheetItem> buildFullMenu() {
        List<SheetItem> fullActions = new ArrayList<>();
        fullActions.add(new SheetItem(R.drawable.ic_move, fragment.getMainActivity().getResources().getString(R.string.move)));

        fullActions.add(new SheetItem(R.drawable.ic_copy, fragment.getMainActivity().getResources().getString(R.string.copy)));

        fullActions.add(new SheetItem(R.drawable.ic_file_share, fragment.getMainActivity().getResources().getString(R.string.share)));

        fullActions.add(new SheetItem(R.drawable.ic_rename, fragment.getMainActivity().getResources().getString(R.string.rename)));

        fullActions.add(new SheetItem(R.drawable.ic_hidden_cabinet, fragment.getMainActivity().getResources().getString(R.string.hide)));

        fullActions.add(new SheetItem(R.drawable.ic_compressed, fragment.getMainActivity().getResources().getString(R.string.compress)));

        fullActions.add(new SheetItem(R.drawable.ic_delete, fragment.getMainActivity().getResources().getString(R.string.delete)));

        fullActions.add(new SheetItem(R.drawable.ic_properties, fragment.getMainActivity().getResources().getString(R.string.properties)));


        return fullActions;
    }

    /**
     * The new name is the old last segment with a leading dot in the same folder:
     * "/sdcard/Docs/a.txt" becomes "/sdcard/Docs/.a.txt".
     */
    private void hideFile(FileInfo fileItem) {
        String newFilename = Uri.parse(fileItem.getFullPath()).getLastPathSegment();
        String parent = new File(fileItem.getFullPath()).getParent();
        String dst = parent + "/." + (newFilename);
        AppConfig.getInstance();
        // The preference defaults to true and is cleared before the rename, so this branch runs
        // only once, and every later hide takes the else branch.
        if (AppConfig.preferences.getBoolean("FIRST_TIME_HIDE", true)) {
            AppConfig.getInstance();
            AppConfig.preferences.putBoolean("FIRST_TIME_HIDE", false);
            fragment.getMainActivity().presenter.renameHide(fragment.getStorageRoot(), fileItem.getFullPath(), dst,
                    fragment.getMainActivity(), StoragePermissionActivity.rootMode, true);

            // On the first hide, the fragment's and selfFragment's current paths are both set to
            // the hidden destination after checkPinAndOpen is called with it.
            fragment.checkPinAndOpen(dst);

            fragment.currentPath = dst;
            fragment.selfFragment.currentPath = dst;


            Log.d("tag3", "hide: esf adapter class under if condition");

        } else {
            fragment.getMainActivity().presenter.renameHide(fragment.getStorageRoot(), fileItem.getFullPath(), dst,
                    fragment.getMainActivity(), StoragePermissionActivity.rootMode, true);

            // Later hides point the fragment at the destination through setCurrentPath and reload
            // the listing instead of calling checkPinAndOpen.
            fragment.setCurrentPath(dst);
            fragment.reloadFiles();


            Log.d("tag3", "hide: esf adapter class under else condition");

        }

    }

    private void unhideFile(FileInfo fileItem) {

        // The path comes from getMimeType when that is non-null, otherwise from getPath, and the
        // name found in it must be non-null and non-empty, or the substring below throws.
        String source = fileItem.getMimeType() != null ? fileItem.getMimeType() : fileItem.getPath();
        String newFilename = Uri.parse(source).getLastPathSegment();

        String parent = new File(source).getParent();
        // Drop the leading dot that marks the file as hidden
        String dst = parent + "/" + (newFilename.substring(1));

        FileListFragment.mainActivity.presenter.renameFile(fragment.getStorageRoot(), source, dst,
                FileListFragment.mainActivity, StoragePermissionActivity.rootMode, true);


        // For a directory outside hidden-files storage, the .nomedia file that hiding created is
        // also queued for deletion.
        if (!fileItem.getStorage().equals(StorageType.HIDDEN_FILES) && fileItem.isDirectory()) {
            // A single RootFileEntry is built for dst + "/.nomedia", marked as a file, and handed
            // to a DeleteTask.
            ArrayList<DirectoryReader> files = new ArrayList<>();
            String noMediaPath = dst + "/.nomedia";
            DirectoryReader file = new RootFileEntry(noMediaPath);
            file.setMode(FileKind.FILE);
            files.add(file);
            new DeleteTask(fragment.getActivity().getContentResolver(), fragment.getContext(), true).execute(files);
        }

        // The hidden path is dropped from the selection state and from the stored hidden-file
        // records, keyed by the pre-rename path.
        FileSelectionState.removeSelectedPath(source);

        HiddenFile hiddenFile = new HiddenFile();
        hiddenFile.setPath(source);
        FileListFragment.mainActivity.fileSystemHelper.deleteHiddenFile(hiddenFile);

        // This removes a String from the local DirectoryReader list declared in the if block, not from
        // the adapter's files.
        files.remove(source);

        fragment.reloadFiles();
    }

    private void restoreFile(FileInfo fileItem, FileViewHolder holder) {

        ArrayList<FileInfo> fileItems = new ArrayList<>();
        fileItems.add(fileItem);
        // The destination is the parent of the entry's own path: "/x/y/a.txt" is pasted back into
        // "/x/y".
        pasteFiles(fileItems, new FileInfo().setPath(new File(fileItem.getPath()).getParent()));
        notifyItemChanged(holder.getLayoutPosition());

        // startService returns without waiting, so this reload can run before the paste has
        // finished.
        fragment.reloadFiles();

    }

    /**
     * The session travels through the static MainActivity.pasteFileState into PasteFileService's
     * session map under a time-seeded id, and only that id goes in the intent.
     */
    private void pasteFiles(ArrayList<FileInfo> fileItems, FileInfo dstFolder) {
        int id = FileBrowserUtils.getTimeSeed();
        MainActivity.pasteFileState = new PasteFileService.PasteSession();
        MainActivity.pasteFileState.sourceSystem = fragment.getCurrentFileSource();
        MainActivity.pasteFileState.files = fileItems;
        MainActivity.pasteFileState.destFolder = dstFolder;
        // The session copies from the current source into the internal root with skipTraverse set.
        MainActivity.pasteFileState.skipTraverse = true;
        MainActivity.pasteFileState.destSystem = fragment.getInternalRoot();

        PasteProgressDialog dialog = new PasteProgressDialog(fragment.getActivity(), IconHelper.getIcon(CommunityMaterial.Icon.cmd_content_paste), ResourceUtils.getStringRes(R.string.restore));
        dialog.show();

        Intent intent = new Intent(fragment.getActivity(), PasteFileService.class);
        intent.putExtra("PASTE_ID", id);
        // The session is registered before startService, because the service finds it only through
        // the PASTE_ID extra; clearing the static field afterwards leaves the map entry as the
        // only reference kept here.
        PasteFileService.getSessions().put(id, MainActivity.pasteFileState);
        fragment.getActivity().startService(intent);
        MainActivity.pasteFileState = null;
    }

    /**
     * The file is removed from disk only when FileGuard does not protect it and it exists, and a
     * failed delete is only printed; the media entry and the recycle record (keyed by original
     * path) are removed either way, and the rows are then refreshed.
     */
    private void deleteFile(FileInfo fileItem, final FileViewHolder holder, View dialog, boolean fromRecycle) {

        File f = new File(fileItem.getPath());
        if (!FileGuard.isProtected(f)) {
            if (f.exists()) {
                if (f.delete())
                    System.out.println("file Deleted :" + f.getPath());
                else
                    System.out.println("file not Deleted :" + f.getPath());
            }
        }

        DeleteTask.removeMediaEntry(AppConfig.getInstance(), f.getPath());

        AppConfig.getInstance().getRepository().deleteRecycleItem(fileItem.getOriginalPath());

        notifyItemChanged(holder.getLayoutPosition());
        fragment.reloadFiles();


    }

    /**
     * The message is the localized question, a line separator and the file name; only the
     * permanent-delete button calls deleteFile, passing along its checked state.
     */
    private void showDeleteDialog(ArrayList<Integer> positions, FileViewHolder holder, FileInfo fileItem) {

        new DeleteConfirmDialog(fragment.getActivity(), 0, IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete))
                .setCancelable(true)
                .setContentText(ResourceUtils.getStringRes(R.string.question_delete) + System.getProperty("line.separator") + fileItem.getFileName())
                .setTitle(ResourceUtils.getStringRes(R.string.delete))
                .setStopButton(ResourceUtils.getStringRes(R.string.delete_permanent), true, (view, checked) -> deleteFile(fileItem, holder, view, checked))
                .setHideButton(ResourceUtils.getStringRes(R.string.no), true, (view) -> doNothing(view))
                .show();
    }

    private static void doNothing(View view) {
    }

    /**
     * Flips one position and keeps the fragment's mode in step: the first selection enters
     * selection mode, and when the count drops to zero the action mode is dropped and selection
     * mode exits, so toggling the only selected item leaves the mode.
     */
    public void toggleSelection(int position, ImageView iconView) {

        if (!selectionMode) {
            //animate items out
            fragment.clearAnimations();
        }
        // SparseBooleanArray.get gives false for a missing key, so a position that was never
        // stored counts as unselected and becomes selected.
        if (selectedItems.get(position)) {
            selectedItems.put(position, false);

        } else {
            selectedItems.put(position, true);
            if (fragment.actionMode == null || !fragment.selectionMode) {
                fragment.selectionMode = true;
                fragment.enterSelectionMode();
            }
        }
        // Every row is redrawn, not just this one, because selection mode changes the "more"
        // button on each row.
        notifyDataSetChanged();
        updateSelectionInfo();
        if (fragment.actionMode != null && fragment.selectionMode) {
            fragment.actionMode.invalidate();
        }
        if (getSelectedPositions().size() == 0) {
            fragment.selectionMode = false;
            fragment.actionMode = null;
            fragment.exitSelectionMode();
        }
    }

    @Override
    public ArrayList<FileInfo> getItems() {
        return files;
    }

    /**
     * Sets every position to selected and redraws each one. Passing false always leaves selection mode,
     * even when the action mode was already null.
     */
    public void selectAll(boolean selected) {
        // Every index of files is set to the argument and redrawn one by one, so passing false
        // leaves no position selected.
        for (int i = 0; i < files.size(); i++) {
            selectedItems.put(i, selected);
            notifyItemChanged(i);
        }
        updateSelectionInfo();
        if (fragment.actionMode != null)
            fragment.actionMode.invalidate();
        // With false, or with an empty list, no position is selected, so selection mode is
        // cleared, and the action mode is finished only when one exists.
        if (getSelectedPositions().size() == 0) {

            fragment.selectionMode = false;
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
                fragment.exitSelectionMode();
            }
            fragment.actionMode = null;
        }

        if (!selected)
            fragment.exitSelectionMode();
    }


    // Converts an adapter position into a file position by skipping the native ad items before it
    private int toRealPosition(int position) {
        // Positions are returned unchanged under the cached flag or in a test lab; otherwise each
        // ad entry before the position is subtracted, so with ads at 2 and 5, position 6 becomes
        // 4.
        if (FileBrowserUtils.getCachedFlag() || FileBrowserUtils.isTestLab())
            return position;
        int adjusted = position;
        for (int i = 0; i < position; i++) {
            FileInfo fileInfo = files.get(i);
            if (fileInfo.getNativeAd() != null) {
                adjusted--;
            }
        }
        return adjusted;
    }

    /**
     * Positions come back in ascending key order, e.g. keys {0:false, 1:true, 2:true} give [1, 2].
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i)) {
                list.add(i);
            }
        }
        return list;
    }


    /**
     * Ad entries count as items because they live in the same list.
     */
    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The view type depends only on the grid manager's span count, not on the position, so all
     * rows share one type at a time.
     */
    @Override
    public int getContentViewType(int position) {
        if (gridLayoutManager.getSpanCount() == 1) {
            return LayoutMode.LINEAR.ordinal();
        } else {
            return LayoutMode.GRID.ordinal();
        }
    }

    /**
     * Ad holders are not FileViewHolder and are skipped here; binding stops only when the fragment
     * is detached and the activity is also finishing.
     */
    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (!(viewHolder instanceof FileViewHolder))
            return;

        FileViewHolder holder = (FileViewHolder) viewHolder;

        if (!fragment.isAdded() && FileListFragment.mainActivity.isFinishing())
            return;

        markItemAnimated(holder);

        // The binders read the selection key from the holder's adapter position, while the entry
        // comes from the position passed in.
        FileInfo fileItem = files.get(position);

        if (fragment.isGridMode()) {
            bindGridItem(holder, fileItem, position);
        } else {
            bindListItem(holder, fileItem, position);
        }

        // This runs after the mode binder, so while the fragment is in selection mode every row's
        // button is hidden, selected or not.
        if (fragment.selectionMode) {
            holder.moreButton.setVisibility(View.INVISIBLE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks a position as seen once, and only while the adapter's own selection flag is off.
     */
    private void markItemAnimated(FileViewHolder holder) {
        if (!selectionMode && !animatedItems.get(holder.getAdapterPosition())) {
            animatedItems.put(holder.getAdapterPosition(), true);
        }
    }

    /**
     * The layout follows fragment.isGridMode(), not the viewType argument, so both views are
     * filled from the fragment's current mode.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;


        if (fragment.isGridMode()) {
            view = inflater.inflate(R.layout.es_grid_item, viewGroup, false);

        } else {
            view = inflater.inflate(R.layout.rowlayout, viewGroup, false);

        }

        return new FileViewHolder(view);
    }


    /**
     * The title shows "<count> <selected>", and the subtitle sums getSize() of fragment.files at
     * the selected positions and formats it with Formatter.formatFileSize; any exception, such as
     * an index past fragment.files, is printed after the title has been set, leaving the subtitle
     * as it was.
     */
    public void updateSelectionInfo() {

        try {

            ArrayList<Integer> positions = getSelectedPositions();
            fragment.titleView.setText(positions.size() + " " + fragment.getString(R.string.selected));

            long size = 0;
            for (int i = 0; i < positions.size(); i++) {

                size += fragment.files.get(positions.get(i)).getSize();

            }

            fragment.subtitleView.setVisibility(View.VISIBLE);
            fragment.subtitleView.setText(Formatter.formatFileSize(AppConfig.getInstance(), size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyDataSetChanged only requests a rebind, so the rows are redrawn from the list assigned
     * on the next line; keys 0..size-1 are then reset to false.
     */
    public void setFiles(ArrayList<FileInfo> files) {
        lastPosition = 0;
        selectionMode = false;
        notifyDataSetChanged();
        this.files = files;

        for (int i = 0; i < files.size(); i++) {
            selectedItems.put(i, false);
            animatedItems.put(i, false);
        }
    }


    /**
     * Duplicates by equals are not added, but the list is redrawn either way.
     */
    public void addFile(FileInfo f) {
        if (!files.contains(f)) {
            files.add(f);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first equal entry is removed, and nothing is redrawn when it is absent.
     */
    public void removeFile(FileInfo f) {
        int index = files.indexOf(f);
        if (index >= 0) {
            files.remove(index);
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the single text view of a bottom-sheet row, which shows both the icon and the title.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TextViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv);
        }
    }

    /**
     * One holder type serves both layouts; the list binders touch only the row selection views and
     * the grid binders only the grid ones, so each relies on its layout providing those ids.
     */
    private static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageButton moreButton;
        TextView nameText;
        ImageView checkIconList;
        ImageView checkIconGrid;
        ImageView iconView;
        TextView dateText;
        TextView sizeText;
        View itemLayout;
        RelativeLayout gridSelectionLayout;
        RelativeLayout rowSelectionLayout;

        public FileViewHolder(View paramView) {
            super(paramView);

            this.nameText = (TextView) paramView.findViewById(R.id.firstline);
            this.iconView = (ImageView) paramView.findViewById(R.id.picture_icon);
            this.itemLayout = paramView.findViewById(R.id.item_layout);
            this.dateText = (TextView) paramView.findViewById(R.id.date);
            this.sizeText = (TextView) paramView.findViewById(R.id.secondLine);
            this.gridSelectionLayout = (RelativeLayout) paramView.findViewById(R.id.multi_selection_grid_layout);
            this.rowSelectionLayout = (RelativeLayout) paramView.findViewById(R.id.multi_selection_row_layout);
            this.moreButton = (ImageButton) paramView.findViewById(R.id.properties);
            this.checkIconList = (ImageView) paramView.findViewById(R.id.check_icon_list);
            this.checkIconGrid = (ImageView) paramView.findViewById(R.id.check_icon_grid);
        }
    }

    /**
     * Lists SheetItems in a bottom sheet; a tap dismisses the sheet first and then reports the
     * item's icon id as the action, with its row index.
     */
    public static class SheetAdapter extends RecyclerView.Adapter<TextViewHolder> {

        private List<SheetItem> items;
        private OnSheetActionListener listener;
        private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
        private LayoutInflater inflater;

        public SheetAdapter(com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog, List<SheetItem> list, OnSheetActionListener sheetActionListener) {
            bottomSheet = bottomSheetDialog;
            items = list;
            listener = sheetActionListener;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The inflater is created from the first parent's context and reused for later rows.
            if (inflater == null)
                inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.bottom_sheet_row, parent, false);
            return new TextViewHolder(view);
        }

        private void handleItemClick(SheetItem item, int position, View v) {
            bottomSheet.dismiss();

            listener.onSelect(item.getIcon(), position);

        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            SheetItem item = items.get(position);

            holder.textView.setText(item.title);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            // The position is captured at bind time, so it is the index the row had when bound.
            holder.textView.setOnClickListener(v -> handleItemClick(item, position, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public interface OnSheetActionListener {
            public void onSelect(int action, int position);
        }
    }

    /**
     * The icon resource doubles as the action id that onMenuAction switches on, so it must be
     * unique within one menu.
     */
    public static class SheetItem {
        private int iconRes;
        private String title;

        public SheetItem(int icon, String title) {
            this.iconRes = icon;
            this.title = title;
        }

        public int getIcon() {
            return iconRes;
        }
    }

    private void setApkIcon(ImageView iconView, FileInfo fileItem) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_apk);

    }


    /**
     * The drawable comes from IconResolver using the mime type from getMimeType, so remote entries
     * follow the getSizeLabel rule there.
     */
    private void setFileIcon(ImageView iconView, FileInfo fileItem) {
        String mime = getMimeType(fileItem);
        int res = IconResolver.getIconRes(fragment.resources, mime);
        iconView.setImageResource(res);
    }

    /**
     * Visibility is reset first because holders are reused; images and videos load a thumbnail
     * only when showThumbs is set, and without circularImages the view is hidden before
     * loadThumbnail makes it visible again.
     */
    private void bindListIcon(FileViewHolder mViewHolder, FileInfo fileItem, int typeCode) {

        mViewHolder.iconView.setVisibility(View.VISIBLE);
        mViewHolder.checkIconList.setVisibility(View.INVISIBLE);
        mViewHolder.rowSelectionLayout.setVisibility(View.INVISIBLE);
        mViewHolder.moreButton.setVisibility(View.VISIBLE);
        mViewHolder.moreButton.setEnabled(true);
        if (typeCode == IMAGE_TYPE || typeCode == VIDEO_TYPE) {
            if (fragment.showThumbs) {
                if (fragment.circularImages) {
                    loadThumbnail(mViewHolder.iconView, fileItem, typeCode);
                } else {
                    mViewHolder.iconView.setVisibility(View.GONE);
                    loadThumbnail(mViewHolder.iconView, fileItem, typeCode);
                }
            }

        } else if (typeCode == AUDIO_TYPE) {
            // Unlike loadThumbnail's audio branch, the list sets the music drawable directly
            // instead of through the image loader.
            mViewHolder.iconView.setImageResource(R.drawable.ic_music_file);
        } else if (typeCode == APK_TYPE) {
            setApkIcon(mViewHolder.iconView, fileItem);

        } else {
            // Unmatched and empty mime codes fall here, where a directory gets the folder drawable
            // and anything else a mime-based icon.
            if (fileItem.isDirectory()) {
                mViewHolder.iconView.setImageResource(R.drawable.ic_inner_folder);
            } else {
                setFileIcon(mViewHolder.iconView, fileItem);
            }
        }
    }

    /**
     * An empty or null date string is replaced with the localized "directory" or "file" label.
     */
    private String displayTitle(String string, FileInfo fileItem) {
        if (TextUtils.isEmpty(string)) {
            if (fileItem.isDirectory()) {
                string = ResourceUtils.getStringRes(R.string.directory);
            } else {
                string = ResourceUtils.getStringRes(R.string.file);
            }
        }
        return string;
    }

    /**
     * Order within a bind: type code, listeners, name, icon reset, selection overlay, then date
     * and size.
     */
    private void bindListItem(FileViewHolder mViewHolder, final FileInfo fileItem, final int pos) {

        int typeCode = getTypeCode(getMimeType(fileItem));

        bindClickListeners(mViewHolder, fileItem, pos);

        bindName(mViewHolder, fileItem);
        bindListIcon(mViewHolder, fileItem, typeCode);


        boolean selected = selectedItems.get(mViewHolder.getAdapterPosition());
        // The selected state is cleared before being set, because a reused row may carry it from
        // an earlier position.
        mViewHolder.itemLayout.setSelected(false);
        if (selected) {
            mViewHolder.checkIconList.setVisibility(View.VISIBLE);
            mViewHolder.moreButton.setVisibility(View.INVISIBLE);
            mViewHolder.rowSelectionLayout.setVisibility(View.VISIBLE);
            mViewHolder.rowSelectionLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(fragment.getMainActivity(), R.color.black_35));

            mViewHolder.itemLayout.setSelected(true);
        } else {
            mViewHolder.checkIconList.setVisibility(View.INVISIBLE);
            mViewHolder.rowSelectionLayout.setVisibility(View.INVISIBLE);
            mViewHolder.moreButton.setVisibility(View.VISIBLE);
        }


        if (fragment.showLastModified) {
            mViewHolder.dateText.setText(displayTitle(fileItem.getModifiedDateString(), fileItem));
        }

        // Size text has three cases: lazy-loaded files show their formatted size; directories with
        // caching on, in an accessible source, outside the search root show the stored FOLDER_SIZE
        // extra or the "no files" label; everything else clears and hides the text.
        if (fragment.lazyLoad && fileItem.isFile()) {
            mViewHolder.sizeText.setText(fileItem.getFormattedSize());
            mViewHolder.sizeText.setVisibility(View.VISIBLE);
        } else if (fragment.cacheEnabled && fileItem.isDirectory() && fragment.getCurrentFileSource().isAccessible() && !fragment.isAtSearchRoot()) {
            String folderSize = fileItem.getExtra("FOLDER_SIZE", null);
            if (folderSize != null) {
                mViewHolder.sizeText.setText(folderSize);
            } else {
                mViewHolder.sizeText.setText(ResourceUtils.getStringRes(R.string.no_files));
            }
            mViewHolder.sizeText.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.sizeText.setText("");
            mViewHolder.sizeText.setVisibility(View.GONE);
        }
    }

    public void bindName(FileViewHolder holder, FileInfo fileInfo) {
        holder.nameText.setText(getFileName(fileInfo));

    }

    /**
     * Same branches as bindListIcon but without the circular-image case, so thumbnails load
     * straight into the visible view.
     */
    public void bindGridIcon(FileViewHolder mViewholder, FileInfo fileItem, int type) {


        mViewholder.checkIconGrid.setVisibility(View.INVISIBLE);
        mViewholder.moreButton.setVisibility(View.VISIBLE);
        mViewholder.gridSelectionLayout.setVisibility(View.INVISIBLE);
        mViewholder.moreButton.setEnabled(true);

        if (type == IMAGE_TYPE || type == VIDEO_TYPE) {
            if (fragment.showThumbs) {
                loadThumbnail(mViewholder.iconView, fileItem, type);
            }
        } else if (type == AUDIO_TYPE) {
            mViewholder.iconView.setImageResource(R.drawable.ic_music_file);
        } else if (type == APK_TYPE) {
            setApkIcon(mViewholder.iconView, fileItem);

        } else {
            if (fileItem.isDirectory()) {
                mViewholder.iconView.setImageResource(R.drawable.ic_inner_folder);
            } else {
                setFileIcon(mViewholder.iconView, fileItem);
            }
        }
    }

    /**
     * Date and size are written only for unselected cells, so a selected cell keeps whatever text
     * it showed before.
     */
    private void bindGridItem(FileViewHolder mViewholder, FileInfo fileItem, final int pos) {

        boolean selected;
        selected = selectedItems.get(mViewholder.getAdapterPosition());

        int type = getTypeCode(getMimeType(fileItem));

        bindClickListeners(mViewholder, fileItem, pos);

        bindName(mViewholder, fileItem);

        bindGridIcon(mViewholder, fileItem, type);

        if (selected) {
            mViewholder.checkIconGrid.setVisibility(View.VISIBLE);
            mViewholder.moreButton.setVisibility(View.INVISIBLE);
            mViewholder.gridSelectionLayout.setVisibility(View.VISIBLE);
            mViewholder.gridSelectionLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(fragment.getMainActivity(), R.color.black_35));

        } else {
            mViewholder.checkIconGrid.setVisibility(View.INVISIBLE);
            mViewholder.moreButton.setVisibility(View.VISIBLE);
            mViewholder.gridSelectionLayout.setVisibility(View.INVISIBLE);

            if (fragment.showLastModified) {
                mViewholder.dateText.setText(displayTitle(fileItem.getModifiedDateString(), fileItem));
            }
            if (fragment.lazyLoad && fileItem.isFile()) {
                mViewholder.sizeText.setText(fileItem.getFormattedSize());
                mViewholder.sizeText.setVisibility(View.VISIBLE);
            } else if (fragment.cacheEnabled && fileItem.isDirectory() && fragment.getCurrentFileSource().isAccessible() && !fragment.isAtSearchRoot()) {
                String folderSize = fileItem.getExtra("FOLDER_SIZE", null);
                if (folderSize != null) {
                    mViewholder.sizeText.setText(folderSize);
                } else {
                    mViewholder.sizeText.setText(ResourceUtils.getStringRes(R.string.no_files));
                }
                mViewholder.sizeText.setVisibility(View.VISIBLE);
            } else {
                mViewholder.sizeText.setText("");
                mViewholder.sizeText.setVisibility(View.GONE);
            }
        }


        // This sets the more-button listener again, with the same bound entry that
        // bindClickListeners already used.
        if (mViewholder.moreButton != null) {

            bindClick(mViewholder.moreButton, fileItem, mViewholder);

        }


    }


}
