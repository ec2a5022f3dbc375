/*
 * Builds the input sheet through inputSheet, which RenameDialog shares, and gives setters that
 * hide either field, prefill the name, set the password hint and wire the two buttons. The fields
 * left visible decide which values reach the confirm listener, so callers set visibility before
 * show(). When a button is set not to dismiss, the caller closes the sheet itself with dismiss().
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cv.x.file.manager.fileexplorer.R;

/**
 * Bottom sheet that asks for a name, a password, or both (new file or folder, archive name and
 * password, archive password).
 */
public class PasswordDialog {

    private final SheetDialog dialog;
    private final EditText nameInput;
    private final EditText passwordInput;
    private final TextView hideButton;
    private final TextView stopButton;

    public PasswordDialog(Context context, int iconResId, Drawable icon, String title, String buttonText) {
        dialog = inputSheet(context, icon, title);
        nameInput = dialog.findViewById(R.id.name_input);
        passwordInput = dialog.findViewById(R.id.password_input);
        hideButton = dialog.findViewById(R.id.hide_button);
        stopButton = dialog.findViewById(R.id.stop_button);
        // This first label is replaced when setStopButton is called, and that call also adds the
        // click handler.
        stopButton.setText(buttonText);
    }

    /** The input sheet (name and password fields) with its icon and title; RenameDialog uses it too. */
    static SheetDialog inputSheet(Context context, Drawable icon, String title) {
        SheetDialog dialog;
        // As in the other sheets, a resolved accent attribute selects the coloured theme and -1
        // selects the plain one.
        if (DialogUtils.resolveColorAttr(context, R.attr.dialogSheetAccent) != -1) {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme_Colored);
        } else {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme);
        }
        dialog.setContentView(R.layout.es_layout_input_dialog);
        // Resizing the window when the keyboard opens keeps the fields and buttons above it; the
        // check covers a window that is null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((ImageView) dialog.findViewById(R.id.header_icon)).setImageDrawable(icon);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * For an archive-password prompt the name is hidden, so onConfirm is called as (view, null,
     * typedPassword).
     */
    public void setNameHidden(boolean hidden) {
        nameInput.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setPasswordHidden(boolean hidden) {
        passwordInput.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setNameText(String text) {
        nameInput.setText(text);
    }

    public void setPasswordHint(String hint) {
        passwordInput.setHint(hint);
    }

    public void setHideButton(String text, boolean dismissOnClick, HideClickListener listener) {
        hideButton.setText(text);
        hideButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
    }

    /**
     * The listener gets the name and the password as typed; a hidden field gives null.
     */
    public void setStopButton(String text, boolean dismissOnClick, InputConfirmListener listener) {
        stopButton.setText(text);
        stopButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            // Both values are read at tap time, after any dismiss.
            if (listener != null) listener.onConfirm(v, valueOf(nameInput), valueOf(passwordInput));
        });
    }

    /**
     * Visibility, not content, decides null: a visible empty field gives "", so a listener may
     * need to check for both null and empty.
     */
    private static String valueOf(EditText input) {
        return input.getVisibility() == View.VISIBLE ? input.getText().toString() : null;
    }

    public interface HideClickListener {
        void onClick(View view);
    }

    public interface InputConfirmListener {
        void onConfirm(View view, String name, String password);
    }
}
