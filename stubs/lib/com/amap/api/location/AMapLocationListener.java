/*
 * Stand-in for the AMap SDK (not the real one): told the device position.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
