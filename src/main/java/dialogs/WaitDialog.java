/*
 * Wraps a SheetDialog built in the constructor as a chainable wait sheet. Setters toggle the
 * spinner and show, fill or hide the title and message, and show() opens it. The resource-id
 * overloads resolve the string through the context and then delegate, so both forms share the
 * null-hides rule. close() dismisses the same dialog, which can be shown again with its views as
 * last set.
 */
package dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import cv.x.file.manager.fileexplorer.R;

public class WaitDialog {

    private SheetDialog dialog;
    private View mainContainer;
    private LinearLayout messageContainer;
    private LinearLayout header;
    private ImageView headerIcon;
    private ProgressBar progressBar;
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;
    private RelativeLayout textContainer;

    private boolean navBarLight = false;
    private Context context;

    public WaitDialog(Context context) {
        this.context = context;
        initViews(context);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The theme choice matches ConfirmationDialogBuilder. es_layout_bottom_dialog must contain
     * every id looked up here, and the progress bar is the view with id dialogIcon.
     */
    private void initViews(Context context) {

        //style & theme
        if (DialogUtils.resolveColorAttr(context, R.attr.dialogSheetAccent) != -1) {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme_Colored);
        } else {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme);
        }

        dialog.setContentView(R.layout.es_layout_bottom_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mainContainer = dialog.findViewById(R.id.mainDialogContainer);
        titleView = dialog.findViewById(R.id.dialogTitle);
        messageView = dialog.findViewById(R.id.dialogMessage);
        progressBar = dialog.findViewById(R.id.dialogIcon);
        textContainer = dialog.findViewById(R.id.textContainer);
        messageContainer = dialog.findViewById(R.id.messageContainer);
        header = dialog.findViewById(R.id.header);

        headerIcon = dialog.findViewById(R.id.header_icon);
    }

    /**
     * Unlike the other dialogs, this never sets a bar color. When navBarLight is true it only
     * clears the light-bar flag, on O and later, so the bar icons are drawn light; below O nothing
     * changes.
     */
    private void applyNavBarStyle(final boolean navBarLight) {
        if (!navBarLight) {
            return;
        }

        if (dialog.getWindow() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //  Get the base of the visible elements
                int visibility = dialog.getWindow().getDecorView().getSystemUiVisibility();
                //  Clear SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                visibility = visibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                //  Set the base of the visible elements
                dialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
            }

        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The views keep their text after dismissal, so the same object can be shown again.
     */
    public void close() {
        dialog.dismiss();
    }

    public WaitDialog setCancelable(boolean state) {
        dialog.setCancelable(state);
        return this;
    }

    /**
     * false uses GONE, so the spinner takes no space in the layout.
     */
    public WaitDialog setProgressVisible(boolean progress) {
        if (progress) {
            showProgress();
        } else {
            hideProgress();
        }
        return this;
    }

    /**
     * A resource id that does not exist throws Resources.NotFoundException before any view
     * changes.
     */
    public WaitDialog setMessage(@StringRes int message) {
        setMessage(context.getResources().getString(message));
        return this;
    }

    /**
     * null hides the message view; any other value, an empty one included, makes it visible with
     * that text.
     */
    public WaitDialog setMessage(CharSequence message) {
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        return this;
    }

    public WaitDialog setTitleSingleLine(boolean b) {
        titleView.setSingleLine(b);
        return this;
    }

    public WaitDialog setTitle(@StringRes int title) {
        setTitle(context.getResources().getString(title));
        return this;
    }

    /**
     * null hides the title; any other value shows it with that text.
     */
    public WaitDialog setTitle(CharSequence title) {
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    /**
     * The light-bar flag is cleared before opening, and the width is capped after. Example:
     * landscape 600 dp wide gives a 400 dp wide, full-height window; portrait keeps the theme's
     * width.
     */
    public void show() {
        applyNavBarStyle(navBarLight);
        dialog.show();

        // Limit the width on wide landscape screens
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && config.screenWidthDp > 400
                && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(DialogUtils.dpToPx(400), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
