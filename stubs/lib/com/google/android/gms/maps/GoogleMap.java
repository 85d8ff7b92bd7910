/*
 * Stand-in for Google Play services (not the real library), a renderer: a map that keeps its camera and
 * settings and draws nothing.
 */
package com.google.android.gms.maps;

public class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;

    /**
     * Only stores the flag; the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }
}
