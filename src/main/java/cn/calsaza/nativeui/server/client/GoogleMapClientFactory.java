/*
 * Calls the Places nearby-search and text-search endpoints at full URLs built on the Google API
 * base from HNInitial, and passes the parsed JSON body to the caller unchanged. There is no
 * state-100 envelope here: any answer with an HTTP success and a body succeeds, so the caller must
 * check the Places status inside the body.
 */
package cn.calsaza.nativeui.server.client;

import androidx.annotation.NonNull;

import cn.calsaza.HNInitial;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.service.GoogleMapService;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Places near a position and places by text, from the Google Places web service, as its raw
 * JSON answer.
 */
public class GoogleMapClientFactory extends BaseServerClient {

    private final GoogleMapService mService = createRetrofit().create(GoogleMapService.class);

    public void getGoogleLocationList(double latitude, double longitude, String radius, String key,
                                      HNCallback<JsonObject, HNError> callback) {
        // The location is sent as "latitude,longitude" in Java's double-to-text form, so 22.5 and
        // 114.1 give "22.5,114.1".
        mService.nearbySearch(HNInitial.getSingleton().getGoogleApiUrl() + "place/nearbysearch/json",
                latitude + "," + longitude, radius, key).enqueue(answer(callback));
    }

    public void getGoogleSearchLocationList(String query, double latitude, double longitude, String radius, String key,
                                            HNCallback<JsonObject, HNError> callback) {
        mService.textSearch(HNInitial.getSingleton().getGoogleApiUrl() + "place/textsearch/json",
                query, latitude + "," + longitude, radius, key).enqueue(answer(callback));
    }

    private static Callback<JsonObject> answer(HNCallback<JsonObject, HNError> callback) {
        return new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject body = response.body();
                // A successful status with no body also fails, and its code is then the success
                // code, for example 200.
                if (!response.isSuccessful() || body == null) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                } else {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        };
    }
}
