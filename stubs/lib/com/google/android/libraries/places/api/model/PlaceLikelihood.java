/*
 * Stand-in for the Google Places SDK (not the real library): a place the device may be at.
 */
package com.google.android.libraries.places.api.model;

public class PlaceLikelihood {

    private final Place place;

    public PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
