/*
 * Shows a bottom sheet that follows a download service through EventBus and cannot be cancelled by
 * back presses or outside touches. The constructor drops a stale sticky idle event, and onCreate
 * inflates, tints and wires the views. onStart and onStop register and unregister the dialog, so
 * its main-thread handlers run only while it is started. Progress events turn the spinner into a
 * 0..100 bar and fill the file, byte and queue text. Failure, idle and last-finish events close
 * the sheet, with an error or success message for failure and finish. Stop posts a cancel event;
 * hide only closes the sheet.
 */
package dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.DownloadService;

import app.cloud.CloudEvents;

import app.file.FileBrowserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom sheet dialog that displays the progress of the download service.
 */
public class DownloadProgressDialog extends BottomSheetDialog  {
    private Context context;

    private View mainContainer;
    private LinearLayout messageContainer;
    private LinearLayout header;
    private ImageView headerIcon;
    private TextView stopButton;
    private TextView hideButton;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView queueText;
    private TextView bottomText;
    private TextView detailText;
    private TextView titleLabel;
    private int accentColor;
    private Drawable icon;
    private String title;

    private int navBarColor = 0, contrastColor = 0, textColor = 0;
    private boolean navBarLight = false;

    /**
     * Removing the sticky ServiceIdleEvent keeps an idle state left from an earlier download from
     * reaching the sticky handler the moment onStart registers, which would close the new sheet at
     * once.
     */
    public DownloadProgressDialog(Context context, int accentColor, Drawable icon, String title) {
        super(context, R.style.DialogSheetTheme);
        this.context = context;
        this.accentColor = accentColor;
        this.icon = icon;
        this.title = title;

        EventBus.getDefault().removeStickyEvent(DownloadService.ServiceIdleEvent.class);

    }

