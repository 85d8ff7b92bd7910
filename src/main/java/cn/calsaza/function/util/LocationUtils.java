/*
 * Reads the device position from the LocationManager's cached last fixes and never asks for a new
 * one. lastFix checks each enabled provider and keeps the fix with the newest timestamp. Each
 * getter calls lastFix on its own, so latitude and longitude can come from different fixes if a
 * newer one arrives between the two calls.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current position, the newest last fix of its LocationManager, as text; "0"
 * without a fix or without the permission.
 */
public class LocationUtils {

    public static String getCurrentLatitude(Context context) {
        Location fix = lastFix(context);
        // The ternary mixes int 0 with a double, so its type is double and the no-fix result is
        // "0.0", not "0".
        return String.valueOf(fix == null ? 0 : fix.getLatitude());
    }

    public static String getCurrentLongitude(Context context) {
        Location fix = lastFix(context);
        return String.valueOf(fix == null ? 0 : fix.getLongitude());
    }

    private static Location lastFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws SecurityException; that
            // case is treated the same as having no fix.
            return null;
        }
        return best;
    }
}
