/*
 * Reads and writes one string under key "code" in the private "settings_pref" preferences; an
 * unset code reads back as an empty string.
 */
package app.file;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessCodeStore {


    public  static String getAccessCode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("settings_pref", context.MODE_PRIVATE);
        return preferences.getString("code", "");
    }


    public static void saveAccessCode(Context context, String data){
        SharedPreferences.Editor editor = context.getSharedPreferences("settings_pref", context.MODE_PRIVATE).edit();
        editor.putString("code", data);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

}
