/*
 * Exposes a Google Drive account as a browsable file source. Each operation builds a fresh Drive
 * client for the account through createService, sends one files or about request, and copies the
 * returned Drive metadata into the caller's FileInfo through fillEntry. Failures from the client
 * library are mapped by toEsException onto ESException kinds. A FileInfo's key holds the item's
 * own Drive id and its extension holds the Drive parent folder id, which create, copy, upload and
 * listing calls all rely on. Downloaded content lives in a per-account external cache folder, and
 * exists compares its length with the entry's size to decide whether a local copy is complete.
 */
package app.drive;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.browse.source.FileSource;
import app.browse.source.NetworkFileSource;

import app.files.ProgressListener;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.storage.StorageType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import org.apache.commons.io.IOUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.file.FileBrowserUtils;

import app.core.StorageLocation;

import app.explorer.ui.StorageManager;

import app.entry.FileInfo;
import app.entry.FileListState;

public class DriveStorage extends FileSource implements NetworkFileSource {
    String folderMimeType = "application/vnd.google-apps.folder";
    /**
     * The storage location this instance was built for; its accountName selects the Google account
     * for every request and is what isSameAccount compares.
     */
    private StorageLocation account;

    /**
     * Seeds the navigation history with a directory entry whose path and key are both the
     * account's root id, so the first listing starts at the Drive root.
     */
    public DriveStorage(StorageLocation driveRoot) {
        super(driveRoot);
        account = driveRoot;
        super.pushHistory(new FileInfo().setPath(driveRoot.getRootId())
                .setKey(driveRoot.getRootId())
                .setFileName(AppConfig.getInstance().getString(R.string.my_drive))
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(driveRoot.getType()));
    }

    /**
     * True only when both ends of the paste are DriveStorage instances with equal account names
     * (TextUtils.equals also treats two nulls as equal); writeStream then duplicates the item on
     * the server instead of streaming bytes.
     */
    private boolean isSameAccount(PasteFileService.PasteSession task) {
        if (task.sourceSystem != null && task.destSystem != null && task.sourceSystem instanceof DriveStorage && task.destSystem instanceof DriveStorage) {
            return TextUtils.equals(((DriveStorage)  task.sourceSystem).account.accountName, ((DriveStorage) task.destSystem).account.accountName);
        }
        return false;
    }

    /**
     * Copies Drive metadata into item; the mime type goes into the size label, which writeStream
     * later reads back as the source mime type. Size and modified time are set only when the
     * response carries them, so absent fields keep the item's earlier values, and the thumbnail
     * link replaces the alias only when non-empty.
     */
    private static void fillEntry(FileInfo item, File file) throws Exception {
        item
                .setKey(file.getId())
                .setStorage(StorageType.GOOGLE_DRIVE)
                .setFileName(file.getName())
                .setSizeLabel(file.getMimeType())
                .setType(DriveUtils.isFolder(file) ? FileInfo.FileType.DIRECTORY : FileInfo.FileType.FILE);
        if(file.getSize()!=null)item.setSize(file.getSize());
        if(file.getModifiedTime()!=null)item.setModifiedTime(file.getModifiedTime().getValue());
        String thumbnailLink = file.getThumbnailLink();
        if (!TextUtils.isEmpty(thumbnailLink)) {
            item.setAlias(thumbnailLink);
        }
        item.setLabel(file.getWebContentLink());
        item.setSizeLabel(file.getMimeType());
        item.setChecksum(file.getMd5Checksum());
    }

