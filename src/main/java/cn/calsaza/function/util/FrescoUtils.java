package cn.calsaza.function.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image loading through Fresco's drawee views; Fresco is set up at the app's start.
 */
public class FrescoUtils {

    public static void loadImage(String url, SimpleDraweeView view) {
        // Uri.parse throws on null, so a null URL becomes an empty URI instead.
        view.setImageURI(Uri.parse(url == null ? "" : url));
    }
}
