/*
 * Part of the map SDK stand-ins (not a real library): the device's position, the newest last fix
 * its LocationManager has.
 */
package cn.calsaza.stub;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class DevicePosition {

    /**
     * The newest fix, or null; throws SecurityException without the location permission.
     */
    public static Location lastFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }
}
