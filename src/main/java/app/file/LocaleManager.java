/*
 * Stores the chosen language code under "language_key" in the default shared preferences, with
 * "en" when unset, and builds a context whose resources use that language. Callers must use the
 * returned context: on Android N and later the chosen locale is placed before the device locales,
 * from Jelly Bean MR1 a new configuration context is made, and on older versions the given
 * resources are changed in place.
 */
package app.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleManager {

	private final SharedPreferences prefs;

	/**
	 * Checks whether the provided api level matches the device's running android version.
	 *
	 * @param  apiLevel The ApiLevel to compare the running version with.
	 * @return true if device's running android version at least the provided api level.
	 */
	public static boolean isApiLevelAtLeast(final int apiLevel) {
		return android.os.Build.VERSION.SDK_INT >= apiLevel;
	}

	public LocaleManager(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void saveLanguage(final String language) {
		// commit writes synchronously before the locale is applied; its result is not checked.
		prefs.edit().putString("language_key", language).commit();
	}

	private void setLocales(Configuration configuration, Locale targetLocale) {
		// LinkedHashSet keeps insertion order and drops repeats, so choosing "de" on a device with
		// [de, en-US] gives [de, en-US], not [de, de, en-US].
		Set<Locale> locales = new LinkedHashSet<>();
		locales.add(targetLocale);

		// Add the current device languages after the selected language
		LocaleList currentDeviceLocales = LocaleList.getDefault();
		for (int i = 0; i < currentDeviceLocales.size(); i++) {
			locales.add(currentDeviceLocales.get(i));
		}

		configuration.setLocales(new LocaleList(locales.toArray(new Locale[] {})));
	}

	private Context applyLocale(Context context, final String language) {
		final Locale targetLocale = new Locale(language);
		// Changes the process-wide default locale, which also affects how dates and numbers are
		// formatted.
		Locale.setDefault(targetLocale);

		final Resources resources = context.getResources();
		// A copy, so the configuration owned by resources is not altered on the newer paths.
		final Configuration configuration = new Configuration(resources.getConfiguration());

		if (isApiLevelAtLeast(Build.VERSION_CODES.N)) {
			setLocales(configuration, targetLocale);
			context = context.createConfigurationContext(configuration);
		} else if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			configuration.setLocale(targetLocale);
			context = context.createConfigurationContext(configuration);
		} else {
			configuration.locale = targetLocale;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}

		return context;
	}

	public String getLanguage() {
		return prefs.getString("language_key", "en");
	}

	public Context applyStoredLanguage(final Context context) {
		return applyLocale(context, getLanguage());
	}

	public Context setLanguage(final Context context, final String language) {
		saveLanguage(language);
		return applyLocale(context, language);
	}
}
