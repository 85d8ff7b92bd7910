package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The Google Places web service; url is its address with the search's path.
 */
public interface GoogleMapService {

    /**
     * location is "lat,lng" and radius is in metres, both sent as text, as the Places API takes
     * them.
     */
    @GET
    Call<JsonObject> nearbySearch(@Url String url, @Query("location") String location, @Query("radius") String radius,
                                  @Query("key") String key);

    @GET
    Call<JsonObject> textSearch(@Url String url, @Query("query") String query, @Query("location") String location,
                                @Query("radius") String radius, @Query("key") String key);
}