    /**
     * Same navigation bar rule as the other dialogs. It is a no-op unless navBarLight is true and
     * a window exists. A light color gets dark icons, only on O and later. A dark color is applied
     * on every version, with the light-icon flag cleared on O and later.
     */
    private void applyNavBarStyle(final boolean navBarLight) {

        if (!navBarLight || getWindow() == null) return;

        int deviceVersion = Build.VERSION.SDK_INT;
        if (DialogUtils.isColorLight(navBarColor)) {
            if (deviceVersion >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(navBarColor);
                int visibility = getWindow().getDecorView().getSystemUiVisibility();
                visibility = visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        } else {
            getWindow().setNavigationBarColor(navBarColor);
            if (deviceVersion >= Build.VERSION_CODES.O) {
                int visibility = getWindow().getDecorView().getSystemUiVisibility();
                visibility = visibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every id found below, and the backgrounds cast later must be
        // GradientDrawable shapes.
        setContentView(R.layout.es_layout_bottom_dialog_progress);

        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mainContainer = findViewById(R.id.mainDialogContainer);
        messageContainer = findViewById(R.id.messageContainer);
        header = findViewById(R.id.header);
        headerIcon = findViewById(R.id.header_icon);
        stopButton = findViewById(R.id.stop_button);
        hideButton = findViewById(R.id.hide_button);
        progressBar = findViewById(R.id.number_progress_bar);
        titleView = findViewById(R.id.main_title);
        queueText = findViewById(R.id.request_queue);
        bottomText = findViewById(R.id.text_bottom);
        detailText = findViewById(R.id.textView);
        titleLabel = findViewById(R.id.title);
        titleLabel.setText(title);

        // Keeps the bar out of its parent's saved state, so a restore cannot put back an old
        // progress value.
        progressBar.setSaveFromParentEnabled(false);
        // The bar stays an indeterminate spinner on a 0..100 scale until the first progress event
        // supplies a percent.
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // MULTIPLY tints the spinner animation by the accent, while SRC_IN replaces the
        // determinate bar's color with the accent outright.
        progressBar.getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        progressBar.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        if (contrastColor == 0) contrastColor = DialogUtils.getContrastColor(navBarColor);
        if (textColor == 0) textColor = DialogUtils.getPrimaryColor(navBarColor);
        applyNavBarStyle(navBarLight);

        // Fix window size for larger screens
        setCancelable(false);
        // With the cancelable flag off, only the buttons or service events close the sheet.
        // Landscape screens wider than 400 dp get a window 400 dp wide.
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && config.screenWidthDp > 400
                && getWindow() != null) {
            getWindow().setLayout(DialogUtils.dpToPx(400), ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The container and header are filled with the accent color, and both buttons get a 4 px
        // accent outline.
        GradientDrawable containerBackground = (GradientDrawable) mainContainer.getBackground();
        containerBackground.setColor(accentColor);

        GradientDrawable headerBackground = (GradientDrawable) header.getBackground();
        headerBackground.setColor(accentColor);
        GradientDrawable stopBackground = (GradientDrawable) stopButton.getBackground();
        stopBackground.setStroke(4, accentColor);
        stopButton.setBackground(stopBackground);
        GradientDrawable hideBackground = (GradientDrawable) hideButton.getBackground();
        hideBackground.setStroke(4, accentColor);
        hideButton.setBackground(hideBackground);

        headerIcon.setImageDrawable(icon);

        // Stop posts CancelDownloadEvent for the service and closes the sheet; hide closes the
        // sheet and posts nothing.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new DownloadService.CancelDownloadEvent());
                dismissDialog();
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                dismissDialog();
            }
        });


    }

    /**
     * progress must be 0..100 to match setMax. With currentFile 2 and totalFiles 5, the title
     * reads "<downloading> 2 / 5 <files>". The queue line appears only when tasksCount > 0.
     * Any exception is dropped, leaving the previous state on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadService.DownloadProgressEvent event) {
        try {
            titleView.setText(context.getString(R.string.downloading) + " " + event.fileIndex + "" + " / " + event.fileCount + " " + context.getString(R.string.files));
            detailText.setText(event.fileName);
            // Leaving indeterminate mode on the first event makes setProgress visible; the max is
            // set again so percent is always read on a 0..100 scale.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(event.percent);
            // Both byte counts go through Formatter.formatFileSize, giving a line of the form done
            // size / total size with locale units.
            bottomText.setText(Formatter.formatFileSize(getContext(), event.doneBytes) + " / " + Formatter.formatFileSize(getContext(), event.totalBytes));
            if (event.tasksCount > 0) {
                // Example: tasksCount 3 shows "3 " followed by the other_request_queue string.
                queueText.setText(event.tasksCount + " " + context.getString(R.string.other_request_queue));
                queueText.setVisibility(View.VISIBLE);
            } else queueText.setVisibility(View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Subscribing here also delivers any retained sticky ServiceIdleEvent at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Dismissal also reaches onStop, so non-sticky events posted after the sheet closes never
     * arrive here.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Swallows any exception from dismiss(), so event handlers can close the sheet without
     * checking its state first.
     */
    public void dismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Closes first, then picks one message. Cancelled is checked first, so it wins even if an
     * error is set. An ESException shows its own message, and any other error, null included,
     * shows the generic failure text. The notification is cancelled in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadService.DownloadFailedEvent event) {
        try {
            dismissDialog();
        } catch (Exception e) {

        }


        if (event.cancelled) CloudEvents.showError(context, context.getString(R.string.downloading_cancelled), null);
        else if (event.error != null && event.error instanceof ESException) {
            CloudEvents.showError(context, event.error.getMessage(), null);
        } else {
            CloudEvents.showError(context, context.getString(R.string.downloading_failed), null);
        }

        FileBrowserUtils.cancelNotification(event.notificationId);
    }

    /**
     * The sheet stays open while tasksCount is 1 or more. The notification for this item is
     * cancelled either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadService.DownloadFinishedEvent event) {
        try {
            // Example: tasksCount 0 closes the sheet and shows downloading_completed. tasksCount 2
            // shows nothing and waits for the queued items' progress events.
            if (event.tasksCount < 1) {
                dismissDialog();
                CloudEvents.showSuccess(context, context.getString(R.string.downloading_completed), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileBrowserUtils.cancelNotification(event.notificationId);

    }

    /**
     * Sticky, so an idle event posted while no dialog was registered arrives on the next
     * registration. It is removed on receipt so later dialogs do not see it, and the sheet closes
     * with no message.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadService.ServiceIdleEvent event) {
        try {
            EventBus.getDefault().removeStickyEvent(event);
            dismissDialog();
        } catch (Exception e) {
        }
    }



}
