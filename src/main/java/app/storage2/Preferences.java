/*
 * Wraps the app's default SharedPreferences. Getters pass straight through with the caller's
 * default. Each put opens its own editor and commits with apply, which writes to disk in the
 * background. Puts throw NullPointerException for a null key, and putString does the same for a
 * null value. putList turns each element into JSON and stores the whole list as one string.
 * ensureStorageDirectory creates the recycle bin folder that FileManagerDatabase uses for trash
 * paths.
 */
package app.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;

import app.browse.source.GsonTypeAdapter;
import app.file.FileBrowserUtils;

public class Preferences {

    private SharedPreferences preferences;
    private String prefix = "";

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Preferences getInstance(Context context) {
        // Builds a new wrapper on every call rather than caching one.
        return new Preferences(context);
    }

    private void requireKey(final String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    private void requireValue(final String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * All elements are joined into one string with a fixed separator and stored under the key; an
     * empty list stores an empty string.
     */
    private void putStringList(final String key, final ArrayList<String> values) {
        requireKey(key);
        String[] stringArray = values.toArray(new String[values.size()]);
        String value = TextUtils.join("\u201a\u2017\u201a", stringArray);
        this.preferences.edit().putString(key, value).apply();
    }

    /**
     * Creates the recycle bin folder and any missing parent folders; nothing happens if it already
     * exists.
     */
    public void ensureStorageDirectory() {
        File dir = new File(FileBrowserUtils.recycleBinPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Waits until the preferences file has been read, so later reads do not block.
     */
    public void load() {
        preferences.getAll();
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public int getInt(final String key, final int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public long getLong(final String key, final long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    public String getString(final String key, final String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public void putBoolean(final String key, final boolean value) {
        requireKey(key);
        this.preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(final String key, final int value) {
        requireKey(key);
        this.preferences.edit().putInt(key, value).apply();
    }

    public void putList(final String key, final ArrayList<?> values) {
        requireKey(key);
        // Each element becomes its own JSON string, with GsonTypeAdapter registered as a type
        // adapter factory; putStringList then joins the strings.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GsonTypeAdapter()).create();
        ArrayList<String> _values = new ArrayList<String>();
        for (Object value : values) {
            _values.add(gson.toJson(value));
        }
        this.putStringList(key, _values);
    }

    public void putLong(final String key, final long value) {
        requireKey(key);
        this.preferences.edit().putLong(key, value).apply();
    }

    public void putString(final String key, final String value) {
        requireKey(key);
        requireValue(value);
        this.preferences.edit().putString(key, value).apply();
    }

    public void remove(final String key) {
        this.preferences.edit().remove(key).apply();
    }
}
