/*
 * Builds a confirmation bottom sheet on a SheetDialog whose views are looked up once in the
 * constructor, so any setter can run before show(). The content and button setters hide their view
 * when given null and fill it otherwise; each button can close the sheet before calling the
 * caller's listener. Every setter returns the builder so calls chain, and show() styles the
 * navigation bar, opens the sheet, then narrows it on wide landscape screens.
 */
package dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cv.x.file.manager.fileexplorer.R;

public class ConfirmationDialogBuilder {

    private SheetDialog dialog;
    private Button hideButton;
    private Button stopButton;
    private View mainContainer;
    private TextView contentView;
    private TextView titleView;
    private LinearLayout header;
    private ImageView headerIcon;

    private int navBarColor = 0;
    private boolean navBarLight = false;
    private Context context;
    private Drawable icon;

    /**
     * The dialog and its views are created here, so the context must be able to inflate the layout
     * and host a dialog when the builder is made, not only at show().
     */
    public ConfirmationDialogBuilder(Context context, int accentColor, Drawable drawable) {
        this.context = context;
        this.icon = drawable;
        initViews(context);
    }

    /**
     * The layout es_layout_delete_dialog must contain every id looked up here, or the setters and
     * casts below fail with a NullPointerException.
     */
    private void initViews(Context context) {


        //style & theme
        if (DialogUtils.resolveColorAttr(context, R.attr.dialogSheetAccent) != -1) {
            // Chosen when DialogUtils.resolveColorAttr returns anything but -1 for
            // dialogSheetAccent; a result of -1 gives the plain theme.
            dialog = new SheetDialog(context, R.style.DialogSheetTheme_Colored);
        } else {
            dialog = new SheetDialog(context, R.style.DialogSheetTheme);
        }

        dialog.setContentView(R.layout.es_layout_delete_dialog);
        if (dialog.getWindow() != null) {
            // ADJUST_RESIZE resizes the window when the soft keyboard opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mainContainer = dialog.findViewById(R.id.mainDialogContainer);
        header = dialog.findViewById(R.id.header);
        headerIcon = dialog.findViewById(R.id.header_icon);
        contentView = dialog.findViewById(R.id.content);

        hideButton = dialog.findViewById(R.id.hide_button);
        stopButton = dialog.findViewById(R.id.stop_button);
        titleView = dialog.findViewById(R.id.title);


        // These casts require the layout backgrounds to be GradientDrawable shapes; any other
        // drawable type throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) mainContainer.getBackground();

        GradientDrawable circleDrawable = (GradientDrawable) header.getBackground();

        GradientDrawable stopBackground = (GradientDrawable) stopButton.getBackground();
        stopButton.setBackground(stopBackground);
        GradientDrawable hideBackground = (GradientDrawable) hideButton.getBackground();
        hideButton.setBackground(hideBackground);

        headerIcon.setImageDrawable(icon);
    }

    /**
     * Does nothing unless navBarLight is true and a window exists. A light navBarColor is applied
     * with dark bar icons, and only on Android O and later. A dark color is applied on every
     * version, and on O and later the light-icon flag is cleared.
     */
    private void applyNavBarStyle(final boolean navBarLight) {
        if (!navBarLight || dialog.getWindow() == null) return;

        int deviceVersion = Build.VERSION.SDK_INT;
        if (DialogUtils.isColorLight(navBarColor)) {
            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR needs API 26, so older devices keep their
            // default bar rather than a light color without dark icons.
            if (deviceVersion >= Build.VERSION_CODES.O) {
                dialog.getWindow().setNavigationBarColor(navBarColor);
                int visibility = dialog.getWindow().getDecorView().getSystemUiVisibility();
                visibility = visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                dialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        } else {
            dialog.getWindow().setNavigationBarColor(navBarColor);
            if (deviceVersion >= Build.VERSION_CODES.O) {
                int visibility = dialog.getWindow().getDecorView().getSystemUiVisibility();
                visibility = visibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                dialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        }

    }

    /**
     * With false, neither back presses nor outside touches close the sheet.
     */
    public ConfirmationDialogBuilder setCancelable(boolean state) {
        dialog.setCancelable(state);
        return this;
    }

    /**
     * null hides the message. Otherwise the text is capped at 15 visible lines, and
     * ScrollingMovementMethod lets longer text scroll inside the TextView instead of stretching
     * the sheet.
     */
    public ConfirmationDialogBuilder setContent(String message) {
        if (message == null) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(message);
            contentView.setVerticalScrollBarEnabled(true);
            contentView.setMaxLines(15);
            contentView.setMovementMethod(new ScrollingMovementMethod());
        }
        return this;
    }

    /**
     * Sets up the hide button. A null title hides it; a non-null title replaces its click
     * listener. With dismiss true the sheet closes before listener runs, and listener may be null.
     */
    public ConfirmationDialogBuilder setNegativeButton(CharSequence title,
                                                       final boolean dismiss,
                                                       final NegativeClickListener listener) {
        if (title == null) {
            hideButton.setVisibility(View.GONE);
        } else {
            hideButton.setVisibility(View.VISIBLE);
            hideButton.setText(title);
            hideButton.setOnClickListener(view -> {
                if (dismiss) dialog.dismiss();
                if (listener != null) listener.onClick(view);
            });
        }
        return this;
    }

    /**
     * Same rules as setNegativeButton, applied to the stop button.
     */
    public ConfirmationDialogBuilder setPositiveButton(CharSequence title,
                                                       final boolean dismiss,
                                                       final PositiveClickListener listener) {
        if (title == null) {
            stopButton.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setText(title);
            stopButton.setOnClickListener(view -> {
                if (dismiss) dialog.dismiss();
                if (listener != null) listener.onClick(view);
            });
        }
        return this;
    }

    /**
     * Unlike setContent, there is no null check and the title view's visibility is left as it is.
     */
    public ConfirmationDialogBuilder setTitle(String title) {

        titleView.setText(title);

        return this;
    }

    public void show() {
        applyNavBarStyle(navBarLight);
        dialog.show();

        // Limit the width on wide landscape screens
        Configuration config = context.getResources().getConfiguration();
        // The configuration is read on each show(). Example: landscape 800 dp wide gives a 400 dp
        // wide, full-height window; portrait, or landscape exactly 400 dp wide, keeps the theme's
        // size.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && config.screenWidthDp > 400
                && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(DialogUtils.dpToPx(400), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public interface NegativeClickListener {
        void onClick(View view);
    }

    public interface PositiveClickListener {
        void onClick(View view);
    }
}
