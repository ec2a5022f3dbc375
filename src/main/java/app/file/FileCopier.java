package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import app.core.DirectoryReader;
import app.core.FileUtils;
import app.core.RootFileEntry;
import app.core.StorageUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

/**
 * Copies one entry from source to target. Each side is opened as a stream or a file channel
 * depending on its storage kind.
 */
public class FileCopier {

    private Context context;
    private RootFileEntry source;
    private DirectoryReader target;
    /**
     * May be null, in which case the copy cannot be cancelled.
     */
    ProgressTracker progress;


    public FileCopier(Context context, ProgressTracker tracker){
        this.context = context;
        this.progress = tracker;
    }

    private void copyStreams(BufferedInputStream input, BufferedOutputStream output) throws IOException {
        // 102400 bytes is 100 KiB, the same as the 100 * 1024 stream buffers opened in
        // performCopy.
        byte[] data = new byte[102400];
        int count = 0;
        while (count != -1) {
            count = input.read(data);
            if (count != -1) {
                output.write(data, 0, count);
                // Static counter shared by every copy. It is never reset here, so readers see a
                // running total.
                TransferStats.copiedBytes += count;
            }
            // Cancellation is checked after each chunk, so up to one chunk is written after a
            // cancel. The partly written target stays.
            if (isCancelled()) break;
        }
        // Pushes the buffered tail down. Closing is left to performCopy.
        output.flush();

    }


    private void copyStreamToChannel(BufferedInputStream input, FileChannel targetOutput) throws IOException {
        // Wrapping the channel as a stream lets the same chunk loop serve every combination.
        OutputStream output = Channels.newOutputStream(targetOutput);
        byte[] data = new byte[102400];
        int count = 0;
        while (count != -1) {
            count = input.read(data);
            if (count != -1) {
                output.write(data, 0, count);
                TransferStats.copiedBytes += count;
            }
            if (isCancelled()) break;
        }
        output.flush();
    }


    private void copyChannelToStream(FileChannel sourceChannel, BufferedOutputStream target) throws IOException {
        InputStream input = Channels.newInputStream(sourceChannel);
        byte[] data = new byte[102400];
        int count = 0;
        while (count != -1) {
            count = input.read(data);
            if (count != -1) {
                target.write(data, 0, count);
                TransferStats.copiedBytes += count;
            }
            if (isCancelled()) break;
        }
        target.flush();
    }


    private void copyChannels(FileChannel source, FileChannel target) throws IOException {
        InputStream input = Channels.newInputStream(source);
        OutputStream output = Channels.newOutputStream(target);
        byte[] data = new byte[102400];
        int count = 0;
        while (count != -1) {
            count = input.read(data);
            if (count != -1) {
                output.write(data, 0, count);
                TransferStats.copiedBytes += count;
            }
            if (isCancelled()) break;
        }
        output.flush();
    }


    /**
     * Without a tracker a copy is never cancelled.
     */
    public boolean isCancelled(){
        if (progress != null){
            return progress.isCancelled();
        }
        return false;
    }


