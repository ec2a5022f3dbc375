/*
 * Builds a list bottom sheet in the plain sheet theme with its rows stacked vertically; callers
 * chain setTitle and setAdapter and then call show().
 */
package dialogs;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;

/**
 * Bottom sheet with a title and a list (the rows of the properties dialog).
 */
public class PropertyDialog {

    private final SheetDialog dialog;
    private final TextView titleView;
    private final RecyclerView list;

    public PropertyDialog(Context context) {
        dialog = new SheetDialog(context, R.style.DialogSheetTheme);
        dialog.setContentView(R.layout.es_layout_list_dialog);
        titleView = dialog.findViewById(R.id.dialogTitle);
        // This dialog never fills the list layout's subtitle row, so that row is hidden.
        dialog.findViewById(R.id.dialogSubtitle).setVisibility(android.view.View.GONE);
        list = dialog.findViewById(R.id.dialogList);
        list.setLayoutManager(new LinearLayoutManager(context));
    }

    public PropertyDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * The rows come only from this adapter; without it the list stays empty.
     */
    public PropertyDialog setAdapter(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
