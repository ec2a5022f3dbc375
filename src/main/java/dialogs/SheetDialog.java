/*
 * Used by ConfirmationDialogBuilder and WaitDialog. On each start the sheet skips its collapsed
 * state, so dragging it down hides it rather than leaving it half open.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A BottomSheetDialog that takes its sheet behavior in onCreate and opens fully expanded.
 */
class SheetDialog extends BottomSheetDialog {

    private BottomSheetBehavior<FrameLayout> behavior;

    SheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        behavior = getBehavior();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, so a sheet shown again after dismissal reopens expanded.
        if (behavior != null) {
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
