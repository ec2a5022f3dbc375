/*
 * Shows a properties dialog for one entry, with name, path, type, last-modified time and size as
 * rows of a RecyclerItemAdapter. The row list is shared with the adapter, so rows added to it
 * after the adapter is built appear in the dialog. For a directory, the size row starts as a
 * placeholder. calculateSize then fills it in asynchronously and appends a file-count row. The
 * pending calculation is kept in the static sizeTask, which show resets first.
 */
package app.properties;

import android.content.Context;
import android.text.format.Formatter;

import app.browse.source.FileSource;
import app.apps.ResourceUtils;
import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import app.files.SearchTasks;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import dialogs.PropertyDialog;

import java.util.ArrayList;
import java.util.List;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public class PropertiesDialog {

    static TaskCompletionSource<FileInfo> sizeTask;

    public static void calculateSize(PropertyItem sizeField, RecyclerItemAdapter itemAdapter,FileSource source,List<FileInfo> files,PropertyDialog dialog) {
        sizeTask = SearchTasks.calculateSizeAsync(source,files);
        // The continuation runs on the UI thread executor, so the row and the adapter are updated
        // on the thread that owns the views.
        sizeTask.getTask().continueWith((Continuation<FileInfo, Object>) task -> {
            if (dialog == null) {
                return null;
            }
            FileInfo root = task.getResult();
            sizeField.setValue(Formatter.formatFileSize(AppConfig.getContext(), root.getSize()));
            PropertyItem itemsField=new PropertyItem();
            itemsField.setName(AppConfig.getContext().getString(R.string.files_count));
            // The count shown is the result's getPosition() value.
            itemsField.setValue(String.valueOf(root.getPosition()));
            itemAdapter.addItem(itemsField);
            // One refresh covers both the changed size row and the appended count row.
            itemAdapter.notifyDataSetChanged();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void show(Context context,FileSource callback,FileInfo path) {
        sizeTask = null;
        List<PropertyItem> propertyItems=new ArrayList<>();
        RecyclerItemAdapter adapter=new RecyclerItemAdapter(context,propertyItems);
        PropertyDialog propertyDialog=new PropertyDialog(context).setTitle(ResourceUtils.getStringRes(R.string.properties)).setAdapter(adapter);
        propertyDialog.show();

        /*Name*/
        PropertyItem nameProperty=new PropertyItem();
        nameProperty.setName(context.getString(R.string.name));
        nameProperty.setValue(path.getFileName());
        propertyItems.add(nameProperty);

        /*Path*/

        PropertyItem dirProperty=new PropertyItem();
        dirProperty.setName(context.getString(R.string.path));
        dirProperty.setValue(path.getPath());
        propertyItems.add(dirProperty);

        /*Type*/
        PropertyItem typeProperty=new PropertyItem();
        typeProperty.setName(context.getString(R.string.type));
        // Directories show a fixed label; files show the MIME type derived from the file name.
        if(path.isDirectory()){
            typeProperty.setValue(context.getString(R.string.directories));
        }else{
            typeProperty.setValue(FileBrowserUtils.getMimeType(path.getFileName()));
        }

        propertyItems.add(typeProperty);

        /*Last modified*/
        PropertyItem modifiedProperty=new PropertyItem();
        modifiedProperty.setName(context.getString(R.string.lastModified));
        modifiedProperty.setValue(path.getModifiedDateString());
        propertyItems.add(modifiedProperty);

        /*Size*/
        PropertyItem sizeProperty=new PropertyItem();
        sizeProperty.setName(context.getString(R.string.sortSize));
        // Files show their stored size at once; only directories need the asynchronous walk, which
        // starts from a single-element list holding this directory.
        if(!path.isDirectory()){
            sizeProperty.setValue(path.getFormattedSize());
            propertyItems.add(sizeProperty);
        }else{
            sizeProperty.setValue(context.getString(R.string.calculating));
            propertyItems.add(sizeProperty);
            List<FileInfo> files=new ArrayList<>();
            files.add(path);
            calculateSize(sizeProperty,adapter,callback,files,propertyDialog);
        }

    }
}
