/*
 * Holds one shared instance created by double-checked locking on the first getInstance call, plus
 * helpers that trim one slash from either end of a path and check a required text field, showing
 * an error and the keyboard when it is blank.
 */
package app.file;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;

public class FormValidator {

    private final String tag = "VictoryUtils";
    private final String dateFormatPattern = "yyyy-MM-dd hh:mm:ss";

    private Context context;
    /**
     * volatile lets other threads see a fully built instance once the field is non-null.
     */
    private static volatile FormValidator instance;

    private FormValidator(Context context){
        this.context = context;
    }

    public static FormValidator getInstance(Context context) {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (FormValidator.class) {
                //if there is no instance available... create new one
                if (instance == null) {
                    // Only the first call's context is kept; contexts passed in later calls are
                    // ignored.
                    instance = new FormValidator(context);
                }
            }
        }

        return instance;
    }




    public String removeLeadingSlash(String path){
        if (path.startsWith("/")){
            // Strips only the first slash, e.g. "/a/b" becomes "a/b".
            return path.substring(1);
        } else {
            return path;
        }
    }

    public String removeTrailingSlash(String path){
        if (path.endsWith("/")) {
            // Removes just one slash: "a/b//" becomes "a/b/", and "/" becomes "".
            return path.substring(0, path.lastIndexOf("/"));
        } else {
            return path;
        }
    }



    public void focusAndShowKeyboard(View view, Activity activity) {
        if (view.requestFocus()) {
            // The keyboard is requested only when the view accepted focus.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


        public boolean validateNotEmpty(TextInputLayout layout, AppCompatEditText field, String errorString, Activity activity) {
            // Whitespace-only input counts as empty; on success the layout's error is left as it
            // was, not cleared.
            if (field.getText().toString().trim().isEmpty()) {
                layout.setError(errorString);
                focusAndShowKeyboard(field, activity);
                return false;
            } else {
                return true;
            }

        }


}
