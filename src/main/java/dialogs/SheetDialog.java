package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.reflect.Field;

/**
 * A BottomSheetDialog that reads the superclass field "Y" by reflection in onCreate. If that field
 * is absent or unreadable, behavior stays null and onStart leaves the sheet unchanged.
 */
class SheetDialog extends BottomSheetDialog {

    private BottomSheetBehavior<FrameLayout> behavior;

    SheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            @SuppressLint("BlockedPrivateApi") Field sheetBehaviorField = BottomSheetDialog.class.getDeclaredField("Y");
            sheetBehaviorField.setAccessible(true);
            behavior = (BottomSheetBehavior<FrameLayout>) sheetBehaviorField.get(SheetDialog.this);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (behavior != null) {
            behavior.O0(true);
            behavior.P0(3);
        }
    }
}
