/*
 * Supplies subclasses with Retrofit instances whose base URL joins the two strings
 * API.getInstance() returns from getHttp and getIP. createRetrofit builds a JSON client with
 * lenient Gson, a header interceptor, a logging interceptor and 200-second write, read and connect
 * timeouts. createDownloadRetrofit has no converter and adds a progress interceptor at network
 * level, handing on a listener that may be null. Each call builds a fresh OkHttpClient and
 * Retrofit.
 */
package cn.calsaza.nativeui.server;

import androidx.annotation.Nullable;

import cn.calsaza.business.API;
import cn.calsaza.nativeui.server.body.OnProgressListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseServerClient {

    private String getBaseUrl(){
        // Read each time a Retrofit is built, so a later change in API affects only instances
        // built afterwards; Retrofit's baseUrl rejects a URL whose path does not end in "/".
        return API.getInstance().getHttp() + API.getInstance().getIP();
    }

    protected Retrofit createRetrofit() {
        Gson gson = new GsonBuilder().setLenient().create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(HNInterceptorFactory.getInstance().getHNHeaderInterceptor())
                .addInterceptor(HNInterceptorFactory.getInstance().getHttpLoggingInterceptor())
                .writeTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS)
                .connectTimeout(200, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * With no converter factory, service methods built from this instance can only return types
     * Retrofit handles natively, such as a raw ResponseBody; OkHttp's default timeouts apply
     * instead of the 200-second ones.
     */
    protected Retrofit createDownloadRetrofit(@Nullable OnProgressListener listener){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(HNInterceptorFactory.getInstance().getHttpLoggingInterceptor())
                .addNetworkInterceptor(HNInterceptorFactory.getInstance().getDownloadProgressInterceptor(listener))//添加到拦截器
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .build();
    }

}
