package cn.calsaza.function.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The web pages' cookies (the login among them), shared with the app's own HTTP calls.
 */
public class CookieUtils {

    /**
     * Keeps the cookies the pages set and writes them out, so the app's calls send them too.
     */
    public static void syncCookie(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Writes the cookies held in memory to storage, so they outlast the process.
        manager.flush();
    }
}
