/*
 * Bottom sheet menu for the main screen whose buttons each close the sheet and then act through
 * the hosting MainActivity. Navigation entries call the activity's presenter. The three theme
 * entries write a code under "themekey" in the "my_preferences" file and switch the delegate's
 * night mode. Share, contact, rate and settings start intents or presenter calls. All wiring
 * happens in onCreateView, which first takes the host activity, so no handler exists before the
 * view is created.
 */
package app.ui.homesheet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.activities.SettingActivity;

public class HomeBottomSheet extends BottomSheetDialogFragment {

    /**
     * Static, so it holds the view inflated by the most recent sheet and is shared across all
     * instances.
     */
    public static View rootView;
    TextView trashView,compressedView,settingView,hiddenCabinetView,funView,lightThemeView;
    MainActivity mainActivity;
    ImageView shareView,contactView,rateView;

    /**
     * The preferences lookup and every handler below dereference mainActivity; creating the view
     * takes it from the host, as a sheet that the framework rebuilds (rotation) has none.
     */
    public HomeBottomSheet(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Needed for the framework to recreate the fragment; mainActivity stays null here until
     * onCreateView sets it.
     */
    public HomeBottomSheet() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the sheet is detached, and the cast
        // fails unless the host is a MainActivity.
        mainActivity = (MainActivity) requireActivity();
        rootView = inflater.inflate(R.layout.home_bottomsheet, container, false);
        hiddenCabinetView= rootView.findViewById(R.id.hidden_cabnit);
        funView = rootView.findViewById(R.id.txtfun);
        trashView= rootView.findViewById(R.id.txttrash);
        settingView= rootView.findViewById(R.id.setting);
       compressedView= rootView.findViewById(R.id.compressed);
        shareView= rootView.findViewById(R.id.share);
        contactView= rootView.findViewById(R.id.contact);
        rateView= rootView.findViewById(R.id.rate);
        lightThemeView= rootView.findViewById(R.id.light);

        // Each navigation handler dismisses first and then asks the presenter to open the
        // destination.
        hiddenCabinetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mainActivity.presenter.openLockedCabinet();
            }
        });
        funView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mainActivity.presenter.openToolsFragment();
            }
        });
        trashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mainActivity.presenter.openRecycleBin();
            }
        });
        compressedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mainActivity.presenter.openCompressed();
            }
        });
        // One editor is created per view and shared by the three theme handlers; commit writes
        // synchronously before the delegate is changed.
        final SharedPreferences.Editor sharedPrefsEdit = mainActivity.getSharedPreferences(
                "my_preferences", Context.MODE_PRIVATE).edit();
        lightThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int theme;
                // 1 equals AppCompatDelegate.MODE_NIGHT_NO, so for this button the stored code and
                // the mode applied are the same value.
                theme = 1;
                sharedPrefsEdit.putInt("themekey", theme);
                sharedPrefsEdit.commit();
                mainActivity.getDelegate().setLocalNightMode(theme);
                dismiss();
            }
        });

        // follow the system night mode
        rootView.findViewById(R.id.sys).setOnClickListener(v -> {
            int theme;
            theme = 2;
            sharedPrefsEdit.putInt("themekey", theme);
            sharedPrefsEdit.commit();
            // The delegate follows the system, although 2 is what gets stored.
            mainActivity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            dismiss();
        });

        // The sys and dark buttons are looked up on the spot and not kept as fields, because only
        // their listeners need them.
        rootView.findViewById(R.id.dark).setOnClickListener(v -> {
            int theme;
            theme = 3;
            sharedPrefsEdit.putInt("themekey", theme);
            sharedPrefsEdit.commit();
            // The delegate goes dark, although 3 is what gets stored.
            mainActivity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            dismiss();
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The activity is passed along as the context for the share action.
                mainActivity.presenter.shareApp(mainActivity);
            }
        });
        contactView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle that
                // scheme, with the recipient already filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                dismiss();
                // The subject joins two string resources with a single space.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,  mainActivity.getString(R.string.feedback_app)+" "+mainActivity.getString(R.string.app_name));
                mainActivity.startActivity(Intent.createChooser(emailIntent,
                        mainActivity.getResources().getString(R.string.feedback)));
            }
        });
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme is resolved only by a store app, and the package name makes it
                // point at this app's own listing.
                Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
                dismiss();
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If nothing handles the market Uri, startActivity throws
                // ActivityNotFoundException, which is turned into a toast; the sheet is already
                // dismissed either way.
                try {
                    mainActivity.startActivity(gotoMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mainActivity, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Explicit intent, so it always opens SettingActivity in this app.
                mainActivity.startActivity(new Intent(mainActivity,
                        SettingActivity.class));
            }
        });
        return rootView;
    }

}