    /**
     * Builds a new client on every call, authorised with the full Drive scope for this account. Its
     * root URL is the DRIVE_ROOT_URL setting, by default the Drive API's own.
     */
    private Drive createService() throws Exception {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                AppConfig.getInstance(), Collections.singleton("https://www.googleapis.com/auth/drive"));
        credential.setSelectedAccountName(account.accountName);
        return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                JacksonFactory.getDefaultInstance(),
                credential)
                .setRootUrl(AppConfig.getInstance().getSettings().getString("DRIVE_ROOT_URL", Drive.DEFAULT_ROOT_URL))
                .setApplicationName("Es File Manager").build();
    }

    /**
     * A null parent id files the new item under Drive's "root" alias; otherwise the given id
     * becomes the single parent.
     */
    private List<String> parentsOf(String parentId) {
        return parentId == null ? Collections.singletonList("root") : Collections.singletonList(parentId);
    }

    /**
     * Falls back to the storage type's enum name when the account has no display name;
     * getLocalFolder hashes this value to name the per-account cache folder.
     */
    private String getRootName() {
        String name = account.getDisplayName();
        return TextUtils.isEmpty(name) ? account.getType().name() : name;
    }

    /**
     * Order matters: GoogleJsonResponseException is a subclass of HttpResponseException, so it is
     * tested first to take the status code from the JSON error details. Auth failures get their
     * own kind, other HTTP errors map by status, and anything else goes through fromException and
     * becomes an unknown error if that returns null.
     */
    private static ESException toEsException(Exception e) {
        if (e == null) {
            return ESException.unknownError(null);
        }
        if (e instanceof GoogleJsonResponseException) {
            return ESException.fromHttpStatus(((GoogleJsonResponseException) e).getDetails().getCode(), e);

        }
        if (e instanceof GoogleAuthIOException) {
            return ESException.authError(e);
        }
        if (e instanceof HttpResponseException) {
            return ESException.fromHttpStatus(((HttpResponseException) e).getStatusCode(), e);
        }
        ESException knownError = ESException.fromException(e);
        if (knownError != null) {
            return knownError;
        }
        return ESException.unknownError(e);
    }

    /**
     * Creates a folder under the parent id held in the entry's extension and fills the entry with
     * the created item's id and metadata; returns true on success, and any failure is rethrown as
     * an ESException.
     */
    @Override
    public boolean mkdir(FileInfo folder) throws Exception {
        final File meta = new File();
        meta.setName(folder.getFileName());
        meta.setMimeType(DriveUtils.getFolderMimeType());
        meta.setParents(parentsOf(folder.getExtension()));
        try {
            File f = createService().files().create(meta).execute();
            fillEntry(folder, f);
        } catch (Exception e) {
            throw toEsException(e);
        }

        return true;
    }


    /**
     * Creates an empty file whose mime type is resolved from the entry, under the parent id in its
     * extension, then fills the entry from the server's reply.
     */
    @Override
    public boolean touch(FileInfo child) throws Exception {
        final File meta = new File();
        meta.setName(child.getFileName());
        meta.setMimeType(mime.MimeResolver.getInstance().getMimeType(child));
        meta.setParents(parentsOf(child.getExtension()));
        try {
            File f = createService().files().create(meta).execute();
            fillEntry(child, f);
        } catch (Exception e) {
            throw toEsException(e);
        }
        return true;
    }

    /**
     * Always reports false; the server-side copy lives in writeStream's same-account branch.
     */
    @Override
    public boolean copyFile(FileInfo info, FileInfo entry) throws Exception {
        return false;
    }

    /**
     * Content is written only through writeStream's upload; asking for an output stream always
     * throws.
     */
    @Override
    public OutputStream openOutputStream(FileInfo file) throws Exception {
        throw ESException.unsupportedFileType();
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Only renames: the update sends the new name and the old entry's timestamp but no parent
     * change, and parentChanged is not read. The new entry inherits the old parent id and
     * directory before fillEntry copies in the server's reply.
     */
    @Override
    public boolean moveFile(FileInfo oldEntry, FileInfo newEntry, boolean parentChanged) throws ESException {
        File meta = new File();
        meta.setName(newEntry.getFileName());
        meta.setModifiedTime(new DateTime(oldEntry.getTimestamp()));
        newEntry.setExtension(oldEntry.getExtension()).setParentDirectory(oldEntry.getParentDirectory());
        try {
            File f = createService().files()
                    .update(oldEntry.getKey(), meta).execute();
            fillEntry(newEntry, f);
        } catch (Exception e) {
            throw toEsException(e);
        }
        return true;
    }


    @Override
    public boolean canPaste(FileInfo source, FileInfo newEntry) throws Exception {
        return false;
    }

    /**
     * Runs a name search across the whole drive rather than one folder: the term comes from the
     * state's root path, and each hit is placed under the state's search query as parent id and
     * path. Only the first result page is read, and an InterruptedIOException ends the search
     * quietly, returning the entries gathered so far.
     */
    @Override
    public ArrayList<FileInfo> listChildren(FileListState state) throws Exception {
        ArrayList<FileInfo> entries = new ArrayList<>();
        try {
            // Escape the term so it stays a single string literal in the Drive query
            String term = String.valueOf(state.getRootPath()).replace("\\", "\\\\").replace("'", "\\'");
            // For the term it's the query becomes (name contains 'it\'s').
            String q = "(name contains " + "'" + term + "'" + ")";
            FileList result = createService().files().list()
                    .setQ(q)
                    .setFields("files(id, name,size,createdTime,modifiedTime,starred,mimeType,thumbnailLink)")
                    .setSpaces("drive")
                    .execute();
            for (File file : result.getFiles()) {
                FileInfo item = new FileInfo();
                item.setExtension(state.getSearchQuery())
                        .setParentDirectory(state.getSearchQuery())
                        .setPath(FileBrowserUtils.joinPath(state.getSearchQuery(), file.getName()));

                fillEntry(item, file);
                entries.add(item);
            }
        } catch (Exception e) {
            if (!(e instanceof InterruptedIOException)) {
                throw toEsException(e);
            }
        }
        return entries;
    }

    /**
     * Within one account, the Drive copy call duplicates the source id on the server and the
     * stream is not read. Otherwise the stream is uploaded as a new file in resumable chunks,
     * reporting progress to listener. In both paths the target is filled from the created item and
     * returned; on failure the stream is closed before the error is mapped.
     */
    @Override
    public FileInfo writeStream(PasteFileService.PasteSession pasteTask, InputStream stream, FileInfo source, FileInfo target, ProgressListener listener) throws Exception {
        try {
            if (isSameAccount(pasteTask)) {
                final File meta = new File();
                meta.setName(target.getFileName());
                meta.setModifiedTime(new DateTime(source.getModifiedTime()));
                // The parent is set only when the target carries a parent id.
                if (target.getExtension() != null) meta.setParents(Collections.singletonList(target.getExtension()));
                File f = createService().files().copy(source.getKey(), meta).execute();
                fillEntry(target, f);
                return target;
            }

            File metadata = new File();
            metadata.setName(target.getFileName());
            // The source's size label holds its mime type, as fillEntry stores it.
            String mime = source.getSizeLabel();
            boolean setContentLength = true;
            // Such content is sent as PDF and without a fixed length
            if (FileBrowserUtils.isGoogleDocument(mime)) {
                setContentLength = false;
                mime = "application/pdf";
            }
            // The metadata still declares the original mime type, while the content itself is
            // labelled as PDF.
            metadata.setMimeType(source.getSizeLabel());
            metadata.setModifiedTime(new DateTime(source.getModifiedTime()));
            // An empty or null parent id leaves parents unset.
            if (!TextUtils.isEmpty(target.getExtension()))
                metadata.setParents(Collections.singletonList(target.getExtension()));

            InputStreamContent mediaContent = new InputStreamContent(mime, new BufferedInputStream(stream));
            // A length is declared only for ordinary files; for Google documents it stays unknown.
            if (setContentLength) mediaContent.setLength(source.getSize());

            Drive.Files.Create rf = createService().files().create(metadata, mediaContent);

            MediaHttpUploader uploader = rf.getMediaHttpUploader();
            // The smallest allowed chunk (256 KiB) gives the listener frequent progress callbacks,
            // and disabling direct upload forces the resumable protocol even for small files.
            uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
            uploader.setDirectUploadEnabled(false);
            uploader.setProgressListener(listener);
            File f = rf.execute();
            // Closed here after a successful upload; the catch block closes it on failure.
            stream.close();
            fillEntry(target, f);
            return target;
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception e2) {
            }
            throw toEsException(e);
        }
    }

    /**
     * The cached copy is the entry's cache folder plus its file name; null if the folder cannot be
     * built.
     */
    @Override
    public java.io.File getLocalFile(FileInfo file) {
        try {
            return new java.io.File(getLocalFolder(file).getAbsolutePath(), file.getFileName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the first external cache directory, creates it if needed and drops a .nomedia marker in
     * it, then returns a subfolder path without creating that subfolder; any failure yields null.
     */
    @Override
    public java.io.File getLocalFolder(FileInfo file) {
        try {
            java.io.File ic_folder = ContextCompat.getExternalCacheDirs(AppConfig.getInstance())[0];
            if (!ic_folder.exists())
                ic_folder.mkdirs();
            // Keep media scanners out of the local copies
            try {
                java.io.File f = new java.io.File(ic_folder, ".nomedia");
                if (!f.exists()) f.createNewFile();
            }catch (Exception e){
            }
            // The path is md5(root name)/cacheKey, so each account and each entry gets its own
            // folder.
            ic_folder = new java.io.File(ic_folder, FileBrowserUtils.md5(getRootName()) + java.io.File.separator + file.getCacheKey());
            return ic_folder;
        } catch (Exception e) {
        }
        return
                null;
    }

    /**
     * A permanent delete removes the item through the Drive delete call; otherwise only the
     * trashed flag is set, so the item stays in the Drive trash. updateMedia is not read.
     */
    @Override
    public void deleteContents(FileInfo entry, boolean updateMedia, boolean permanent) throws ESException {
        if (permanent) {
            try {
                createService().files().delete(entry.getKey()).execute();
            } catch (Exception e) {
                throw toEsException(e);
            }
        } else {
            try {
                // Move the file to the trash
                File file = new File();
                file.setTrashed(true);
                createService().files().update(entry.getKey(), file).execute();
            } catch (Exception ex) {
                throw toEsException(ex);
            }
        }
    }

    /**
     * Drops the cached copy and its folder only when exists confirms a complete copy; the Drive
     * item is untouched and failures are swallowed. The folder delete works only if the folder is
     * then empty, since File.delete does not remove non-empty directories.
     */
    @Override
    public void removeEntry(FileInfo entry) throws Exception {
        try {
            if (exists(entry)) {
                getLocalFile(entry).delete();
                getLocalFolder(entry).delete();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long getSize(FileInfo file) {
        return Long.MAX_VALUE;
    }

    /**
     * The download starts at byte 0, and the stream then skips to the offset.
     */
    @Override
    public InputStream openStreamAt(FileInfo file, long offset) throws Exception {
        try {
            InputStream stream = createService().files().get(file.getKey()).executeMediaAsInputStream();
            // skipFully throws if the content ends before offset bytes, and that error is mapped
            // like any other.
            if (offset > 0) IOUtils.skipFully(stream, offset);
            return stream;
        } catch (Exception e) {
            throw toEsException(e);
        }
    }

    @Override
    public FileInfo getRootFile() {
        return new FileInfo();
    }

    @Override
    public String getSourceName() {
        return AppConfig.getInstance().getString(R.string.google_drive);
    }

    /**
     * A file URI is returned only for a complete local copy; otherwise null.
     */
    @Override
    public Uri getUri(FileInfo file) {
        return
                exists(file) ? Uri.fromFile(
                        getLocalFile(file)) : null;
    }


    /**
     * Reflects the local cache, not Drive: true only for a non-directory whose cached file exists
     * with a length equal to the entry's size. A 1,000-byte entry with a 600-byte partial download
     * counts as missing.
     */
    @Override
    public boolean exists(FileInfo file) {
        java.io.File cached = getLocalFile(file);
        return !file.isDirectory() && cached != null && cached.isFile() && cached.exists() && file.getSize() == cached.length();
    }


    /**
     * Refreshes the quota first, then lists the folder whose id is the entry's key, skipping
     * trashed items, and follows nextPageToken until it is null or empty so every page is
     * gathered. Each child's extension holds the parent id, and its path is the parent path joined
     * with its Drive name.
     */
    @Override
    public ArrayList<FileInfo> listRaw(FileInfo entry) throws Exception {
        fetchQuota();
        ArrayList<FileInfo> entries = new ArrayList<>();
        try {
            // For the key abc the query reads 'abc' in parents and trashed=false.
            String q = String.format("'%s'", entry.getKey()) + " in parents" + " and trashed=false";
            Drive.Files.List p = createService().files()
                    .list()
                    .setQ(q)
                    .setFields("files(id, name,size,createdTime,modifiedTime,starred,mimeType,thumbnailLink)")
                    .setSpaces("drive");
            do {
                FileList result = p.execute();
                for (File file : result.getFiles()) {
                    FileInfo item = new FileInfo();
                    item.setExtension(entry.getKey())
                            .setParentDirectory(entry.getPath())
                            .setPath(FileBrowserUtils.joinPath(entry.getPath(), file.getName()));
                    fillEntry(item, file);
                    entries.add(item);
                }
                p.setPageToken(result.getNextPageToken());
            } while (p.getPageToken() != null && p.getPageToken().length() > 0);
        } catch (Exception e) {
            throw toEsException(e);
        }
        return entries;
    }

    /**
     * Requests only the storageQuota field, stores its limit and usage in preferences under the
     * two keys, then flags StorageManager that the quota changed; any failure is printed and
     * swallowed, so the flag is set only after both values are stored.
     */
    public void fetchQuota() {
        try {
            Drive.About.Get aboutRequest = createService().about().get();
            aboutRequest.setFields("storageQuota");
            About about = aboutRequest.execute();
            AppConfig.getInstance()
                    .getPreferences()
                    .putLong("DEVISE_DRIVE_TOTAL", about.getStorageQuota().getLimit());

            AppConfig.getInstance()
                    .getPreferences()
                    .putLong("DEVISE_DRIVE_USED", about.getStorageQuota().getUsage());

            StorageManager.setQuotaUpdated(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
