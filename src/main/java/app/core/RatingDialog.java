/*
 * Decides when to ask the user to rate the app, and shows that prompt. recordLaunch counts
 * launches and stamps the first-launch time in a private SharedPreferences file.
 * showRatingIfNeeded compares the days since that stamp and the launch count against resource
 * limits, then builds the dialog. Remind-later and dismissal call resetReminder to restart both
 * counters. Rating sets a flag that, like the never-remind flag, stops any further counting or
 * prompting.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import cv.x.file.manager.fileexplorer.R;

import java.util.Date;

public class RatingDialog {
    private static final String KEY_FIRST_HIT_DATE = "KEY_FIRST_HIT_DATE";
    private static final String KEY_LAUNCH_TIMES = "KEY_LAUNCH_TIMES";
    private static final String KEY_WAS_RATED = "KEY_WAS_RATED";
    private static final String KEY_NEVER_REMINDER = "KEY_NEVER_REMINDER";



    Context context;

    SharedPreferences prefs;
    /**
     * Holds the last dialog created, so that isDialogShowing can stop a second one from opening.
     */
    Dialog dialog;
    public RatingDialog(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("erd_rating", Context.MODE_PRIVATE);
    }

    private Dialog createDialog(final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.erd_title).setMessage(R.string.erd_message)
                .setNegativeButton(R.string.feedback, (dialogInterface, which) -> onFeedbackClicked(context, dialogInterface, which)).setNeutralButton(R.string.erd_remind_me_later, this::onRemindLaterClicked)
                .setPositiveButton(R.string.erd_rate_now, this::onRateNowClicked).setOnDismissListener(this::onDismissed).create();
        // getButton returns the buttons only once the dialog is shown, so the colours are applied
        // in the show listener.
        alertDialog.setOnShowListener(dialogInterface -> {
            applyButtonColors(alertDialog, context, dialogInterface);
        });
        return alertDialog;
    }

    /**
     * Counts whole days from date1 to date2 by truncating division. For example, 129,600,000 ms
     * (36 hours) gives 1.
     */
    private long daysBetween(long date1, long date2) {
        long msDay = 1000L * 60 * 60 * 24;
        return (date2 - date1) / msDay;
    }

    private void onFeedbackClicked(Context context, DialogInterface dialogInterface, int which) {
        sendFeedbackEmail(context);
    }

    private void onRemindLaterClicked(DialogInterface dialogInterface, int which) {
        resetReminder();
    }

    private void onRateNowClicked(DialogInterface dialogInterface, int which) {
        openPlayStore();
    }

    /**
     * Clicking any button also dismisses an AlertDialog, so this reset runs after every choice,
     * not only when the dialog is cancelled.
     */
    private void onDismissed(DialogInterface dialogInterface) {
        resetReminder();
    }

    private static void applyButtonColors(AlertDialog alertDialog, Context context, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                context.getResources().getColor(R.color.row_text_color));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                context.getResources().getColor(R.color.row_text_color));
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                context.getResources().getColor(R.color.row_text_color));
    }

    private void saveFirstHitDate() {
        Date now = new Date();
        prefs.edit().putLong(KEY_FIRST_HIT_DATE, now.getTime()).apply();
    }

    private void saveLaunchTimes(int times) {
        prefs.edit().putInt(KEY_LAUNCH_TIMES, Math.min(times, Integer.MAX_VALUE)).apply();
    }

    private boolean shouldShowReminder() {
        boolean isNeverRemind = prefs.getBoolean(KEY_NEVER_REMINDER, false);
        if (isNeverRemind) {
            return false;
        }

        boolean result;
        boolean wasRated = prefs.getBoolean(KEY_WAS_RATED, false);
        if (wasRated) {
            return false;
        }

        int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        long firstHitMillis = prefs.getLong(KEY_FIRST_HIT_DATE, 0);
        long nowMillis = new Date().getTime();
        int maxLaunchTimes = context.getResources().getInteger(R.integer.erd_launch_times);
        int maxDaysPassed = context.getResources().getInteger(R.integer.erd_max_days_after);
        long daysPassed = daysBetween(firstHitMillis, nowMillis);

        // Either limit is enough, and both comparisons are strict. Against a launch limit of 10,
        // 11 launches shows the dialog but 10 does not.
        result = daysPassed > maxDaysPassed || launchTimes > maxLaunchTimes;
        return result;
    }

    private void showDialog(Context context) {
        if(isDialogShowing())
            return;

        // dialog is cleared first, so a failed create leaves no stale reference. Any exception is
        // logged and the prompt is skipped.
        try {
            dialog = null;
            dialog = createDialog(context);
            dialog.show();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    public boolean isNeverReminder() {
        return prefs.getBoolean(KEY_NEVER_REMINDER, false);
    }

    public boolean isWasRated() {
        return prefs.getBoolean(KEY_WAS_RATED, false);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Nothing is counted once the user has rated or opted out. The -1 default marks a missing
     * stamp, so the first-launch time is written only when none exists yet.
     */
    public void recordLaunch() {
        if (isWasRated() || isNeverReminder()) {
            return;
        }
        int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        if (prefs.getLong(KEY_FIRST_HIT_DATE, -1) == -1) {
            saveFirstHitDate();
        }
        saveLaunchTimes(launchTimes + 1);
    }

    public void openPlayStore() {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // NEW_TASK lets the view intent start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The rated flag is set right after the store page is launched, without checking what the
        // user did there.
        prefs.edit().putBoolean(KEY_WAS_RATED, true).apply();
    }

    /**
     * Starts a fresh waiting period: zero launches and a first-hit time of now.
     */
    public void resetReminder() {
        saveLaunchTimes(0);
        saveFirstHitDate();
    }

    public void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_app) + " " + context.getString(R.string.app_name));
        // Wraps the mailto intent in a chooser titled with the feedback string.
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.feedback)));
    }

    public void showRatingIfNeeded() {
        if (shouldShowReminder()) {
            showDialog(context);
        }
    }

}
