/*
 * Declares Retrofit GET calls for the pieces of the resold home page: banners, navigation, news,
 * ad cells, store lists and recommended items. Each call names a resold action in its path and
 * sends only query parameters. A returned Call runs only when it is executed or enqueued.
 */
package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The resold (second-hand) home page calls; each answers the {state, info} envelope.
 */
public interface ResoldHomeService {

    /**
     * Most calls here are scoped by cityid. The nav list takes no arguments, and the news list
     * takes only a page size.
     */
    @GET("include/ajax.php?service=resold&action=topBanner")
    Call<JsonObject> getTopBannerList(@Query("cityid") int cityId);

    @GET("include/ajax.php?service=resold&action=navList")
    Call<JsonObject> getFuncNavList();

    @GET("include/ajax.php?service=resold&action=newsList")
    Call<JsonObject> getTopNewsList(@Query("pageSize") int pageSize);

    @GET("include/ajax.php?service=resold&action=twoCellAds")
    Call<JsonObject> getTwoCellAds(@Query("cityid") int cityId);

    @GET("include/ajax.php?service=resold&action=threeCellAds")
    Call<JsonObject> getThreeCellAds(@Query("cityid") int cityId);

    @GET("include/ajax.php?service=resold&action=singleBanner")
    Call<JsonObject> getSingleBanner(@Query("cityid") int cityId);

    /**
     * Latitude and longitude go out as doubles in decimal text beside the city id.
     */
    @GET("include/ajax.php?service=resold&action=newestStore")
    Call<JsonObject> getNewestSettleStoreList(@Query("cityid") int cityId, @Query("lat") double lat, @Query("lng") double lng);

    @GET("include/ajax.php?service=resold&action=recommendStore")
    Call<JsonObject> getRecommendStoreList(@Query("cityid") int cityId, @Query("pageSize") int pageSize);

    /**
     * Unlike the store lists, this call pages by page number and also sends coordinates.
     */
    @GET("include/ajax.php?service=resold&action=recommendInfo")
    Call<JsonObject> getRecommendInfoList(@Query("cityid") int cityId, @Query("lat") double lat, @Query("lng") double lng, @Query("page") int page);
}