    /**
     * The source is opened first, then the target. Each side ends up as exactly one of a stream or
     * a channel; a side that cannot be opened fails the copy.
     */
    private void performCopy() throws IOException {

        /*
         * Opens the source and the target either as streams (OTG, remote or DocumentFile access)
         * or as file channels (directly accessible files), then copies between them.
         */

        FileChannel outChannel = null, inChannel = null;

        BufferedInputStream inputStream = null;
        BufferedOutputStream outStream = null;

        try {
            if (source.isOtgFile()){
                ContentResolver cr = context.getContentResolver();
                DocumentFile targetDirectoryFile = FileUtils.findOtgFile(source.getPath(), context, false);
                if (targetDirectoryFile == null) throw new FileNotFoundException(source.getPath());
                InputStream in = cr.openInputStream(targetDirectoryFile.getUri());
                inputStream = new BufferedInputStream(in, 100 * 1024);
            } else if (source.isRemoteFile()){
                inputStream = new BufferedInputStream(source.getInputStream(), 100 * 1024);
            }
            else {
                File sourceFile = new File(source.getPath());
                // A direct channel is used only when the file is readable. Otherwise the
                // DocumentFile route is tried.
                if (StorageUtils.isReadable(sourceFile)){
                    RandomAccessFile sourceRandomAccessFile = new RandomAccessFile(sourceFile, "r");
                    inChannel = sourceRandomAccessFile.getChannel();
                    /* Good! We just got the input channel */
                } else {
                    ContentResolver cr = context.getContentResolver();
                    DocumentFile sourceFileDocument =
                            StorageUtils.getDocumentFile(sourceFile, source.isDirectory(), context);
                    // Without a document file there is nothing to read, and the copy fails.
                    if (sourceFileDocument == null) {
                        /* No document file available for the source */
                        throw new FileNotFoundException(source.getPath());
                    } else {
                        InputStream in = cr.openInputStream(sourceFileDocument.getUri());
                        inputStream = new BufferedInputStream(in, 100 * 1024);
                    }
                }
            }
            /* Target on OTG storage goes through the content resolver */
            if (target.isOtgFile()){
                ContentResolver cr = context.getContentResolver();

                DocumentFile targetFile = FileUtils.findOtgFile(target.getPath(), context, true);

                // If no OTG file is found or made, the copy fails.
                if(targetFile != null) {
                    // "wt" cuts an existing target to nothing first; "w" may not.
                    OutputStream out = cr.openOutputStream(targetFile.getUri(), "wt");
                    outStream = new BufferedOutputStream(out, 100 * 1024);
                } else throw new FileNotFoundException(target.getPath());
            } else if (target.isRemoteFile()){
                outStream = new BufferedOutputStream(target.getOutputStream(context), 100 * 1024);
            }
                /* Local file: a channel if writable, otherwise a DocumentFile stream */
            else {
                File destinationFile = new File(target.getPath());
                if (StorageUtils.isWritable(destinationFile)) {
                    // "rw" creates the file if it does not exist; an existing one is cut to nothing,
                    // so no old bytes stay after a shorter copy.
                    RandomAccessFile writeFile = new RandomAccessFile(destinationFile, "rw");
                    writeFile.setLength(0);
                    outChannel = writeFile.getChannel();
                /* Good! We just got the output channel */
                } else {/* Try using DocumentFile */
                    ContentResolver cr = context.getContentResolver();
                    DocumentFile destinationFileDocument =
                            StorageUtils.getDocumentFile(destinationFile, target.isDirectory(), context);
                    if (destinationFileDocument == null) throw new FileNotFoundException(target.getPath());
                    OutputStream out = cr.openOutputStream(destinationFileDocument.getUri(), "wt");
                    outStream = new BufferedOutputStream(out, 100 * 1024);
                }
            }

            /* Perform the copy */
            if (null != inputStream){
                /* Input is starting as streams */
                if (null != outStream){
                    /* Output is streams all the way */
                    copyStreams(inputStream, outStream);
                } else if (null != outChannel){
                    /* Copy to some channel, as the output is not streams */
                    copyStreamToChannel(inputStream, outChannel);
                }
            } else if (null != inChannel){
                // Each side has opened one handle above or thrown, so one of these copies runs.
                if (null != outChannel){
                    /* Channels all the way */
                    copyChannels(inChannel, outChannel);
                } else if (null != outStream){
                    /* Close enough! Must be outputting to streams */
                    copyChannelToStream(inChannel, outStream);
                }
            }

        } catch (IOException e){
            // Callers get a new IOException with no message or cause, so the detail exists only in
            // the log.
            e.printStackTrace();
            Log.d(getClass().getSimpleName(), "I/O Error!");
            /* Report some error */
            throw new IOException();
        } finally {
            // Runs on success, failure and cancellation, so handles opened before an error still
            // get closed.
            try {

                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();

                if (inputStream != null)
                    inputStream.close();
                if (outStream != null)
                    outStream.close();

            } catch (IOException e){
                e.printStackTrace();
            }
        }

    }

    /**
     *
     * @param sources source to read the file from
     * @param destination target to copy the file to
     *
     * @throws IOException on basic I/O failures
     */
    public void execute(
        RootFileEntry sources, DirectoryReader destination) throws IOException {

        // Source and target live in fields, so one instance must not run two copies at once.
        source = sources;
        target = destination;

        performCopy();

    }


}
