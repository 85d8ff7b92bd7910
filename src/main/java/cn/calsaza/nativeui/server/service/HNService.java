/*
 * Declares Retrofit GET calls for a member's details, the list of city sites and the app version,
 * where the version call fixes platform=android in its path.
 */
package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HNService {

    @GET("include/ajax.php?service=member&action=detail")
    Call<JsonObject> getUserInfo(@Query("id") String userId);

    @GET("include/ajax.php?service=siteConfig&action=siteCity")
    Call<JsonObject> getSiteCityList();

    @GET("include/ajax.php?service=siteConfig&action=appVersion&platform=android")
    Call<JsonObject> getAppVersion();
}
