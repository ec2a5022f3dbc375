/*
 * Shows an exit confirmation dialog with a native ad slot. show inflates the layout, starts a
 * native ad load through the given NativeAdLoader, and wires two buttons. Exit destroys the ad,
 * dismisses the dialog and finishes the activity; the other button destroys the ad, posts
 * ExitCancelledEvent on the default EventBus and dismisses. The dialog cannot be cancelled by the
 * back key or an outside touch, so the buttons are the only way out.
 */
package app.premium;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cv.x.file.manager.fileexplorer.R;

import app.events.ExitCancelledEvent;

import org.greenrobot.eventbus.EventBus;

public class ExitDialog {


    /**
     * Holds the most recently loaded exit ad for the whole process; each load replaces it and
     * nothing here clears it.
     */
    public static NativeAd exitNativeAd;


    private static void onNoClicked(NativeAdLoader nativeAdLoader, Dialog dialog, View v) {

        nativeAdLoader.destroyAd();
        EventBus.getDefault().post(new ExitCancelledEvent());
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void onExitClicked(NativeAdLoader nativeAdLoader, Dialog dialog, Activity activity, View v) {
        nativeAdLoader.destroyAd();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.finish();
    }

    public static void show(Activity activity, NativeAdLoader nativeAdLoader) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.activity_main, null);
            Dialog dialog = new Dialog(activity, R.style.CustomAlertDialog);
            dialog.setContentView(layout);

            TemplateView templateView = layout.findViewById(R.id.native_template_exit);
            // INVISIBLE rather than GONE keeps the template's space reserved, so the dialog does
            // not resize when the ad arrives.
            templateView.setVisibility(View.INVISIBLE);


            // If NativeAdLoader's flags make it skip loading, neither callback runs and the
            // template stays invisible with no fallback image.
            nativeAdLoader.loadAd(new NativeAdLoader.NativeAdLoadListener() {

                @Override
                public void onAdLoaded(NativeAd nativeAd) {

                    exitNativeAd = nativeAd;

                    NativeTemplateStyle styles = new NativeTemplateStyle
                            .Builder()
                            .withMainBackgroundColor(new ColorDrawable(activity.getResources().getColor(R.color.white)))
                            .build();

                    templateView.setStyles(styles);

                    templateView.setNativeAd(exitNativeAd);
                    templateView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed() {
                    // On failure the fallback image is shown, while the template itself stays
                    // invisible.
                    layout.findViewById(R.id.native_template_img_failed).setVisibility(View.VISIBLE);
                }
            });


            Button exit_button = layout.findViewById(R.id.exit_button);
            exit_button.setOnClickListener(v -> onExitClicked(nativeAdLoader, dialog, activity, v));


            Button no_button = layout.findViewById(R.id.no_button);
            no_button.setOnClickListener(v -> onNoClicked(nativeAdLoader, dialog, v));

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception exception) {
            activity.finish();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
}
