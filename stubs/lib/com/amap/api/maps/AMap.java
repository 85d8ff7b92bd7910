/*
 * Stand-in for the AMap SDK (not the real one), a renderer: a map that keeps its camera and
 * settings and draws nothing.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera;
    private boolean mMyLocationEnabled;
    private MyLocationStyle mMyLocationStyle;

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }
}
