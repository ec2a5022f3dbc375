/*
 * Shows a non-cancelable bottom sheet for copy and move jobs, listening on EventBus only between
 * onStart and onStop. Sticky progress events fill in a count line, a progress line, the current
 * title, a 0 to 100 bar and the number of other queued jobs, with the text formatted by
 * PasteFileService. A done event closes the sheet only when no other job is queued, and a failed
 * event closes it and shows a copying or moving error. Both cancel the notification whose id they
 * carry. The stop button posts a cancel event and closes the sheet; the hide button only closes
 * it.
 */
package dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;

import app.file.FileBrowserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cloud.CloudEvents;

public class PasteProgressDialog extends BottomSheetDialog {
    private final Context context;
    private final Drawable icon;
    private final String title;


    private TextView mainTitle;
    private TextView requestQueue;
    private TextView bottomText;
    private TextView contentText;
    private ProgressBar progressBar;

    public PasteProgressDialog(Context context, Drawable icon, String title) {
        super(context, R.style.DialogSheetTheme);
        this.context = context;
        this.icon = icon;
        this.title = title;

        // Clears results left from earlier runs so registering in onStart does not immediately
        // close the sheet or repeat an old error.
        EventBus.getDefault().removeStickyEvent(PasteFileService.PasteFailedEvent.class);
        EventBus.getDefault().removeStickyEvent(PasteFileService.PasteDoneEvent.class);
    }


    /**
     * With true on API O and later this clears the light-navigation flag; it sets no bar color.
     */
    private void applyNavigationBar(boolean primaryDialog) {
        if (primaryDialog) {
            if (getWindow() != null) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.O) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            getWindow().getDecorView().getSystemUiVisibility() &
                                    ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_layout_bottom_dialog_progress);

        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        ImageView headerIcon = findViewById(R.id.header_icon);
        TextView stopButton = findViewById(R.id.stop_button);
        TextView hideButton = findViewById(R.id.hide_button);
        progressBar = findViewById(R.id.number_progress_bar);
        mainTitle = findViewById(R.id.main_title);
        requestQueue = findViewById(R.id.request_queue);
        bottomText = findViewById(R.id.text_bottom);
        contentText = findViewById(R.id.textView);
        TextView titleText = findViewById(R.id.title);
        titleText.setText(title);


        // Excluded from its parent's saved state, then started as an indeterminate bar until the
        // first progress event.
        progressBar.setSaveFromParentEnabled(false);
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        applyNavigationBar(false);

        setCancelable(false);

        // In landscape on screens wider than 400dp the sheet is fixed at 400dp wide and full
        // height.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (configuration.screenWidthDp > 400) {
                if (getWindow() != null) {
                    getWindow().setLayout(DialogUtils.dpToPx(400), ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }

        headerIcon.setImageDrawable(icon);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new PasteFileService.PasteCancelEvent());
                dismissSafely();
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                dismissSafely();
            }
        });
    }


    /**
     * Sticky, so a sheet opened mid-job shows the latest progress at registration; any exception
     * while filling views is printed and the update skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final PasteFileService.ProgressEvent e) {
        try {
            mainTitle.setText(PasteFileService.formatCount(getContext(), e));
            bottomText.setText(PasteFileService.formatProgress(getContext(), e));
            contentText.setText(e.title);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(e.percentDone);
            // A queueSize of 2 shows the queue line with 2 before the queued-requests string; 0 or
            // less hides it.
            if (e.queueSize > 0) {
                requestQueue.setText(e.queueSize + " " + getContext().getString(R.string.other_request_queue));
                requestQueue.setVisibility(View.VISIBLE);
            } else {
                requestQueue.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PasteFileService.PasteFailedEvent e) {
        try {
            dismissSafely();
        } catch (Exception ex) {}
        // moved selects the moving or copying failure title, and reason supplies the detail.
        CloudEvents.showError(context,
                context.getString(e.moved ? R.string.moving_failed : R.string.copying_failed), e.reason);
        // cancelNotification is called with the event's id even when dismissing failed, since
        // dismissSafely never throws.
        FileBrowserUtils.cancelNotification(e.notificationId);
    }

    /**
     * Priority 1 is above the default 0, so this handler runs before default-priority subscribers
     * in the same thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onEvent(PasteFileService.PasteDoneEvent e) {
        try {
            // With queueSize 0 the sheet closes; with 1 or more it stays open for the next job's
            // progress.
            if (e.queueSize < 1) {
                dismissSafely();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        // Called for every done event, even when the sheet stays open for queued jobs.
        FileBrowserUtils.cancelNotification(e.notificationId);
    }
}
