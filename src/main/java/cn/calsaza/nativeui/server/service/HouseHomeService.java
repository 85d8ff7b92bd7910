package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The module home pages' calls; each answers the {state, info} envelope.
 */
public interface HouseHomeService {

    @GET("include/ajax.php?service=siteConfig&action=moreModule")
    Call<JsonObject> getMoreModuleList();

    /**
     * module is the module's code on the server, and cityId is the city site whose news it gets.
     */
    @GET("include/ajax.php?service=siteConfig&action=moduleNews")
    Call<JsonObject> getModuleNewsList(@Query("module") String module, @Query("cityid") int cityId);
}
