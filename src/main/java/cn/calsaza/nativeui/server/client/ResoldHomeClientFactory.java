/*
 * Wraps ResoldHomeService for the second-hand home page: each public method enqueues one
 * asynchronous Retrofit call and turns the JsonObject reply into typed objects handed to an
 * HNCallback. Every method runs the same envelope check: a non-2xx status, a null body or a
 * "state" other than 100 ends in onFail with a NoThrowError, and only state 100 goes on to read
 * "info". Past that point the payload is handled in one of three shapes: an array under
 * "info.list", an array that is "info" itself, or "info" mapped whole onto one object. Transport
 * errors reported to onFailure also go to onFail.
 */
package cn.calsaza.nativeui.server.client;

import androidx.annotation.NonNull;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.resp.ImageAdResp;
import cn.calsaza.nativeui.server.resp.NavFuncResp;
import cn.calsaza.nativeui.server.resp.PageRecommendResoldInfoResp;
import cn.calsaza.nativeui.server.resp.PageRecommendResoldStoreResp;
import cn.calsaza.nativeui.server.resp.ResoldNewsResp;
import cn.calsaza.nativeui.server.resp.ResoldStoreResp;
import cn.calsaza.nativeui.server.resp.SingleBannerResp;
import cn.calsaza.nativeui.server.service.ResoldHomeService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 二手首页 网络请求
 */
public class ResoldHomeClientFactory extends BaseServerClient {

    public final String TAG = ResoldHomeClientFactory.class.getSimpleName();
    /**
     * Set once in the constructor and shared by every request method, so each factory instance
     * owns the Retrofit and OkHttpClient the base class built for it.
     */
    private ResoldHomeService mService;

    /**
     * The service is built eagerly, so the base URL is read from API when the factory is
     * constructed; requests made later still go to that URL even if API changes.
     */
    public ResoldHomeClientFactory(){
        super();
        // The JSON Retrofit is needed because every service method here returns Call<JsonObject>,
        // which only the Gson converter can produce; the download variant has no converter for it.
        Retrofit retrofit = createRetrofit();
        mService = retrofit.create(ResoldHomeService.class);
    }

