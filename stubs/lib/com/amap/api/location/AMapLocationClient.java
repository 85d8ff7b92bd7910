/*
 * Stand-in for the AMap SDK (not the real one): gives the device's position, the newest last fix
 * of the device's LocationManager, once or every two seconds as the option asks; with the address
 * asked for, the city comes from the Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import cn.calsaza.stub.DevicePosition;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private final Runnable mLocate = this::locate;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mHandler.post(mLocate);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mLocate);
    }

    private void locate() {
        if (mListener == null) {
            return;
        }
        mListener.onLocationChanged(lastFix());
        if (!mOption.onceLocation) {
            mHandler.postDelayed(mLocate, 2000);
        }
    }

    /**
     * Unlike AMap, which runs its own positioning, this stub only reads fixes the device already
     * holds, so a device without any earlier fix gets error 4 on each call.
     */
    private AMapLocation lastFix() {
        Location best;
        try {
            best = DevicePosition.lastFix(mContext);
        } catch (SecurityException e) {
            return new AMapLocation(0, 0, null, 12, "location permission denied");
        }
        if (best == null) {
            return new AMapLocation(0, 0, null, 4, "no position yet");
        }
        String city = null;
        if (mOption.needAddress) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                city = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
            } catch (IOException e) {
                city = null;
            }
        }
        return new AMapLocation(best.getLatitude(), best.getLongitude(), city, 0, "success");
    }
}
