/*
 * Stand-in for the Google Places SDK (not the real library): finds the place the device is at, from the last
 * fix of the device's LocationManager; the task fails without one or without the permission.
 */
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Location;

import cn.calsaza.stub.DevicePosition;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.util.Collections;

public class PlacesClient {

    private final Context mContext;

    public PlacesClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The request's fields are ignored; one place with only its LatLng set comes back.
     */
    public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
        Location best;
        try {
            best = DevicePosition.lastFix(mContext);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
        if (best == null) {
            return new Task<>(null, new IllegalStateException("no position yet"));
        }
        Place place = new Place(new LatLng(best.getLatitude(), best.getLongitude()));
        return new Task<>(new FindCurrentPlaceResponse(Collections.singletonList(new PlaceLikelihood(place))), null);
    }
}
