/*
 * Stand-in for the AMap SDK (not the real one): asks the place service (the URL in the manifest's
 * meta-data "com.amap.api.services.url", with the key in "com.amap.api.v2.apikey") for places by
 * keyword, city and distance from the bound's centre, and answers on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    private final Context mContext;
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mContext = context.getApplicationContext();
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /**
     * Unlike the AMap SDK, which sends to its own service, this stub reads the service's base URL
     * from the manifest meta-data com.amap.api.services.url as well as the key, so that entry must
     * be present before any search.
     */
    public void searchPOIAsyn() {
        Bundle meta;
        try {
            meta = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        HttpUrl.Builder url = HttpUrl.get(meta.getString("com.amap.api.services.url")).newBuilder("v3/place/around")
                .addQueryParameter("key", meta.getString("com.amap.api.v2.apikey"))
                .addQueryParameter("keywords", mQuery.keyword)
                .addQueryParameter("types", mQuery.category)
                .addQueryParameter("city", mQuery.city == null ? "" : mQuery.city)
                .addQueryParameter("offset", String.valueOf(mQuery.pageSize))
                .addQueryParameter("page", String.valueOf(mQuery.pageNum));
        if (mBound != null) {
            url.addQueryParameter("location", mBound.center.getLongitude() + "," + mBound.center.getLatitude())
                    .addQueryParameter("radius", String.valueOf(mBound.radius))
                    .addQueryParameter("sortrule", mBound.distanceSort ? "distance" : "weight");
        }
        Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> mListener.onPoiSearched(new PoiResult(new ArrayList<>()), 1804));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                ArrayList<PoiItem> pois = new ArrayList<>();
                for (JsonElement element : body.getAsJsonArray("pois")) {
                    JsonObject poi = element.getAsJsonObject();
                    String[] location = poi.get("location").getAsString().split(",");
                    pois.add(new PoiItem(poi.get("name").getAsString(), poi.get("address").getAsString(),
                            new LatLonPoint(Double.parseDouble(location[1]), Double.parseDouble(location[0]))));
                }
                main.post(() -> mListener.onPoiSearched(new PoiResult(pois), "1".equals(body.get("status").getAsString()) ? 1000 : 1802));
            }
        });
    }
}
