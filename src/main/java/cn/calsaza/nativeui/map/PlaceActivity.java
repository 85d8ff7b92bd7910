/*
 * Shows a place as a plain text page. open packs the name, the address and "latitude,longitude"
 * into one string-array extra for the chosen subclass, and the started screen joins them line by
 * line under the location title. The static open is package-private, so callers outside this
 * package go through a subclass's public open.
 */
package cn.calsaza.nativeui.map;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.SimplePageActivity;

/**
 * A place shown by one of the map services: its name, address and position.
 */
abstract class PlaceActivity extends SimplePageActivity {

    private static final String EXTRA_PLACE = "PlaceActivity.place";

    static void open(Activity activity, Class<? extends PlaceActivity> screen, String latitude, String longitude,
                     String name, String address) {
        activity.startActivity(new Intent(activity, screen)
                .putExtra(EXTRA_PLACE, new String[]{name, address, latitude + "," + longitude}));
    }

    @Override
    protected int pageTitle() {
        return R.string.location;
    }

    @Override
    protected String pageContent() {
        // Example: name "Park", address "1 Road", latitude "22.5" and longitude "114.1" give the
        // three lines "Park", "1 Road" and "22.5,114.1".
        return String.join("\n", getIntent().getStringArrayExtra(EXTRA_PLACE));
    }
}
