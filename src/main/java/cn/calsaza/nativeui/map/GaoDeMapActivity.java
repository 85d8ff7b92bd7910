/*
 * Opens PlaceActivity's location page with this class as the screen the intent starts, so it shows
 * the same title and text.
 */
package cn.calsaza.nativeui.map;

import android.app.Activity;

/**
 * A place on the AMap map.
 */
public class GaoDeMapActivity extends PlaceActivity {

    public static void open(Activity activity, String latitude, String longitude, String name, String address) {
        open(activity, GaoDeMapActivity.class, latitude, longitude, name, address);
    }
}
