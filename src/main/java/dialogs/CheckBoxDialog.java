/*
 * Builds a bottom sheet from the check box layout, keeps the check box and the three buttons as
 * fields, and lets callers chain the button setters before calling show(). The coloured sheet
 * theme is chosen only when the current theme resolves the accent attribute. The hide and stop
 * buttons pass the check box state to a HideCheckListener, while the first button passes only its
 * view. The sheet cannot be cancelled, so a button is the only way it closes.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cv.x.file.manager.fileexplorer.R;

/**
 * Bottom sheet with a title, a subtitle, a text, an "apply to all" check box and up to three
 * buttons; the buttons report whether the box is checked.
 */
public class CheckBoxDialog {

    private final SheetDialog dialog;
    private final CheckBox checkBox;
    private final TextView firstButton;
    private final TextView hideButton;
    private final TextView stopButton;

    public CheckBoxDialog(Context context, int iconResId, Drawable icon, String title, String subtitle, String content) {
        // resolveColorAttr gives -1 when the attribute is not set, so -1 selects the plain sheet
        // theme.
        if (DialogUtils.resolveColorAttr(context, R.attr.dialogSheetAccent) != -1) {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme_Colored);
        } else {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme);
        }
        dialog.setContentView(R.layout.es_layout_checkbox_dialog);
        // The sheet only closes through its buttons, so every conflict gets an answer.
        dialog.setCancelable(false);
        ((ImageView) dialog.findViewById(R.id.header_icon)).setImageDrawable(icon);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.subtitle)).setText(subtitle);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        checkBox = dialog.findViewById(R.id.check_view);
        firstButton = dialog.findViewById(R.id.first_button);
        hideButton = dialog.findViewById(R.id.hide_button);
        stopButton = dialog.findViewById(R.id.stop_button);
    }

    public void show() {
        dialog.show();
    }

    public CheckBoxDialog setHideButton(String text, boolean dismissOnClick, HideCheckListener listener) {
        hideButton.setText(text);
        // The box is read when the button is tapped, after any dismiss, so the listener gets the
        // state the user left it in.
        hideButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            if (listener != null) listener.onCheck(v, checkBox.isChecked());
        });
        return this;
    }

    /** A null text hides the button. */
    public CheckBoxDialog setFirstButton(String text, boolean dismissOnClick, ButtonClickListener listener) {
        // Setting the button visible again on a non-null text lets the same dialog bring back a
        // button that an earlier null call had hidden.
        if (text == null) {
            firstButton.setVisibility(View.GONE);
            return this;
        }
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(text);
        firstButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
        return this;
    }

    public CheckBoxDialog setStopButton(String text, boolean dismissOnClick, HideCheckListener listener) {
        stopButton.setText(text);
        // Works like the hide button: an optional dismiss, then the listener gets the check box
        // state read at tap time.
        stopButton.setOnClickListener(v -> {
            if (dismissOnClick) dialog.dismiss();
            if (listener != null) listener.onCheck(v, checkBox.isChecked());
        });
        return this;
    }

    public interface HideCheckListener {
        void onCheck(View view, boolean isChecked);
    }

    public interface ButtonClickListener {
        void onClick(View view);
    }
}
