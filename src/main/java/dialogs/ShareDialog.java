/*
 * Builds a list bottom sheet in the plain sheet theme. setUri puts the name of the shared file
 * under the title, setTitle and setAdapter fill the rest, and show and dismiss open and close the
 * sheet.
 */
package dialogs;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;

/**
 * Bottom sheet listing the apps a file can be shared with; it names the shared file under the
 * title.
 */
public class ShareDialog {

    private final SheetDialog dialog;
    private final TextView titleView;
    private final TextView subtitleView;
    private final RecyclerView list;

    public ShareDialog(Activity activity) {
        dialog = new SheetDialog(activity, R.style.DialogSheetTheme);
        dialog.setContentView(R.layout.es_layout_list_dialog);
        titleView = dialog.findViewById(R.id.dialogTitle);
        subtitleView = dialog.findViewById(R.id.dialogSubtitle);
        list = dialog.findViewById(R.id.dialogList);
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    public ShareDialog setUri(Uri uri) {
        String name = uri.getLastPathSegment();
        subtitleView.setVisibility(name == null ? View.GONE : View.VISIBLE);
        subtitleView.setText(name);
        return this;
    }

    public ShareDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ShareDialog setAdapter(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
