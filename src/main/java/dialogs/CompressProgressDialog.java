/*
 * Shows a non-cancelable bottom sheet that follows a running compression through EventBus events.
 * The constructor clears leftover sticky done and failed events, onCreate inflates the layout and
 * starts the bar as indeterminate, and the dialog listens only between onStart and onStop. Sticky
 * progress events switch the bar to a 0 to 100 value and name the current item, while a done or
 * failed event closes the sheet and shows an info or error message. The stop button posts a cancel
 * event for CompressService and closes the sheet; the hide button only closes it.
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
import cv.x.file.manager.fileexplorer.system.service.CompressService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cloud.CloudEvents;

public class CompressProgressDialog extends BottomSheetDialog {
    private Context context;
    private int itemCount;
    private String title;
    private Drawable icon;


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

    public CompressProgressDialog(Context context, int count, Drawable icon, String title) {
        super(context, R.style.DialogSheetTheme);
        this.context = context;
        this.itemCount = count;
        this.icon = icon;
        this.title = title;

        // Sticky events stay on the bus after posting and are handed to every sticky subscriber
        // when it registers, so a done or failed result left from an earlier run would otherwise
        // close this sheet as soon as onStart registers it.
        EventBus.getDefault().removeStickyEvent(CompressService.CompressFailedEvent.class);
        EventBus.getDefault().removeStickyEvent(CompressService.CompressDoneEvent.class);
    }


    /**
     * Acts only when called with true: a light color sets the light-navigation flag so the bar
     * draws dark icons, but only on API O and later, while a dark color is applied on any level
     * and the flag is cleared from O on.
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


        // Keeps the bar out of its parent's state save and restore, so a restored value cannot
        // override the reset below.
        progressBar.setSaveFromParentEnabled(false);
        // Stays indeterminate until the first progress event switches it to a 0 to 100 value.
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

        // Back presses and outside taps do not close the sheet; only the buttons and the done or
        // failed events do.
        setCancelable(false);

        Configuration configuration = context.getResources().getConfiguration();
        // In landscape on screens wider than 400dp the sheet is fixed at 400dp wide and full
        // height, so a 732dp wide screen gets a 400dp sheet; portrait keeps the theme's size.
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
                // Cancellation reaches the service only through this event, and the sheet closes
                // at once without waiting for a failed event.
                EventBus.getDefault().post(new CompressService.CompressCancelEvent());
                dismissSafely();
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                // Closes the sheet without posting any event to the service.
                dismissSafely();
            }
        });
    }


    /**
     * Being sticky, this also receives the latest progress event at registration, so a sheet
     * opened mid-run shows current progress at once; any exception while updating views is printed
     * and the update dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final CompressService.CompressProgressEvent e) {
        try {
            bottomText.setText(e.name);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            // e.progress is read as a percentage of the fixed max of 100.
            progressBar.setProgress(e.progress);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing only while the sheet is started keeps a stopped sheet from handling events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Catches and prints any exception from dismiss, so event handlers and button listeners can
     * call it without handling of their own.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CompressService.CompressFailedEvent e) {
        try {
            dismissSafely();
        } catch (Exception er) {}
        // The error message is shown only when the run was not cancelled.
        if (!e.cancelled) {
            CloudEvents.showError(context, context.getString(R.string.compress_failed), e.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CompressService.CompressDoneEvent e) {
        try {
            dismissSafely();
        } catch (Exception er) {
            er.printStackTrace();
        }

        // Shown after the sheet is dismissed, with no detail text.
        CloudEvents.showInfo(context, context.getString(R.string.files_compressed), null);
    }
}
