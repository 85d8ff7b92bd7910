/*
 * Opens PlaceActivity's location page with this class as the screen the intent starts, so it shows
 * the same title and text.
 */
package cn.calsaza.nativeui.map;

import android.app.Activity;

/**
 * A place on the Baidu map.
 */
public class BaiduMapActivity extends PlaceActivity {

    public static void open(Activity activity, String latitude, String longitude, String name, String address) {
        open(activity, BaiduMapActivity.class, latitude, longitude, name, address);
    }
}
