package cn.calsaza.function.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's account settings kept on the device.
 */
public class AccountUtils {

    /**
     * The full class name keeps this key apart from the others in the default preferences.
     */
    private static final String KEY_PUSH = "cn.calsaza.function.util.AccountUtils.push";

    /**
     * Turns the push notifications on or off.
     */
    public static void updatePushStatus(Context context, boolean open) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(KEY_PUSH, open).apply();
    }

    public static boolean isPushOpen(Context context) {
        // Push counts as on until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(KEY_PUSH, true);
    }
}
