/*
 * Runs file work on Bolts background threads and reports the outcome through a
 * TaskCompletionSource. Each public async method creates the source, starts a Callable with
 * Task.callInBackground, and returns the source's task. The task that callInBackground itself
 * returns is ignored, so the outcome comes only from what the private worker sets on the source.
 * The workers catch their exceptions and turn them into setError calls, except computeSize, which
 * discards them.
 */
package app.files;

import cv.x.file.manager.fileexplorer.system.exception.ESException;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import bolts.Task;
import bolts.TaskCompletionSource;

import app.entry.FileInfo;
import app.browse.source.FileSource;

/**
 * Background file operations run as tasks
 */
public class SearchTasks
{
    /**
     * The returned task completes with true after the delay.
     */
    public static Task<Boolean> sleepAsync(final int ms)
    {
        final TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();

        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                return sleepTask(ms, result);
            }
        });

        return result.getTask();
    }

    private static Void sleepTask(int millis, TaskCompletionSource<Boolean> result) throws Exception
    {
        try
        {
            // If interrupted, the error is set first, but setResult(true) still runs after the
            // catch, so the outcome depends on how TaskCompletionSource treats a second
            // completion.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            result.setError(e);
        }
        result.setResult(true);
        return null;
    }

    /**
     * Returns the TaskCompletionSource itself rather than its task, so the caller can cancel
     * through result.getTask() and stop the walk in computeSize.
     */
    public static TaskCompletionSource<FileInfo> calculateSizeAsync(final FileSource session, final List<FileInfo> fileInfoList)
    {
        final TaskCompletionSource<FileInfo> result = new TaskCompletionSource<>();
        Task.callInBackground(new Callable<FileInfo>()
        {
            @Override
            public FileInfo call() throws Exception
            {
                return computeSize(fileInfoList, result, session);
            }
        });
        return result;
    }

    /**
     * Walks the tree with an explicit stack instead of recursion, expanding each directory with
     * listAndCache. The total byte count goes in size and the file count in position. For example,
     * a folder holding files of 10 and 30 bytes gives size 40 and position 2.
     */
    private static FileInfo computeSize(List<FileInfo> fileInfoList, TaskCompletionSource<FileInfo> result, FileSource session) throws Exception
    {
        FileInfo fi = new FileInfo();
        try
        {
            Stack<FileInfo> fileStack = new Stack<>();
            fileStack.addAll(fileInfoList);
            // The cancel check runs once per popped entry, so cancelling stops the walk at the
            // next entry.
            while (!fileStack.isEmpty() && !result.getTask().isCancelled())
            {
                FileInfo current = fileStack.pop();
                if (current != null && current.isDirectory())
                {
                    try
                    {
                        List<FileInfo> children = session.listAndCache(current);
                        // A directory that fails to list adds nothing, and the walk goes on with
                        // the rest.
                        fileStack.addAll(children);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (current != null && current.isFile())
                {
                    fi.setSize(fi.getSize() + current.getSize());
                    fi.setPosition(fi.getPosition() + 1);
                }
            }
            result.setResult(fi);
        }
        catch (Exception e)
        {
        }
        // The returned value only feeds the ignored callInBackground task; callers read the total
        // from the source.
        return fi;
    }

    private static Void createFile(FileInfo currentDirectory, String name, FileSource session, TaskCompletionSource<FileInfo> result) throws Exception
    {
        try
        {
            // A missing parent directory is reported with an empty name; a null result from
            // createFile is reported with the requested name.
            if (currentDirectory.exists())
            {
                FileInfo fi = session.createFile(currentDirectory, name, true);
                if (fi != null)
                {
                    result.setResult(fi);
                }
                else
                {
                    result.setError(ESException.createFileError(name, null));
                }
            }
            else
            {
                result.setError(ESException.createFileError("", null));
            }
        }
        catch (Exception e)
        {
            result.setError(e);
        }
        return null;
    }

    public static Task<FileInfo> createFileAsync(final FileSource fileSource, FileInfo currentDirectory, String name)
    {
        final TaskCompletionSource<FileInfo> result = new TaskCompletionSource<>();
        // These final copies are what the anonymous Callable captures.
        final FileInfo fCurrentDirectory = currentDirectory;
        final String fname = name;

        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                return createFile(fCurrentDirectory, fname, fileSource, result);
            }
        });

        return result.getTask();
    }

    private static Void createDirectory(FileInfo currentFolder, FileSource session, String name, TaskCompletionSource<FileInfo> result) throws Exception
    {
        try
        {
            // Unlike createFile, both failure branches report the requested folder name.
            if (currentFolder.exists())
            {
                FileInfo createdFolder = session.createDirectory(currentFolder, name, true);
                if (createdFolder != null)
                {
                    result.setResult(createdFolder);
                }
                else
                {
                    result.setError(ESException.createFolderError(name, null));
                }
            }
            else
            {
                result.setError(ESException.createFolderError(name, null));
            }
        }
        catch (Exception e)
        {
            result.setError(e);
        }

        return null;
    }

    public static Task<FileInfo> createDirectoryAsync(final FileSource session, FileInfo currentFolder, String name)
    {
        final TaskCompletionSource<FileInfo> result = new TaskCompletionSource<>();
        final FileInfo fCurrentFolder = currentFolder;
        final String fName = name;
        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                return createDirectory(fCurrentFolder, session, fName, result);
            }
        });

        return result.getTask();
    }

    private static Void renameFile(TaskCompletionSource<Boolean> taskResult, FileSource session, FileInfo source, FileInfo target) throws Exception
    {
        try
        {
            // Both flags of rename are set to true; the task result is the boolean that rename
            // returns.
            taskResult.setResult(session.rename(source, target, true, true));
        }
        catch (Exception e)
        {
            taskResult.setError(e);
        }

        return null;
    }

    public static Task<Boolean> renameFileAsync(final FileSource session, final FileInfo source, final FileInfo target)
    {
        final TaskCompletionSource<Boolean> taskResult = new TaskCompletionSource<>();
        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                return renameFile(taskResult, session, source, target);
            }
        });

        return taskResult.getTask();
    }
}
