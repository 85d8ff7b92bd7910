package cn.calsaza.function.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The texts of the language the web page chose (its changeLanguage action), as JSON.
 */
public class MultiLanguageUtils {

    /**
     * The key is fully qualified so it cannot clash with other entries in the shared default
     * preferences.
     */
    private static final String KEY_MULTI_LANGUAGE = "cn.calsaza.function.util.MultiLanguageUtils.json";

    /**
     * The stored JSON, or null while none is stored (the resource texts stay then).
     */
    public static String getMultiLanguageJson(Context context) {
        // The application context keeps the preferences from holding an Activity.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(KEY_MULTI_LANGUAGE, null);
    }

    /**
     * Keeps the texts of the language a web page chose.
     */
    public static void saveMultiLanguageJson(Context context, String json) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString(KEY_MULTI_LANGUAGE, json).apply();
    }
}
