/*
 * Shows a bottom sheet for an extraction run by a service, which back presses and outside touches
 * cannot close. EventBus events reach it on the main thread between onStart and onStop. The
 * constructor clears leftover sticky failed and finished events, and onCreate inflates the
 * progress layout and wires the buttons. Progress events turn the spinner into a percent bar and
 * show the current file name. Failure, finish and password-required events each close the sheet.
 * Failure then reports an error unless cancelled, finish reports success, and password-required
 * hands the task to MainActivity's presenter.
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
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.cloud.CloudEvents;
import event.ExtractPasswordRequiredEvent;

/**
 * Bottom sheet dialog that displays the progress of the extract service.
 */
public class ExtractProgressDialog extends BottomSheetDialog  {
    private Context context;

    private View mainContainer;
    private LinearLayout messageContainer;
    private ImageView headerIcon;
    private MaterialTextView stopButton;
    private MaterialTextView hideButton;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView queueText;
    private TextView bottomText;
    private TextView detailText;
    private TextView titleLabel;
    private Drawable icon;
    private String title;

    private int navBarColor = 0;
    private boolean navBarLight = false;

    /**
     * Clearing both sticky results before anything registers keeps a result from an earlier
     * extraction from reaching this dialog in onStart and closing it with a stale message.
     */
    public ExtractProgressDialog(Context context, int accentColor, Drawable icon, String title) {
        super(context, R.style.DialogSheetTheme);
        EventBus.getDefault().removeStickyEvent(ExtractService.ExtractFailedEvent.class);
        EventBus.getDefault().removeStickyEvent(ExtractService.ExtractFinishedEvent.class);

        this.context = context;
        this.icon = icon;
        this.title = title;
    }

    /**
     * Same navigation bar rule as the download dialog: a no-op unless navBarLight is true and a
     * window exists.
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
        // This uses the download dialog's layout, but no backgrounds are tinted here, so the
        // layout's own colors show.
        setContentView(R.layout.es_layout_bottom_dialog_progress);

        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mainContainer = findViewById(R.id.mainDialogContainer);
        messageContainer = findViewById(R.id.messageContainer);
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

        // The bar starts as an indeterminate spinner on a 0..100 scale. It is kept out of the
        // parent's saved state so a restore cannot bring back an old value.
        progressBar.setSaveFromParentEnabled(false);
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        applyNavBarStyle(navBarLight);

        // Fix window size for larger screens
        setCancelable(false);
        // With the cancelable flag off, only the buttons and service events close the sheet.
        // Landscape screens wider than 400 dp get a window 400 dp wide.
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && config.screenWidthDp > 400
                && getWindow() != null) {
            getWindow().setLayout(DialogUtils.dpToPx(400), ViewGroup.LayoutParams.MATCH_PARENT);
        }


        headerIcon.setImageDrawable(icon);

        // Stop posts CancelExtractEvent and closes the sheet; hide only closes it and posts
        // nothing.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new ExtractService.CancelExtractEvent());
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
     * Only the file name, shown in the bottom line, and the percent are used; the title, detail
     * and queue views keep their layout text. Any exception is dropped, leaving the earlier state
     * on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExtractService.ExtractProgressEvent event) {
        try {
            bottomText.setText(event.fileName);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(event.percent);

        } catch (Exception e) {

        }
    }

    /**
     * Registering here delivers at once any sticky failed or finished event posted while no dialog
     * was started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Dismissal also reaches onStop, so progress and password events posted after the sheet closes
     * never reach this instance.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Swallows any exception from dismiss(), so handlers can close the sheet whatever its state.
     */
    public void dismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * A cancelled extraction closes silently. Any other failure shows the error text and passes
     * event.message along.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ExtractService.ExtractFailedEvent event) {
        try {
            dismissDialog();
        } catch (Exception e) {

        }

        if (!event.cancelled) CloudEvents.showError(context, context.getString(R.string.extracting_failed), event.message);
    }

    /**
     * Sticky, so a finish posted while no dialog was started still reaches the next registration;
     * this is why the constructor clears it first. The success message follows even if the
     * dismissal threw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ExtractService.ExtractFinishedEvent event) {
        try {
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CloudEvents.showSuccess(context, context.getString(R.string.files_extracted), null);

    }


    /**
     * The sheet closes without showing any message, and the presenter asks for the password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExtractPasswordRequiredEvent event) {
        // The context must be a MainActivity: the cast below throws ClassCastException otherwise.
        // It runs even when dismissal fails, because that failure is swallowed.
        try {
            dismissDialog();
        } catch (Exception e) {
        }
        ((MainActivity) context).presenter.askExtractPassword(event.task);
    }
}
