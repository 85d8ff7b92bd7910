/*
 * Stand-in for the Google Places SDK (not the real library).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {

    /**
     * Unlike the SDK, no Places.initialize call is needed first.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
