/*
 * Builds and shows a delete confirmation bottom sheet through chained setters that each return the
 * same instance. The constructor creates the sheet, picks its theme from an accent attribute and
 * looks up the views, so the setters can be called in any order before show. An optional checkbox
 * records its state in a field that the stop button hands to its ConfirmClickListener, while the
 * hide button takes a plain ButtonClickListener. show applies the navigation bar settings,
 * displays the sheet and narrows it on wide landscape screens.
 */
package dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cv.x.file.manager.fileexplorer.R;

public class DeleteConfirmDialog {
    private Context context;
    private Drawable icon;
    private int iconResId;

    // buttons
    private TextView stopButton, hideButton;


    private LinearLayout header;
    private TextView contentText;
    private CheckBox checkBox;
    private ImageView headerIcon;

    // dialog
    private SheetDialog dialog;
    private View dialogContainer;
    private TextView titleText;
    private int navigationBarColor = 0;
    private int primaryColor = 0;
    private int secondaryColor = 0;

    private boolean lightNavigationBar = false;
    /**
     * Last state reported by the checkbox listener; stays false unless setCheckBoxVisible(true)
     * was called and the box was then ticked.
     */
    private boolean checked = false;

    public DeleteConfirmDialog(Context context, int iconResId, Drawable icon) {
        this.context = context;
        this.iconResId = iconResId;
        this.icon = icon;

        initDialog(context);
    }

    private void initDialog(Context context) {
        // Any resolved value other than -1 selects the colored sheet theme; -1 falls back to the
        // plain one.
        int color = DialogUtils.resolveColorAttr(context, R.attr.dialogSheetAccent);
        if (color != -1) {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme_Colored);
        } else {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme);
        }
        dialog.setContentView(R.layout.es_layout_delete_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Views are looked up right after setContentView, so every setter can work on them before
        // show is called.
        dialogContainer = dialog.findViewById(R.id.mainDialogContainer);

        header = dialog.findViewById(R.id.header);
        headerIcon = dialog.findViewById(R.id.header_icon);
        headerIcon.setImageDrawable(icon);
        contentText = dialog.findViewById(R.id.content);
        hideButton = dialog.findViewById(R.id.hide_button);
        stopButton = dialog.findViewById(R.id.stop_button);
        checkBox = dialog.findViewById(R.id.check_view);
        titleText = dialog.findViewById(R.id.title);
    }

    /**
     * Used by the hide button: dismisses first when asked, then calls the listener if one was
     * given, so a null listener just closes the sheet.
     */
    private void onButtonClicked(boolean dismiss, final ButtonClickListener clickListener, final View v) {
        if (dismiss) {
            dialog.dismiss();
        }

        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }


    private void applyNavigationBar(boolean primaryDialog) {
        if (primaryDialog) {
            if (dialog.getWindow() != null) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (DialogUtils.isColorLight(navigationBarColor)) {
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        dialog.getWindow().setNavigationBarColor(navigationBarColor);
                        dialog.getWindow().getDecorView().setSystemUiVisibility(
                                dialog.getWindow().getDecorView().getSystemUiVisibility() |
                                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                } else {
                    dialog.getWindow().setNavigationBarColor(navigationBarColor);
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(
                                dialog.getWindow().getDecorView().getSystemUiVisibility() &
                                        ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                }
            }
        }
    }

    /**
     * Returns this so calls can be chained; every setter below follows the same pattern.
     */
    public DeleteConfirmDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Passing true shows the box and tracks its state; passing false hides it and leaves any
     * listener set earlier in place.
     */
    public DeleteConfirmDialog setCheckBoxVisible(boolean visible) {
        if (visible) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the outer field rather than a local, so the stop button's click
                    // handler later reads the current state.
                    DeleteConfirmDialog.this.checked = isChecked;
                    if (checked) {
                        // The label is swapped only while isCursorVisible returns true: ticked
                        // selects the delete string, unticked the move to trash string.
                        if (stopButton.isCursorVisible()) {
                            stopButton.setText(R.string.delete);
                        }
                    } else {
                        if (stopButton.isCursorVisible()) {
                            stopButton.setText(R.string.move_to_trash);
                        }
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * A null text hides the message; otherwise it is shown, capped at 15 visible lines, and given
     * a scrolling movement method so longer text scrolls inside the view.
     */
    public DeleteConfirmDialog setContentText(String text) {
        if (text == null) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(text);

            contentText.setVerticalScrollBarEnabled(true);
            contentText.setMaxLines(15);
            contentText.setMovementMethod(new ScrollingMovementMethod());
        }
        return this;
    }

    /**
     * A null label hides the button and attaches no listener; dismissOnClick and clickListener are
     * applied through onButtonClicked.
     */
    public DeleteConfirmDialog setHideButton(CharSequence text,
                                             final boolean dismissOnClick,
                                             final ButtonClickListener clickListener) {
        if (text == null) {
            hideButton.setVisibility(View.GONE);
        } else {
            hideButton.setVisibility(View.VISIBLE);
            hideButton.setText(text);
            hideButton.setOnClickListener((v) -> onButtonClicked(dismissOnClick, clickListener, v));
        }
        return this;
    }

    public DeleteConfirmDialog setStopButton(CharSequence text,
                                             final boolean dismissOnClick,
                                             final ConfirmClickListener clickListener) {
        if (text == null) {
            stopButton.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setText(text);
            // Same order as onButtonClicked, dismissing before the listener runs, but also passes
            // checked, the checkbox's last reported state.
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnClick) {
                        dialog.dismiss();
                    }

                    if (clickListener != null) {
                        clickListener.onConfirm(v, checked);
                    }
                }
            });
        }
        return this;
    }

    public DeleteConfirmDialog setTitle(String text) {
        titleText.setText(text);
        return this;
    }

    public void show() {

        if (primaryColor == 0) {
            primaryColor = DialogUtils.getPrimaryColor(navigationBarColor);
        }
        if (secondaryColor == 0) {
            secondaryColor = DialogUtils.getSecondaryColor(navigationBarColor);
        }

        applyNavigationBar(lightNavigationBar);
        dialog.show();

        // Applied after show: in landscape on screens wider than 400dp the sheet is set to 400dp
        // wide and full height, while portrait or narrower screens keep the theme's size.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (configuration.screenWidthDp > 400) {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(DialogUtils.dpToPx(400), ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
    }

    /**
     * Callback for the hide button, given the clicked view.
     */
    public interface ButtonClickListener {
        void onClick(View v);
    }

    /**
     * Callback for the stop button, given the clicked view and whether the checkbox was ticked at
     * click time.
     */
    public interface ConfirmClickListener {
        void onConfirm(View view, boolean checked);
    }

}
