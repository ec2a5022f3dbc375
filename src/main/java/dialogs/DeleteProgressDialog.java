/*
 * Shows a non-cancelable bottom sheet while deletions run, driven by EventBus events that it
 * receives only between onStart and onStop. The constructor clears sticky done and failed events
 * left from earlier runs, and the bar stays indeterminate because no handler here sets a value.
 * Each progress event shows the current file name and how many other delete tasks are listed. A
 * done event closes the sheet, and a failed event closes it and shows an error. The stop button
 * posts a cancel event and closes the sheet; the hide button only closes it.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textview.MaterialTextView;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.service.DeleteService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cloud.CloudEvents;

public class DeleteProgressDialog extends BottomSheetDialog {
    private Context context;
    private Drawable icon;
    private String title;


    // Content
    private TextView mainTitle;
    private TextView requestQueue;
    private TextView bottomText;
    private TextView contentText;
    private ProgressBar progressBar;
    private ImageView headerIcon;
    private LinearLayout messageContainer;

    // buttons
    private MaterialTextView stopButton, hideButton;

    // dialog
    private View dialogContainer;
    private TextView titleText;
    private int navigationBarColor = 0;
    private int primaryColor = 0;
    private int secondaryColor = 0;

    private boolean lightNavigationBar = false;

    public DeleteProgressDialog(Context context, int count, Drawable icon, String title) {
        super(context, R.style.DialogSheetTheme);
        this.context = context;
        this.icon = icon;
        this.title = title;

        // Removing these sticky events keeps a result from an earlier run from closing the sheet,
        // or showing a stale error, the moment onStart registers.
        EventBus.getDefault().removeStickyEvent(DeleteService.DeleteFailedEvent.class);
        EventBus.getDefault().removeStickyEvent(DeleteService.DeleteDoneEvent.class);
    }


    /**
     * Acts only when called with true: a light color sets the light-navigation flag on API O and
     * later, while a dark color is applied on any level and the flag is cleared from O on.
     */
    private void applyNavigationBar(boolean primaryDialog) {
        if (primaryDialog) {
            if (getWindow() != null) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (DialogUtils.isColorLight(navigationBarColor)) {
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        getWindow().setNavigationBarColor(navigationBarColor);
                        getWindow().getDecorView().setSystemUiVisibility(
                                getWindow().getDecorView().getSystemUiVisibility() |
                                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                } else {
                    getWindow().setNavigationBarColor(navigationBarColor);
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                getWindow().getDecorView().getSystemUiVisibility() &
                                        ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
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

        dialogContainer = findViewById(R.id.mainDialogContainer);
        messageContainer = findViewById(R.id.messageContainer);
        headerIcon = findViewById(R.id.header_icon);
        stopButton = findViewById(R.id.stop_button);
        hideButton = findViewById(R.id.hide_button);
        progressBar = findViewById(R.id.number_progress_bar);
        mainTitle = findViewById(R.id.main_title);
        requestQueue = findViewById(R.id.request_queue);
        bottomText = findViewById(R.id.text_bottom);
        contentText = findViewById(R.id.textView);
        titleText = findViewById(R.id.title);
        titleText.setText(title);


        // Not saved or restored with its parent, so the reset values below hold.
        progressBar.setSaveFromParentEnabled(false);
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        progressBar.setProgress(0);


        if (primaryColor == 0) {
            primaryColor = DialogUtils.getPrimaryColor(navigationBarColor);
        }
        if (secondaryColor == 0) {
            secondaryColor = DialogUtils.getSecondaryColor(navigationBarColor);
        }

        applyNavigationBar(lightNavigationBar);

        // Back presses and outside taps are ignored; the buttons and the done or failed events
        // close the sheet.
        setCancelable(false);

        Configuration configuration = context.getResources().getConfiguration();
        // Caps the width at 400dp, and sets full height, only in landscape when the screen is
        // wider than 400dp.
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
                // Posts the cancel request and closes the sheet at once, without waiting for the
                // service to answer.
                EventBus.getDefault().post(new DeleteService.DeleteCancelEvent());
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
     * Not sticky, so only progress posted after registration reaches this sheet; exceptions while
     * updating views are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DeleteService.DeleteProgressEvent e) {
        try {
            bottomText.setText(e.fileName);
            // One is subtracted from the task list size: 3 tasks show 2 in the queue line, while 1
            // task gives 0, which hides the line.
            int count = DeleteService.getTasks().size() - 1;
            if (count > 0) {
                requestQueue.setText(count + " " + context.getString(R.string.other_request_queue));
                requestQueue.setVisibility(View.VISIBLE);
            } else {
                requestQueue.setVisibility(View.GONE);
            }
        } catch (Exception er) {}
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


    /**
     * Swallows any exception from dismiss without logging it, so callers need no handling of their
     * own.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {}
    }


    /**
     * Sticky, so a failure posted while the sheet was stopped is still delivered at the next
     * registration; the error is shown after closing, with the event's message as detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DeleteService.DeleteFailedEvent e) {
        try {
            dismissSafely();
        } catch (Exception er) { }
        CloudEvents.showError(context, context.getString(R.string.delete_failed), e.message);
    }

    /**
     * Closes the sheet with no message on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DeleteService.DeleteDoneEvent e) {
        try {
            dismissSafely();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }
}
