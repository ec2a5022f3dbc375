/*
 * Reuses PasswordDialog.inputSheet, hides its password field, prefills the current name and
 * selects the part that typing should replace. The confirm button passes the field's text as it is
 * when tapped; the other button passes only its view.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cv.x.file.manager.fileexplorer.R;

/**
 * Bottom sheet that asks for a new name, prefilled with the current one.
 */
public class RenameDialog {

    private final SheetDialog dialog;
    private final EditText nameInput;
    private final TextView hideButton;
    private final TextView stopButton;

    public RenameDialog(Context context, int iconResId, Drawable icon, String name, String title) {
        dialog = PasswordDialog.inputSheet(context, icon, title);
        dialog.findViewById(R.id.password_input).setVisibility(View.GONE);
        nameInput = dialog.findViewById(R.id.name_input);
        nameInput.setText(name);
        // The name is selected up to its extension, so typing replaces the name only.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // For "photo.jpg" dot is 5, so "photo" (0 to 5) is selected; for ".bashrc" dot is 0 and
        // for a name without a dot it is -1, and both select the whole name; a null name leaves an
        // empty field with selection 0 to 0.
        nameInput.setSelection(0, dot > 0 ? dot : nameInput.length());
        hideButton = dialog.findViewById(R.id.hide_button);
        stopButton = dialog.findViewById(R.id.stop_button);
    }

    public void show() {
        dialog.show();
    }

    public RenameDialog setHideButton(String text, boolean dismissOnClick, ButtonClickListener listener) {
        hideButton.setText(text);
        hideButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
        return this;
    }

    public RenameDialog setStopButton(String text, boolean dismissOnClick, RenameListener listener) {
        stopButton.setText(text);
        stopButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            // The text is passed untrimmed and unchecked, so an empty or unchanged name reaches
            // the listener as it is.
            if (listener != null) listener.onRename(v, nameInput.getText().toString());
        });
        return this;
    }

    public interface ButtonClickListener {
        void onClick(View view);
    }

    public interface RenameListener {
        void onRename(View view, String newName);
    }
}
