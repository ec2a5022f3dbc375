/*
 * Searches directory trees for entries whose names contain a query, case-insensitively, with an
 * optional filter on file type. createFilter turns a category number into one of the FileFilter
 * classes, and each class matches by file-name suffix. searchDirectory walks java.io.File trees
 * depth first, and searchTree walks DocumentFile trees in the same way. searchStorages runs
 * searchDirectory once for each storage, adding to one result list. A search stops early when the
 * shared cancelled flag is true, which is checked before each entry and before each descent into a
 * subdirectory.
 */
package app.files;

import android.text.TextUtils;

import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.explorer.ui.MediaCategoryLoader;
import app.explorer.ui.FileTypes;

import model.FileGroup;

import androidx.documentfile.provider.DocumentFile;

/**
 * File search utility
 */
public class FileSearcher
{
    /**
     * Read through isCancelled by both walks; a true value makes them return with whatever results
     * they have collected so far.
     */
    boolean cancelled = false;

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Any number not listed here, for example 3, falls through to AllFileFilter, which accepts
     * every name.
     */
    public static FileFilter createFilter(int filterBy)
    {
        // filterBy is a media category id
        switch (filterBy)
        {
            case 4:
                return new DocumentFileFilter();

            case 0:
                return new AudioFileFilter();

            case 1:
                return new VideoFileFilter();

            case 5:
                return new ImageFileFilter();

            case 10:
                return new ArchiveFileFilter();

            case 2:
                return new ApkFileFilter();

            default:
                return new AllFileFilter();
        }
    }

    /**
     * The method is synchronized and calls itself; Java locks are reentrant, so the recursion
     * works, and two searches on the same instance run one after the other.
     */
    public synchronized void searchDirectory(final ArrayList<File> ret, final File dir, final String query, final FileFilter fileFilter) throws Exception
    {
        // Recursive calls only pass directories, so this exception can come only from the starting
        // directory.
        if (!dir.isDirectory())
        {
            throw ESException.accessDenied(null);
        }

        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read; that subtree is skipped
        // without an error.
        if (files == null)
        {
            return;
        }

        if (isCancelled())
        {
            return;
        }

        for (File file : files)
        {
            if (isCancelled())
            {
                return;
            }

            // Directories are always searched into, whatever their name. They are added as results
            // only under AllFileFilter, because the type filters check only file names.
            if (file.isDirectory())
            {
                if ((fileFilter instanceof AllFileFilter))
                {
                    if(file.getName().toLowerCase().contains(query.toLowerCase()))
                    {
                        ret.add(file);
                    }
                }

                if (!isCancelled())
                {
                    searchDirectory(ret, file, query, fileFilter);
                }

            }
            else if (file.getName().toLowerCase().contains(query.toLowerCase()) && fileFilter.accept(file.getName()))
            {
                ret.add(file);
            }
        }
    }

    /**
     * Same algorithm as searchDirectory, but for DocumentFile trees.
     */
    public synchronized void searchTree(final ArrayList<DocumentFile> ret, final DocumentFile dir, final String query, final FileFilter fileFilter) throws Exception
    {
        if (!dir.isDirectory())
        {
            throw ESException.accessDenied(null);
        }

        DocumentFile[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }

        if (isCancelled())
        {
            return;
        }

        for (DocumentFile file : files)
        {
            if (isCancelled())
            {
                return;
            }

            if (file.isDirectory())
            {
                if ((fileFilter instanceof AllFileFilter))
                {
                    if(file.getName().toLowerCase().contains(query.toLowerCase()))
                    {
                        ret.add(file);
                    }
                }

                if (!isCancelled())
                {
                    searchTree(ret, file, query, fileFilter);
                }

            }
            else if (file.getName().toLowerCase().contains(query.toLowerCase()) && fileFilter.accept(file.getName()))
            {
                ret.add(file);
            }
        }
    }

    /**
     * All storages add to the same ret list. If one storage path is not a directory, the exception
     * stops the loop, and the storages after it are not searched.
     */
    public void searchStorages(final ArrayList<File> ret, final String query, final FileFilter fileFilter) throws Exception
    {
        List<FileGroup> storages = FileTypes.getStorages(AppConfig.getContext());
        for(FileGroup j : storages)
        {
            searchDirectory(ret, new File(j.getPath()), query, fileFilter);
        }
    }

    /**
     * Implementations get only the bare name, not a path or a File, so they can only match on the
     * name's text.
     */
    public interface FileFilter
    {
        public boolean accept(String filename);
    }

    public static class AllFileFilter implements FileFilter
    {
        @Override
        public boolean accept(String filename)
        {
            return true;
        }
    }

    /**
     * Both sides are upper-cased before endsWith, so "photo.png" matches the entry "PNG".
     */
    public static class ImageFileFilter implements FileFilter
    {
        // image
        private final String[] img = {"ANI", "BMP", "CAL", "FAX", "GIF", "IMG", "JBG", "JPE", "JPEG", "JPG", "MAC", "PBM", "PCD", "PCX", "PCT", "PGM", "PNG", "PPM", "PSD", "RAS", "TGA", "TIFF", "WMF"};

        @Override
        public boolean accept(String filename)
        {
            if (TextUtils.isEmpty(filename))
            {
                return false;
            }
            for (String extension : img)
            {
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                {
                    return true;
                }
            }

            return false;
        }
    }

    public static class DocumentFileFilter implements FileFilter
    {
        // document
        String[] docs = MediaCategoryLoader.getDocumentExtensions();

        @Override
        public boolean accept(String filename)
        {
            if (TextUtils.isEmpty(filename))
            {
                return false;
            }
            for (String extension : docs)
            {
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                {
                    return true;
                }
            }

            return false;
        }
    }

    public static class VideoFileFilter implements FileFilter
    {
        // movie

        private final String[] movie = {"3g2", "3gp", "asf", "asx", "avi", "flv", "mov", "mp4", "mpg", "rm", "swf", "vob", "wmv"};

        @Override
        public boolean accept(String filename)
        {
            if (TextUtils.isEmpty(filename))
            {
                return false;
            }
            for (String extension : movie)
            {
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    public static class AudioFileFilter implements FileFilter
    {
        // audio
        String[] musics = {"AIF", "IFF", "M3U", "M4A", "MID", "MP3", "MPA", "WAV", "WMA", "OGG", "gsm", "dct", "vox", "raw", "aac", "ra", "ram", "MIDI", "PCM", "AIFF", "FLAC", "ALAC"};

        @Override
        public boolean accept(String filename)
        {
            if (TextUtils.isEmpty(filename))
            {
                return false;
            }
            for (String extension : musics)
            {
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ArchiveFileFilter implements FileFilter
    {
        /**
         * As with DocumentFileFilter, the extensions come from MediaCategoryLoader each time an
         * instance is built.
         */
        String[] exts = MediaCategoryLoader.getArchiveExtensions();

        @Override
        public boolean accept(String filename)
        {
            if (TextUtils.isEmpty(filename))
            {
                return false;
            }
            for (String e : exts)
            {
                if (filename.toUpperCase().endsWith(e.toUpperCase()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ApkFileFilter implements FileFilter
    {
        /**
         * The entry includes the dot, so "app.apk" and "APP.APK" match but "myapk" does not.
         */
        String[] exts = {".apk"};

        @Override
        public boolean accept(String filename)
        {
            if (TextUtils.isEmpty(filename))
            {
                return false;
            }
            for (String e : exts)
            {
                if (filename.toUpperCase().endsWith(e.toUpperCase()))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
