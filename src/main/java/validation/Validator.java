package validation;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of the login form.
 */
public class Validator {

    /**
     * Null or empty input returns false before the pattern is applied.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least 6 characters. */
    public static boolean isValidPassword(String password) {
        // Null returns false. For example, "abc12" has 5 characters and fails, while "abc123"
        // passes.
        return password != null && password.length() >= 6;
    }
}