    /**
     * 首页顶部Banner list
     * @param cityId 城市 id，必传
     */
    public void getTopBannerList(int cityId, HNCallback<List<ImageAdResp>, HNError> callback){
        // enqueue returns at once; the request runs on OkHttp's thread pool, and Retrofit on
        // Android delivers onResponse and onFailure on the main thread.
        mService.getTopBannerList(cityId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // For a non-2xx status the body is not parsed; the status and reason phrase go to
                // the caller, so a 500 with message "Internal Server Error" becomes
                // NoThrowError(500, "Internal Server Error").
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                // A successful status can still yield a null body, for example a 204 reply; -1
                // marks this client-side failure apart from HTTP and server codes.
                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                // The reply must be an envelope with a numeric "state"; 100 is the only value
                // taken as success, and any other value is passed on unchanged as the error code.
                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    // On a non-100 state the "info" key is expected to carry the server's message
                    // as a string, so the same key holds error text here and the payload in the
                    // else branch.
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                }
                else {
                    // isJsonNull catches only an explicit JSON null such as "info": null; the key
                    // itself must be present.
                    JsonElement infoObj = bodyObj.get("info");
                    if (infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // For this endpoint the payload is an object wrapping the items in "list", as
                    // in {"state":100,"info":{"list":[...]}}.
                    JsonObject jsonObject = infoObj.getAsJsonObject();
                    JsonElement list = jsonObject.get("list");
                    // A null "list" is reported as a failure with -1, while an empty array passes
                    // and later succeeds with no items.
                    if(list.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "list is null"));
                        return;
                    }
                    JsonArray listArr = list.getAsJsonArray();
                    List<ImageAdResp> resultList = new ArrayList<>();
                    for (JsonElement jsonElement : listArr) {
                        // Each element is turned back into JSON text and parsed with a new default
                        // Gson, not the lenient one the converter uses; order follows the server
                        // array, so [a, b] yields a two-item list in that order.
                        resultList.add(new Gson().fromJson(jsonElement.toString(), ImageAdResp.class));
                    }
                    // Called once, after all elements are parsed; if Gson throws on an element,
                    // neither onSuccess nor onFail is reached.
                    callback.onSuccess(resultList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Reached for transport problems such as no connection, a timeout or a cancelled
                // call; the Throwable is passed whole to NoThrowError.
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 二手功能菜单 list
     */
    public void getFuncNavList(HNCallback<List<NavFuncResp>, HNError> callback){
        // Same envelope handling as the banner call; the request takes no city or paging argument.
        mService.getFuncNavList().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                }
                else {
                    JsonElement infoObj = bodyObj.get("info");
                    if (infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // Unlike the banner endpoints, "info" is the array itself with no "list"
                    // wrapper; if the server sent an object here, getAsJsonArray would throw.
                    JsonArray jsonArr = infoObj.getAsJsonArray();
                    List<NavFuncResp> resultList = new ArrayList<>();
                    for (JsonElement jsonElement : jsonArr) {
                        resultList.add(new Gson().fromJson(jsonElement.toString(), NavFuncResp.class));
                    }
                    callback.onSuccess(resultList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 资讯列表
     * @param pageSize 查询条数
     */
    public void getTopNewsList(int pageSize, HNCallback<List<ResoldNewsResp>, HNError> callback){
        // pageSize goes to the service as is; the client does no paging of its own and does not
        // check that at most pageSize items come back.
        mService.getTopNewsList(pageSize).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                }
                else {
                    JsonElement infoObj = bodyObj.get("info");
                    if(infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // Same nesting as the banner reply: the items sit in "info.list".
                    JsonObject infoJsonObj = infoObj.getAsJsonObject();
                    JsonElement listElement = infoJsonObj.get("list");
                    if(listElement.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "list is null"));
                        return;
                    }

                    JsonArray listArr = listElement.getAsJsonArray();
                    List<ResoldNewsResp> resultList = new ArrayList<>();
                    for (JsonElement jsonElement : listArr) {
                        resultList.add(new Gson().fromJson(jsonElement.toString(), ResoldNewsResp.class));
                    }
                    callback.onSuccess(resultList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 底部二宫格广告
     * @param cityId 城市 id
     */
    public void getTwoCellAds(int cityId, HNCallback<List<ImageAdResp>, HNError> callback){
        // Two-cell ads share the reply shape and result type of the top banner; only the service
        // endpoint differs.
        mService.getTwoCellAds(cityId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                }
                else {
                    JsonElement infoObj = bodyObj.get("info");
                    if(infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    JsonObject infoJsonObj = infoObj.getAsJsonObject();
                    JsonElement listElement = infoJsonObj.get("list");
                    if(listElement.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "list is null"));
                        return;
                    }

                    JsonArray listArr = listElement.getAsJsonArray();
                    List<ImageAdResp> resultList = new ArrayList<>();
                    for (JsonElement jsonElement : listArr) {
                        resultList.add(new Gson().fromJson(jsonElement.toString(), ImageAdResp.class));
                    }
                    callback.onSuccess(resultList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 底部三宫格广告
     * @param cityId 城市 id
     */
    public void getThreeCellAds(int cityId, HNCallback<List<ImageAdResp>, HNError> callback){
        // Mirrors getTwoCellAds; the list is delivered at whatever size the server sends, with no
        // check against three items.
        mService.getThreeCellAds(cityId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                }
                else {
                    JsonElement infoObj = bodyObj.get("info");
                    if(infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    JsonObject infoJsonObj = infoObj.getAsJsonObject();
                    JsonElement listElement = infoJsonObj.get("list");
                    if(listElement.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "list is null"));
                        return;
                    }

                    JsonArray listArr = listElement.getAsJsonArray();
                    List<ImageAdResp> resultList = new ArrayList<>();
                    for (JsonElement jsonElement : listArr) {
                        resultList.add(new Gson().fromJson(jsonElement.toString(), ImageAdResp.class));
                    }
                    callback.onSuccess(resultList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 单图 Banner
     * @param cityId 城市 id
     */
    public void getSingleBanner(int cityId, HNCallback<ImageAdResp, HNError> callback){
        // Delivers a single ImageAdResp instead of a list; it is the same type the list calls
        // return for each item.
        mService.getSingleBanner(cityId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                }
                else {
                    // Only an explicit null is rejected; an empty object {} passes and is mapped
                    // with every field left unset.
                    JsonElement infoObj = bodyObj.get("info");
                    if(infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // The reply is parsed into SingleBannerResp and then copied into a fresh
                    // ImageAdResp; only the five fields set below carry over, so any other
                    // ImageAdResp field keeps its default value.
                    SingleBannerResp single =  new Gson().fromJson(infoObj.toString(), SingleBannerResp.class);
                    ImageAdResp imageAdResp = new ImageAdResp();
                    imageAdResp.setImgUrl(single.getImgUrl());
                    imageAdResp.setLink(single.getLink());
                    imageAdResp.setMarkState(single.getMarkState());
                    imageAdResp.setAdvMarkState(single.getAdvMarkState());
                    imageAdResp.setAdvMarkPosition(single.getAdvMarkPosition());

                    callback.onSuccess(imageAdResp);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 最新入驻门店
     * @param cityId 城市 id，必传
     * @param lat 纬度，必传
     * @param lng 经度，必传
     */
    public void getNewestSettleStoreList(int cityId, double lat, double lng, @NonNull HNCallback<List<ResoldStoreResp>, HNError> callback){

        // City and coordinates are passed straight to the service; lat and lng get no range check
        // here.
        mService.getNewestSettleStoreList(cityId, lat, lng).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                } else {
                    JsonElement infoObj = bodyObj.get("info");
                    if (infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // Object access and list lookup are chained, so "info" must be an object that
                    // holds a "list" entry.
                    JsonElement listElement = infoObj.getAsJsonObject().get("list");
                    if (listElement.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "list is null"));
                        return;
                    }

                    JsonArray listArr = listElement.getAsJsonArray();
                    List<ResoldStoreResp> resultList = new ArrayList<>();

                    for (JsonElement jsonElement : listArr) {
                        resultList.add(new Gson().fromJson(jsonElement.toString(), ResoldStoreResp.class));
                    }

                    callback.onSuccess(resultList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 推荐门店
     * @param cityId 城市 id，必传
     */
    public void getRecommendStoreList(int cityId, int pageSize, @NonNull HNCallback<PageRecommendResoldStoreResp, HNError> callback){

        // Returns the whole page object rather than a bare list, so any paging fields inside
        // "info" reach the caller.
        mService.getRecommendStoreList(cityId, pageSize).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                } else {
                    JsonElement infoObj = bodyObj.get("info");
                    if (infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // The full "info" object is mapped in one step with no separate "list" check;
                    // an empty or null list inside it arrives as Gson maps it.
                    PageRecommendResoldStoreResp load =  new Gson().fromJson(infoObj.toString(), PageRecommendResoldStoreResp.class);

                    callback.onSuccess(load);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 推荐资讯
     * @param cityId 城市 id，必传
     * @param lat 纬度，必传
     * @param lng 经度，必传
     * @param page 分页，必传
     */
    public void getRecommendInfoList(int cityId, double lat, double lng, int page, @NonNull HNCallback<PageRecommendResoldInfoResp, HNError> callback){

        // page is sent unchanged; the client keeps no paging state, so the caller must supply the
        // page number on each call.
        mService.getRecommendInfoList(cityId, lat, lng, page).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject bodyObj = response.body();
                if (bodyObj==null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int code = bodyObj.get("state").getAsInt();
                if (code != 100) {
                    String error = bodyObj.get("info").getAsString();
                    callback.onFail(new NoThrowError(code, error));
                } else {
                    JsonElement infoObj = bodyObj.get("info");
                    if (infoObj.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }

                    // Same one-step mapping as the store page, here into
                    // PageRecommendResoldInfoResp.
                    PageRecommendResoldInfoResp load =  new Gson().fromJson(infoObj.toString(), PageRecommendResoldInfoResp.class);

                    callback.onSuccess(load);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

}
