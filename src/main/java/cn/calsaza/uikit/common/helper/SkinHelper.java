package cn.calsaza.uikit.common.helper;

import android.content.Context;

import cn.calsaza.uikit.R;

public class SkinHelper {

    /**
     * The home page's skin, from the app's settings.
     */
    public static String getSkinConfig(Context context) {
        // Fixed in the string resources at build time.
        return context.getString(R.string.home_skin);
    }
}
